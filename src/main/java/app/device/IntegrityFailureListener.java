/*
 * Failure side of an integrity token request: onFailure wraps the exception in an
 * ErrorCallbackTask with kind 0 and posts it to the activity's main handler, so the callback is
 * answered on the main thread.
 */
package app.device;

import channel.ResultCallback;

import com.google.android.gms.tasks.OnFailureListener;

import net.pixelscan.check.MainActivity;

/**
 * Answers INTEGRITY_ERROR through the callback on the main handler.
 */
public final class IntegrityFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final ResultCallback callback;

    public IntegrityFailureListener(MainActivity mainActivity, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.callback = resultCallback;
    }

    @Override
    public final void onFailure(Exception e) {
        this.activity.mainHandler.post(new ErrorCallbackTask(this.callback, e, 0));
    }
}
