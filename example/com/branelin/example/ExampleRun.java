package com.branelin.example;

import android.os.Looper;

import com.branelin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the README's example in Robolectric, its host, with the stand-in backend up, and prints what
 * the game heard and what reached the backend's log intake.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = StandInServer.start();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        settle();
        game.onRewardButton();
        settle();
        System.out.println("events the backend received: " + server.logs.eventNames());
    }

    /** Lets the SDK's background work and the main thread's posts run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            com.valderia.core.utils.app.ThreadUtil.runInBackground(done::countDown);
            done.await(20, TimeUnit.SECONDS);
        }
    }
}
