/*
 * SemaphoreCore delivers results and cancellations through it; ResumeCallback implements it.
 */
package function;

/**
 * A function of one argument.
 */
public interface Callback1 {
    Object invoke(Object obj);
}
