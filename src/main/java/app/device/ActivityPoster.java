/*
 * Adapts a one-argument callback so that the Outcome it receives reaches a ResultCallback on the
 * activity's main handler. It does this by posting a kind-1 CallbackTask, which passes the
 * outcome's value to success.
 */
package app.device;

import function.Callback1;

import core.Unit;

import results.Outcome;

import channel.ResultCallback;

import net.pixelscan.check.MainActivity;

public final class ActivityPoster implements Callback1 {
    public final MainActivity activity;
    public final ResultCallback callback;

    public ActivityPoster(MainActivity mainActivity, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.callback = resultCallback;
    }

    @Override
    public final Object invoke(Object outcome) {
        // The cast throws ClassCastException if the argument is not an Outcome, before anything is
        // posted.
        Outcome result = (Outcome) outcome;
        this.activity.mainHandler.post(new CallbackTask(this.callback, result, 1));
        // Callback1 must return an object, so Unit.INSTANCE is returned once the task is queued.
        return Unit.INSTANCE;
    }
}
