/*
 * Wraps a SemaphoreCore so that one object serves as both a segment host and a segment cursor.
 * State, cancel, release and resume are forwarded straight to the core. Only acquire adds
 * behavior: it hands the core a ResumeCallback bound to the owning TokenSuccessListener and to
 * this delegate. When the core returns a non-null marker, it then clears that listener's recorded
 * owner through the listener's atomic updater.
 */
package semaphore;

import function.Callback1;

import continuation.SegmentCursor;
import continuation.SegmentHost;
import continuation.SemaphoreCore;

import support.SegmentBase;

import context.Symbol;

import common.Marker;

public final class SemaphoreDelegate implements SegmentHost, SegmentCursor {
    public final TokenSuccessListener owner;
    public final SemaphoreCore delegate;

    public SemaphoreDelegate(TokenSuccessListener owner, SemaphoreCore semaphoreCore) {
        this.owner = owner;
        this.delegate = semaphoreCore;
    }

    @Override
    public final Symbol getState() {
        return this.delegate.state;
    }

    @Override
    public final void cancel(SegmentBase segment, int index) {
        this.delegate.cancel(segment, index);
    }

    @Override
    public final Marker acquire(Object value, Callback1 onResume) {
        // The callback passed to the core is a kind-1 ResumeCallback built from the owner and this
        // delegate, not the onResume argument.
        Marker tryResult = this.delegate.acquire(value, new ResumeCallback(this.owner, this, 1));
        if (tryResult != null) {
            // Resumed successfully: clear the recorded owner
            TokenSuccessListener.ownerUpdater.set(this.owner, null);
        }
        return tryResult;
    }

    @Override
    public final void release(Object token) {
        this.delegate.release(token);
    }

    @Override
    public final void resume(Object result) {
        this.delegate.resume(result);
    }
}
