/*
 * Numeric and copying helpers over any Iterable; toList presizes its list through
 * ListCopy.sizeOrDefault.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

public abstract class MathUtils {
    /**
     * The mean of the numbers, NaN when there are none.
     */
    public static double average(Iterable iterable) {
        double sum = 0.0d;
        int count = 0;
        for (Object number : iterable) {
            sum += ((Number) number).doubleValue();
            count++;
        }
        // Empty input gives 0.0/0 = NaN, and a non-Number element throws ClassCastException.
        // Example: 1, 2, 6 gives 9.0/3 = 3.0.
        return sum / count;
    }

    public static List toList(Iterable iterable) {
        List list = new ArrayList(ListCopy.sizeOrDefault(iterable));
        for (Object item : iterable) {
            list.add(item);
        }
        return list;
    }
}
