/*
 * One segment of the semaphore's slot storage: an atomic array of segmentSize slots, linked to the
 * previous segment through SegmentBase. Cancelling a slot overwrites it with the CANCELLED marker,
 * then notifies the base class through onSlotCleaned.
 */
package semaphore;

import support.SegmentBase;

import context.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends SegmentBase {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prevSegment, int pointers) {
        super(id, prevSegment, pointers);
        this.slots = new AtomicReferenceArray(SemaphoreConfig.segmentSize);
    }

    @Override
    public final void cancelSlot(int index, Symbol symbol) {
        // The slot is marked before onSlotCleaned is called, so the base class sees the slot
        // already cancelled.
        this.slots.set(index, SemaphoreConfig.cancelled);
        onSlotCleaned();
    }

    @Override
    public final int slotCount() {
        // Returns the same constant that sized the slots array, so the count always matches the
        // array length.
        return SemaphoreConfig.segmentSize;
    }

    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
