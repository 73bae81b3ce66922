/*
 * Hands out view ids from a shared counter that starts at 100, using a lock-free compare-and-set
 * loop.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(100);

    public static int generate() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Ids stay at or below 0x00FFFFFF; past that the counter wraps to 1.
            if (newValue > 0x00FFFFFF) newValue = 1;
            // If another thread changed the counter since the read, the loop retries with the
            // fresh value.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
