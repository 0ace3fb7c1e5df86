/*
 * A size-0 AbstractList singleton: iteration yields nothing, every get throws, and inherited
 * mutators such as add throw UnsupportedOperationException.
 */
package collections;

import java.util.AbstractList;

/**
 * The shared empty list.
 */
public final class Empties extends AbstractList {
    public static final Empties INSTANCE = new Empties();

    private Empties() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
