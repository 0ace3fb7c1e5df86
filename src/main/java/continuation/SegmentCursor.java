/*
 * SemaphoreCore implements it: acquire claims the waiter, release delivers, and resume does both.
 */
package continuation;

import common.Marker;

import function.Callback1;

/**
 * The resume side of a waiter.
 */
public interface SegmentCursor {
    Marker acquire(Object value, Callback1 onCancel);

    void release(Object token);

    void resume(Object result);
}
