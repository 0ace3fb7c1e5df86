/*
 * The size is only a capacity hint; MathUtils.toList still copies every element.
 */
package collections;

import java.util.Collection;

public abstract class ListCopy {
    /**
     * The size of a Collection, else a default capacity.
     */
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
