package com.branelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.standin.StandInServer;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the stand-in backend, and a wait until the SDK's background work and the
 * main thread's posts have all run.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the background executor in turn until both are idle. */
    public static void drain() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            ThreadUtil.runInBackground(done::countDown);
            try {
                if (!done.await(20, TimeUnit.SECONDS)) {
                    throw new AssertionError("background work did not finish");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
