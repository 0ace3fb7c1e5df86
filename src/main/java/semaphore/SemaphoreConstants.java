/*
 * Holds one shared marker constant, NO_OWNER, created once when the class loads.
 */
package semaphore;

import common.Marker;

public abstract class SemaphoreConstants {
    public static final Marker noOwner = new Marker(13, "NO_OWNER");
}
