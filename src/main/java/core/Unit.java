/*
 * Its only instance comes through INSTANCE; ResumeCallback returns it.
 */
package core;

/**
 * What a callback with nothing to answer returns.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
