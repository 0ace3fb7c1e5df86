/*
 * SemaphoreCore implements cancel by clearing its own slot in the given segment.
 */
package continuation;

import context.Symbol;

import support.SegmentBase;

/**
 * A waiter that sits in a segment's slot.
 */
public interface SegmentHost {
    Symbol getState();

    void cancel(SegmentBase segment, int index);
}
