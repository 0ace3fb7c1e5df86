/*
 * Counts cleaned slots per segment. The call that brings the count to slotCount removes the
 * segment, but only if pointers was 0 at construction, since pointers never changes.
 */
package support;

import context.Symbol;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A segment of waiter slots in a linked queue. Once all its slots are cleaned and no pointers
 * remain, it is removed from the queue.
 */
public abstract class SegmentBase {
    public final long id;
    private volatile SegmentBase prev;
    private final int pointers;
    private final AtomicInteger cleaned = new AtomicInteger();
    private volatile boolean removed;

    public SegmentBase(long id, SegmentBase prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int slotCount();

    public abstract void cancelSlot(int index, Symbol context);

    public final void onSlotCleaned() {
        // Example: with slotCount 4 and pointers 0, the fourth call sets removed; a fifth call
        // passes the count and changes nothing.
        if (this.cleaned.incrementAndGet() == slotCount() && this.pointers == 0) {
            this.prev = null;
            this.removed = true;
        }
    }

    public final boolean isRemoved() {
        return this.removed;
    }
}
