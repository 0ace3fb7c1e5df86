/*
 * owner is private, so other classes change it only through ownerUpdater, which needs the field to
 * be volatile.
 */
package semaphore;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The mutex, with its recorded holder.
 */
public final class TokenSuccessListener {
    public static final AtomicReferenceFieldUpdater<TokenSuccessListener, Object> ownerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(TokenSuccessListener.class, Object.class, "owner");
    private volatile Object owner = SemaphoreConstants.noOwner;
}
