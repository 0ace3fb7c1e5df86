/*
 * Wraps one value; TasksTest hands one holding done to ActivityPoster.
 */
package results;

public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }
}
