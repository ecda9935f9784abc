package com.ixratec.friendlybot;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all tests, and waits for what the helpers hand to
 * Platform.runLater.
 */
public class FxSupport {

    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Another test class started it.
        }
    }

    /**
     * Returns once every runnable posted before this call has run on the FX thread.
     */
    public static void flush() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
    }
}
