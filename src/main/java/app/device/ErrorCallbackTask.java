/*
 * A Runnable that reports an exception to a ResultCallback as a failure. Kind 0 uses the code
 * INTEGRITY_ERROR and any other kind uses FINGERPRINT_ERROR; both pass the exception's message and
 * null details.
 */
package app.device;

import channel.ResultCallback;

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
        switch (this.kind) {
            case 0:
                // getMessage may return null, and it is passed on unchanged.
                this.callback.fail("INTEGRITY_ERROR", this.error.getMessage(), null);
                return;
            default:
                this.callback.fail("FINGERPRINT_ERROR", this.error.getMessage(), null);
                return;
        }
    }
}
