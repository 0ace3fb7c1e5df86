/*
 * Receives the text-to-speech engine's init status and posts a TtsVoiceLoader to the activity's
 * main handler. Along with the status it passes the shared TtsVoiceCollector, the timeout
 * TtsShutdownTask, the TtsHolder with the engine, and the result callback. All reading of voices
 * and shutting down happens in the loader on the main handler; onInit only forwards the status.
 */
package app.device;

import runtime.TtsVoiceCollector;
import runtime.TtsHolder;

import android.speech.tts.TextToSpeech;

import net.pixelscan.check.MainActivity;

import channel.ResultCallback;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;
    public final TtsVoiceCollector state;
    /**
     * Passed on so that the loader can remove this pending task from the main handler once it
     * answers.
     */
    public final TtsShutdownTask shutdownTask;
    public final TtsHolder holder;
    public final ResultCallback callback;

    public TtsInitListener(MainActivity mainActivity, TtsVoiceCollector ttsVoiceCollector, TtsShutdownTask ttsShutdownTask, TtsHolder ttsHolder, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.state = ttsVoiceCollector;
        this.shutdownTask = ttsShutdownTask;
        this.holder = ttsHolder;
        this.callback = resultCallback;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        MainActivity mainActivity = this.activity;
        // The status decides whether voices are read. Only TextToSpeech.SUCCESS does so.
        mainActivity.mainHandler.post(new TtsVoiceLoader(this.state, mainActivity, this.shutdownTask, status, this.holder, this.callback));
    }
}
