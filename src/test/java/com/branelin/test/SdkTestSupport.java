package com.branelin.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.standin.StandInServer;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the stand-in backend, a wait until the SDK's background work and the main
 * thread's posts have all run, and a visitor sign-in.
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

    /** Signs in as a visitor through the SDK; a failure fails the test. */
    public static void signInVisitor(Context context) {
        BranelinSDKLoginManager.getInstance().loginWithVisitor(context, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
            }

            @Override
            public void failure(BranelinSDKError error) {
                throw new AssertionError(error.toString());
            }
        });
        drain();
    }
}
