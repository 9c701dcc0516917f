package bririRia.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rule the node window's refresh rests on: every registered element is refreshed in turn,
 * and one that wants no more updates (a closed BackupJobViewer) is dropped.
 */
public class GUIUpdaterTest {

    private static class Counting implements Updatable {

        final int wanted;
        volatile int updates;

        Counting(int wanted) {
            this.wanted = wanted;
        }

        @Override
        public boolean noMoreUpdate() {
            return updates >= wanted;
        }

        @Override
        public void update() {
            updates++;
        }
    }

    @Test(timeout = 20000)
    public void refreshesEachUntilItWantsNoMore() throws Exception {
        GUIUpdater updater = new GUIUpdater();
        updater.start();
        Counting closed = new Counting(2);
        Counting open = new Counting(Integer.MAX_VALUE);
        updater.addUpdatable(closed);
        updater.addUpdatable(open);
        while (open.updates < 4) {
            Thread.sleep(100);
        }
        assertEquals(2, closed.updates);
        updater.interrupt();
    }
}
