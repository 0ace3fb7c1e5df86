/*
 * Shared semaphore settings. The spin cycle limit and the number of slots per segment come from
 * system properties, with defaults of 100 and 16. Four marker objects are also defined, named
 * PERMIT, TAKEN, BROKEN and CANCELLED; slots hold them as state.
 */
package semaphore;

import common.Marker;

import support.SystemProps;

public abstract class SemaphoreConfig {
    public static final int maxSpinCycles = SystemProps.getInt("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
    public static final Marker permit = new Marker(13, "PERMIT");
    public static final Marker taken = new Marker(13, "TAKEN");
    public static final Marker broken = new Marker(13, "BROKEN");
    public static final Marker cancelled = new Marker(13, "CANCELLED");
    /**
     * Also sets the length of the slots array in every SemaphoreSegment and the value slotCount
     * returns.
     */
    public static final int segmentSize = SystemProps.getInt("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
}
