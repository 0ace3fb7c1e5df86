/*
 * value is mutable and stays null until an engine is stored.
 */
package runtime;

/**
 * Holds the TTS engine, so that tasks created before the engine can reach it.
 */
public final class TtsHolder<T> {
    public T value;
}
