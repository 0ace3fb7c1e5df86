package app.device;

import channel.ResultCallback;

/**
 * Kind 0 reports INTEGRITY_ERROR, and any other kind reports FINGERPRINT_ERROR. The message may be
 * null, and details are always null.
 */
public final class ErrorCallbackTask implements Runnable {
    public final int kind;
    public final Exception error;
    public final ResultCallback callback;

    public ErrorCallbackTask(ResultCallback resultCallback, Exception exception, int kind) {
        this.kind = kind;
        this.callback = resultCallback;
        this.error = exception;
    }

    @Override
    public final void run() {
        int i2 = this.kind;
        Exception exception = this.error;
        ResultCallback resultCallback = this.callback;
        switch (i2) {
            case 0:
                resultCallback.fail("INTEGRITY_ERROR", exception.getMessage(), null);
                return;
            default:
                resultCallback.fail("FINGERPRINT_ERROR", exception.getMessage(), null);
                return;
        }
    }
}
