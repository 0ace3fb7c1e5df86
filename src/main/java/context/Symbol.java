/*
 * Holds only a name; SemaphoreCore passes it to cancelSlot.
 */
package context;

/**
 * The context that a waiter runs in.
 */
public final class Symbol {
    public final String name;

    public Symbol(String name) {
        this.name = name;
    }
}
