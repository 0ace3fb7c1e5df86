/*
 * A test-side ResultCallback that keeps values, error texts and not-implemented counts apart, and
 * lets tests block until one arrives. call sends one method on an app.device channel, then waits.
 * Copy-on-write lists let worker threads add while the test reads.
 */
package net.pixelscan.check;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channel.MethodChannel;
import channel.ResultCallback;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the UI's part: records what a call answers.
 */
public final class Answers implements ResultCallback {
    public final List<Object> values = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public volatile int notImplemented;

    public static Answers call(String channel, String method, Object arguments) throws InterruptedException {
        Answers answers = new Answers();
        new MethodChannel("app.device/" + channel).invokeMethod(method, arguments, answers);
        answers.await();
        return answers;
    }

    /**
     * Runs the main looper, delayed tasks included, until an answer comes, while worker threads
     * post theirs.
     */
    public void await() throws InterruptedException {
        // Up to 600 rounds, each advancing the looper clock 100 ms and sleeping 5 ms of real time.
        // On timeout it returns quietly and count() stays 0.
        for (int i = 0; i < 600 && count() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    public int count() {
        return values.size() + errors.size() + notImplemented;
    }

    @Override
    public void success(Object result) {
        values.add(result);
    }

    @Override
    public void fail(String code, String message, Object details) {
        errors.add(code + ": " + message);
    }

    @Override
    public void notImplemented() {
        notImplemented++;
    }
}
