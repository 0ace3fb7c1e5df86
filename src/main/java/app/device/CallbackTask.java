/*
 * A Runnable whose kind field picks a deferred action. Kind 0 looks up a DRM security level and
 * reposts the result to the main handler. Kinds 1 to 3 deliver a value to a ResultCallback. Any
 * other kind hands a Typeface to a FontCallback. The two constructors take the same three values
 * in different orders.
 */
package app.device;

import android.graphics.Typeface;

import fonts.FontCallback;

import results.Outcome;

import channel.ResultCallback;

import net.pixelscan.check.MainActivity;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object value;
    public final Object callback;

    /**
     * What value and callback hold depends on kind; for the font case, value is the FontCallback
     * and callback is the Typeface.
     */
    public CallbackTask(int kind, Object value, Object callback) {
        this.kind = kind;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.value;
                ResultCallback resultCallback = (ResultCallback) this.callback;
                // The DRM level is read on whatever thread runs this task. A kind-2 task then
                // carries it back so that success runs on the main handler.
                mainActivity.mainHandler.post(new CallbackTask(resultCallback, MainActivity.getDrmSecurityLevel(1), 2));
                return;
            case 1:
                ((ResultCallback) this.callback).success(((Outcome) this.value).value);
                return;
            case 2:
                ((ResultCallback) this.callback).success(this.value);
                return;
            // Kind 3 does exactly what kind 2 does.
            case 3:
                ((ResultCallback) this.callback).success(this.value);
                return;
            // Any kind outside 0 to 3 lands here, with the roles of the two fields reversed.
            default:
                ((FontCallback) this.value).onFontRetrieved((Typeface) this.callback);
                return;
        }
    }

    /**
     * Here the kind comes last, unlike the other constructor, and the ResultCallback is typed.
     */
    public CallbackTask(ResultCallback resultCallback, Object value, int kind) {
        this.kind = kind;
        this.callback = resultCallback;
        this.value = value;
    }
}
