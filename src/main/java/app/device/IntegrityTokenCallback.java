/*
 * Success side of an integrity token request, paired with IntegrityFailureListener. Both hold the
 * activity and the caller's callback, and both post to MainActivity.mainHandler instead of
 * answering on the listener's thread, so the answer arrives only when the main looper runs.
 */
package app.device;

import channel.ResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import net.pixelscan.check.MainActivity;

/**
 * Answers the integrity token through the callback on the main handler.
 */
public final class IntegrityTokenCallback implements OnSuccessListener<IntegrityTokenResponse> {
    public final MainActivity activity;
    public final ResultCallback callback;

    public IntegrityTokenCallback(MainActivity mainActivity, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.callback = resultCallback;
    }

    @Override
    public final void onSuccess(IntegrityTokenResponse response) {
        this.activity.mainHandler.post(new CallbackTask(this.callback, response.token(), 2));
    }
}
