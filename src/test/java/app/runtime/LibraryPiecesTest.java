/*
 * Plain JUnit tests, with no Robolectric runner, of SessionRecord's argument checks and its
 * withUpdates copy, of CallbackRunnable passing its stored values to a callback, and of
 * EmptyNodeList reporting no items.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import ad.network.CallbackRunnable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vast.EmptyNodeList;

public class LibraryPiecesTest {
    /**
     * Only name, count, firstTime, lastTime and sum vary; currentTime is fixed at -5, which the
     * first test shows is accepted.
     */
    private static SessionRecord record(String name, long count, long firstTime, long lastTime, long sum) {
        return new SessionRecord(name, "app", count, firstTime, lastTime, -5, sum, 1L, 9L, 2L, null);
    }

    @Test
    public void sessionRecordRefusesNegativeCountsTimesAndSumsAndEmptyNames() {
        assertEquals(-5, record("start", 0, 0, 0, 0).currentTime);
        // Each of count, firstTime, lastTime and sum below zero throws, as do an empty name and a
        // null name.
        assertThrows(IllegalArgumentException.class, () -> record("start", -1, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> record("start", 0, -1, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> record("start", 0, 0, -1, 0));
        assertThrows(IllegalArgumentException.class, () -> record("start", 0, 0, 0, -1));
        assertThrows(IllegalArgumentException.class, () -> record("", 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> record(null, 0, 0, 0, 0));
    }

    @Test
    public void withUpdatesTurnsFalseIntoNullAndKeepsTrue() {
        SessionRecord original = record("start", 3, 10, 20, 30);
        // Gives maxValue 50 and minValue 5, keeps sum 30 and firstValue 1, and turns FALSE into
        // null, while TRUE stays TRUE.
        SessionRecord disabled = original.withUpdates(50L, 5L, Boolean.FALSE);
        assertNull(disabled.isEnabled);
        assertEquals(Long.valueOf(50), disabled.maxValue);
        assertEquals(Long.valueOf(5), disabled.minValue);
        assertEquals(30, disabled.sum);
        assertEquals(Long.valueOf(1), disabled.firstValue);
        assertEquals(Boolean.TRUE, original.withUpdates(null, null, Boolean.TRUE).isEnabled);
    }

    @Test
    public void callbackRunnableDeliversItsValuesAndIgnoresANullCallback() {
        List<String> delivered = new ArrayList<>();
        // The callback receives 404, the null body and false, in that order.
        new CallbackRunnable((code, body, success) -> delivered.add(code + " " + body + " " + success), 404, null, false).run();
        assertEquals(List.of("404 null false"), delivered);
        // With a null callback, run must finish without throwing.
        new CallbackRunnable(null, 200, "ok", true).run();
    }

    @Test
    public void emptyNodeListHasNoNodes() {
        EmptyNodeList list = new EmptyNodeList();
        assertEquals(0, list.getLength());
        assertNull(list.item(0));
    }
}
