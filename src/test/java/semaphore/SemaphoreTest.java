/*
 * Tests a waiter built from a shared owner field and a resume callback: it acquires a token,
 * resumes exactly once on release, and on cancel marks its slot in a segment and resets the owner.
 * A segment counts as removed only once every one of its slots is cancelled. A second test checks
 * reading a bounded integer from a system property.
 */
package semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import common.Marker;

import context.Symbol;

import continuation.SemaphoreCore;

import core.Unit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import support.SystemProps;

public class SemaphoreTest {
    /**
     * Shared by every waiter in a test; received logs each value any waiter's callback resumes
     * with.
     */
    private final TokenSuccessListener mutex = new TokenSuccessListener();
    private final List<Object> received = new ArrayList<>();

    private SemaphoreDelegate waiter() {
        return new SemaphoreDelegate(mutex, new SemaphoreCore(new Symbol("waiter"), value -> {
            received.add(value);
            return Unit.INSTANCE;
        }));
    }

    @Test
    public void delegateResumesOnceReleasesAndCancels() {
        SemaphoreDelegate waiter = waiter();
        // The first acquire returns a token and leaves the owner null. Once the owner is "holder",
        // a second acquire returns null and leaves the owner unchanged.
        Marker token = waiter.acquire("lock", null);
        assertNotNull(token);
        assertNull(TokenSuccessListener.ownerUpdater.get(mutex));
        TokenSuccessListener.ownerUpdater.set(mutex, "holder");
        assertNull(waiter.acquire("again", null));
        assertEquals("holder", TokenSuccessListener.ownerUpdater.get(mutex));
        assertEquals(List.of(), received);
        // Release resumes the callback with the value given to acquire, "lock".
        waiter.release(token);
        assertEquals(List.of("lock"), received);

        SemaphoreSegment segment = new SemaphoreSegment(1, null, 0);
        SemaphoreDelegate cancelled = waiter();
        cancelled.acquire("lock", null);
        // Cancelling slot 3 stores the cancelled marker there and sets the owner to noOwner;
        // releasing this waiter afterwards resumes nothing new.
        cancelled.cancel(segment, 3);
        assertSame(SemaphoreConfig.cancelled, segment.slots.get(3));
        assertSame(SemaphoreConstants.noOwner, TokenSuccessListener.ownerUpdater.get(mutex));
        cancelled.release(token);
        assertEquals(List.of("lock"), received);

        // Slot 3 is already cancelled, so the segment stays unremoved until the last of the other
        // slots is cancelled too.
        for (int i = 0; i < SemaphoreConfig.segmentSize; i++) {
            assertFalse(segment.isRemoved());
            if (i != 3) {
                waiter().cancel(segment, i);
            }
        }
        assertTrue(segment.isRemoved());
    }

    @Test
    public void systemPropsReadsCheckedIntegers() {
        String name = "semaphore.test.value";
        // The default is 16 when the property is unset. An unparsable value, or 11 (below the
        // bound 12), throws an error that names the property.
        assertEquals(16, SystemProps.getInt(name, 16, 12));
        System.setProperty(name, "40");
        assertEquals(40, SystemProps.getInt(name, 16, 12));
        for (String bad : new String[]{"many", "11"}) {
            System.setProperty(name, bad);
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> SystemProps.getInt(name, 16, 12));
            assertTrue(e.getMessage(), e.getMessage().contains(name));
        }
        // Cleared so later tests see the property unset.
        System.clearProperty(name);
    }
}
