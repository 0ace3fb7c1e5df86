/*
 * finished starts false, Java's default for a boolean field.
 */
package runtime;

/**
 * Shared by the TTS timeout and voice loader: whichever runs first sets finished and answers.
 */
public final class TtsVoiceCollector {
    public boolean finished;
}
