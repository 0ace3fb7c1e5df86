/*
 * A Runnable that ends a text-to-speech query early. If the shared collector is not yet finished,
 * it marks it finished, shuts down the engine in the TtsHolder when one is set, and reports an
 * empty list. TtsVoiceLoader checks and sets the same finished flag, so whichever of the two runs
 * first is the one that answers.
 */
package app.device;

import runtime.TtsVoiceCollector;
import runtime.TtsHolder;

import collections.Empties;

import android.speech.tts.TextToSpeech;

import channel.ResultCallback;

public final class TtsShutdownTask implements Runnable {
    public final TtsVoiceCollector state;
    public final TtsHolder holder;
    public final ResultCallback callback;

    public TtsShutdownTask(TtsVoiceCollector ttsVoiceCollector, TtsHolder ttsHolder, ResultCallback resultCallback) {
        this.state = ttsVoiceCollector;
        this.holder = ttsHolder;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        TtsVoiceCollector ttsState = this.state;
        if (!ttsState.finished) {
            ttsState.finished = true;
            TextToSpeech textToSpeech = (TextToSpeech) this.holder.value;
            // The holder may still be empty if the engine was never stored, so shutdown is skipped
            // then.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            this.callback.success(Empties.INSTANCE);
        }
    }
}
