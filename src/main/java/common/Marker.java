/*
 * Compared by identity, so each instance is its own sentinel.
 */
package common;

/**
 * A named sentinel.
 */
public final class Marker {
    public final int kind;
    public final String name;

    public Marker(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }
}
