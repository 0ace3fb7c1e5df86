/*
 * A Callback1 whose kind decides its effect: kind 1 resets the mutex owner to
 * SemaphoreConstants.noOwner through the shared field updater, and any other kind does nothing.
 * Both return Unit.INSTANCE.
 */
package semaphore;

import core.Unit;

import function.Callback1;

/**
 * Kind 1 releases the lock handed to a waiter that was then cancelled.
 */
public final class ResumeCallback implements Callback1 {
    public final TokenSuccessListener owner;
    public final SemaphoreDelegate waiter;
    public final int kind;

    public ResumeCallback(TokenSuccessListener owner, SemaphoreDelegate waiter, int kind) {
        this.owner = owner;
        this.waiter = waiter;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (this.kind == 1) {
            TokenSuccessListener.ownerUpdater.set(this.owner, SemaphoreConstants.noOwner);
        }
        return Unit.INSTANCE;
    }
}
