/*
 * A single-use waiter whose status moves one way, from WAITING to a pending pair, DONE or
 * CANCELLED, always by compare-and-set, so racing threads settle on one outcome. acquire and
 * release form a two-step resume; resume does both steps at once. cancel clears the waiter's slot
 * in its segment and, if a value was acquired but not yet released, hands that value to onCancel
 * instead of the receiver.
 */
package continuation;

import common.Marker;

import context.Symbol;

import core.KeyValuePair;

import function.Callback1;

import java.util.concurrent.atomic.AtomicReference;

import support.SegmentBase;

/**
 * One waiter. acquire resumes it at most once and release completes that resume; between the two,
 * the status holds the value and the onCancel callback as a KeyValuePair.
 */
public final class SemaphoreCore implements SegmentHost, SegmentCursor {
    private static final Marker resumeToken = new Marker(13, "RESUME_TOKEN");
    private static final Marker waiting = new Marker(13, "WAITING");
    private static final Marker done = new Marker(13, "DONE");
    private static final Marker cancelled = new Marker(13, "CANCELLED");
    public final Symbol state;
    private final Callback1 receiver;
    private final AtomicReference<Object> status = new AtomicReference<>(waiting);

    public SemaphoreCore(Symbol context, Callback1 receiver) {
        this.state = context;
        this.receiver = receiver;
    }

    @Override
    public Symbol getState() {
        return this.state;
    }

    @Override
    public Marker acquire(Object value, Callback1 onCancel) {
        return this.status.compareAndSet(waiting, new KeyValuePair(value, onCancel)) ? resumeToken : null;
    }

    @Override
    public void release(Object token) {
        Object current = this.status.get();
        if (current instanceof KeyValuePair && this.status.compareAndSet(current, done)) {
            this.receiver.invoke(((KeyValuePair) current).first);
        }
    }

    @Override
    public void resume(Object result) {
        if (this.status.compareAndSet(waiting, done)) {
            this.receiver.invoke(result);
        }
    }

    @Override
    public void cancel(SegmentBase segment, int index) {
        // Example: after acquire(v, cb), cancel swaps the pair for CANCELLED, clears the slot and
        // calls cb(v). A later release sees no pair and does nothing, and a second cancel returns
        // early.
        Object current = this.status.getAndUpdate(s -> s == done ? done : cancelled);
        if (current == done || current == cancelled) {
            return;
        }
        segment.cancelSlot(index, this.state);
        if (current instanceof KeyValuePair) {
            ((Callback1) ((KeyValuePair) current).second).invoke(((KeyValuePair) current).first);
        }
    }
}
