/*
 * Holds an activity and a result callback as two final fields and has no behavior of its own.
 */
package app.device;

import net.pixelscan.check.MainActivity;

import channel.ResultCallback;

public final class CallbackHolder {
    public final MainActivity activity;
    public final ResultCallback callback;

    public CallbackHolder(MainActivity mainActivity, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.callback = resultCallback;
    }
}
