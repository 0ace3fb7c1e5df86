/*
 * Reads an int setting from System properties, and fails with IllegalStateException, instead of
 * falling back, when a value is present but bad.
 */
package support;

public abstract class SystemProps {
    /**
     * The system property's value, or defaultValue when it is unset. A value that is no number,
     * or is below minValue, fails.
     */
    public static int getInt(String name, int defaultValue, int minValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        // Example: with minValue 1, "0" throws and "8" returns 8, while "abc", " 8" or
        // "3000000000" already failed to parse above.
        if (parsed < minValue) {
            throw new IllegalStateException("System property '" + name + "' should be at least " + minValue + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}
