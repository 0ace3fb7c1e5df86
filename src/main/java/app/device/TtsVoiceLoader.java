/*
 * A Runnable posted after text-to-speech init that answers the callback with the engine's voice
 * locales as language tags, deduplicated and sorted. It shares a finished flag with
 * TtsShutdownTask: whichever runs first sets the flag, and the loader also removes the pending
 * shutdown task from the main handler. When it answers, it first shuts the engine down. The list
 * is empty when the status is not SUCCESS or when no engine or voice set is available.
 */
package app.device;

import runtime.TtsVoiceCollector;
import runtime.TtsHolder;

import collections.Empties;
import collections.ListCopy;
import collections.MathUtils;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.pixelscan.check.MainActivity;

import channel.ResultCallback;

public final class TtsVoiceLoader implements Runnable {
    public final TtsVoiceCollector state;
    public final MainActivity activity;
    public final TtsShutdownTask timeoutTask;
    /**
     * Holds the init status that the engine passed to onInit.
     */
    public final int mode;
    public final TtsHolder holder;
    public final ResultCallback callback;

    public TtsVoiceLoader(TtsVoiceCollector ttsVoiceCollector, MainActivity mainActivity, TtsShutdownTask ttsShutdownTask, int status, TtsHolder ttsHolder, ResultCallback resultCallback) {
        this.state = ttsVoiceCollector;
        this.activity = mainActivity;
        this.timeoutTask = ttsShutdownTask;
        this.mode = status;
        this.holder = ttsHolder;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        TtsVoiceCollector ttsState = this.state;
        if (!ttsState.finished) {
            ttsState.finished = true;
            // Drops the queued timeout task. Because finished is already set, that task would do
            // nothing if it ran anyway.
            this.activity.mainHandler.removeCallbacks(this.timeoutTask);
            // Stays empty unless every check below passes.
            List voiceTags = Empties.INSTANCE;
            if (this.mode == TextToSpeech.SUCCESS) {
                TextToSpeech textToSpeech = (TextToSpeech) this.holder.value;
                if (textToSpeech != null) {
                    Set<Voice> voices = textToSpeech.getVoices();
                    if (voices != null) {
                        Collection allTags = new ArrayList(ListCopy.sizeOrDefault(voices));
                        Iterator it = voices.iterator();
                        while (it.hasNext()) {
                            // Each voice becomes its locale's language tag, for example en-US.
                            allTags.add(((Voice) it.next()).getLocale().toLanguageTag());
                        }
                        // LinkedHashSet drops repeats and keeps first-seen order, so three voices
                        // tagged en-US, en-US and de-DE give en-US and de-DE.
                        Collection localeTags = MathUtils.toList(new LinkedHashSet(allTags));
                        // A list of zero or one tag is already in order, so it is copied without
                        // sorting.
                        if (localeTags.size() <= 1) {
                            voiceTags = MathUtils.toList(localeTags);
                        } else {
                            // Return the distinct locale tags in sorted order
                            Comparable[] sortedTags = (Comparable[]) localeTags.toArray(new Comparable[0]);
                            if (sortedTags.length > 1) {
                                // Tags sort in natural String order, so fr-FR, de-DE, en-US
                                // becomes de-DE, en-US, fr-FR.
                                Arrays.sort(sortedTags);
                            }
                            voiceTags = Arrays.asList(sortedTags);
                        }
                    }
                }
            }
            // The engine is shut down whatever the status, including when no voices were read.
            TextToSpeech textToSpeech = (TextToSpeech) this.holder.value;
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            this.callback.success(voiceTags);
        }
    }
}
