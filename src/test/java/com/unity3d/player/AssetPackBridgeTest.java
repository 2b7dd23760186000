/*
 * Drives the asset-pack controller through the calls Unity's player makes: download status, status
 * queries, cancel, delete, listeners and paths. The tests check what each callback hears and on
 * which thread it hears it. Every test starts with level_1 and level_2 deleted while base_assets
 * stays installed, so each fetch starts from nothing. Progress moves only when the test advances
 * Robolectric's loopers: download lets the main looper run a second of delayed work, then drains
 * the requester's looper so updates posted back to that thread arrive.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Unity's asset-pack bridge, called as Unity's player calls it, over the stand-in pack store. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackBridgeTest {
    private static final String[] LEVEL_1 = {"level_1"};
    private final AssetPackController packs = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());

    /** What a download callback hears ("pack:status:total:downloaded:error") and on which threads. */
    private static final class Updates implements IAssetPackManagerDownloadStatusCallback {
        /**
         * Each update is one string, kept in arrival order. For example, level_1:1:5000:0:0 is
         * level_1 with 5000 bytes in all, none downloaded and error 0; the percent is left out.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Every thread that delivered an update, so a test can require that all of them came on
         * the requester's thread.
         */
        final Set<Thread> threads = new HashSet<>();

        @Override
        public void onStatusUpdate(String pack, int status, long total, long downloaded, int percent, int error) {
            heard.add(pack + ":" + status + ":" + total + ":" + downloaded + ":" + error);
            threads.add(Thread.currentThread());
        }
    }

    @Before
    public void onDemandPacksNotInstalled() {
        packs.deletePack("level_1");
        packs.deletePack("level_2");
    }

    /**
     * The order matters: updates that the main looper's work posts to the requester are delivered
     * only by the later idle of the requester's looper.
     */
    private static void download(Looper requester) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(requester).idle();
    }

    @Test
    public void requestDownloadStatusReportsACompletedPackOnceAndFetchesPendingOnesForEveryCallback() {
        // A separate thread with its own looper plays the game thread, so the test can tell
        // whether callbacks return to the caller's thread rather than the main one.
        HandlerThread game = new HandlerThread("game");
        game.start();
        Handler onGame = new Handler(game.getLooper());
        Updates first = new Updates();
        Updates second = new Updates();
        onGame.post(() -> packs.requestDownloadStatus(new String[]{"base_assets", "level_1"}, first));
        onGame.post(() -> packs.requestDownloadStatus(new String[]{"level_2"}, second));
        // Runs both posted requests. base_assets is already installed, so its status is reported
        // before anything is fetched.
        shadowOf(game.getLooper()).idle();
        download(game.getLooper());

        // The first thing the first callback hears is base_assets complete: 2048 of 2048 bytes,
        // error 0.
        assertEquals("base_assets:4:2048:2048:0", first.heard.get(0));
        // Everything after that entry is the same list for both callbacks. Updates from fetching
        // level_1 and level_2 reach every callback still waiting, not only the one that asked.
        assertEquals("both callbacks hear both fetched packs", first.heard.subList(1, first.heard.size()), second.heard);
        // level_1 goes from 0 of 5000 bytes to all 5000, and level_2 ends at 3000 of 3000.
        assertTrue(second.heard.containsAll(Arrays.asList("level_1:1:5000:0:0", "level_1:4:5000:5000:0", "level_2:4:3000:3000:0")));
        // Time was advanced on the main looper, yet every update arrived on the game thread.
        assertEquals(Collections.<Thread>singleton(game), first.threads);
        assertEquals(Collections.<Thread>singleton(game), second.threads);

        // nothing is pending now, so the shared listener is gone: a new fetch reaches only its own callback
        int heardBefore = first.heard.size();
        Updates later = new Updates();
        // Deleting level_1 makes the next request fetch it again instead of reporting it as
        // installed.
        packs.deletePack("level_1");
        onGame.post(() -> packs.requestDownloadStatus(LEVEL_1, later));
        shadowOf(game.getLooper()).idle();
        download(game.getLooper());
        // The first callback heard nothing from this fetch.
        assertEquals(heardBefore, first.heard.size());
        assertEquals("level_1:4:5000:5000:0", later.heard.get(later.heard.size() - 1));
        game.quitSafely();
    }

    @Test
    public void queryPackStatusReportsSizesStatusesAndErrorsAndAnUnknownPackItsError() {
        List<String> answers = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) ->
                answers.add(total + " " + Arrays.toString(names) + Arrays.toString(statuses) + Arrays.toString(errors));
        Updates unknown = new Updates();
        // level_1 is not installed, so 7048 is 2048 for base_assets plus the 5000 that level_1
        // would take.
        packs.queryPackStatus(new String[]{"base_assets", "level_1"}, query);
        // A query naming an unknown pack is answered with that pack alone: total 0, status 0 and
        // error -2, with level_1 left out.
        packs.queryPackStatus(new String[]{"level_1", "no_such_pack"}, query);
        packs.requestDownloadStatus(new String[]{"no_such_pack"}, unknown);
        // These calls were made on the main thread, so their answers are delivered only once the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("7048 [base_assets, level_1][4, 8][0, 0]", "0 [no_such_pack][0][-2]"), answers);
        assertEquals(Arrays.asList("no_such_pack:0:0:0:-2"), unknown.heard);
    }

    @Test
    public void pathsTheMobileDataAnswerCancelDeleteAndListenersActOnTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        packs.showMobileDataConfirmation(activity, answers::add);
        // The positive button answers true and the negative one false; the test requires both
        // answers, in that order, after the main looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        packs.showMobileDataConfirmation(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), answers);

        Updates watcher = new Updates();
        // The returned handle is what unregisterListener takes later. The watcher also hears
        // updates for requests made with other callbacks.
        Object listener = packs.registerDownloadListener(watcher);
        packs.requestDownloadStatus(LEVEL_1, new Updates());
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling before the download helper advances time leaves level_1 at 0 of 5000 bytes.
        // The watcher hears only the pending update and then status 6 with nothing downloaded, and
        // the pack has no assets path (empty string).
        packs.cancelPacks(LEVEL_1);
        download(Looper.getMainLooper());
        assertEquals(Arrays.asList("level_1:1:5000:0:0", "level_1:6:5000:0:0"), watcher.heard);
        assertEquals("", packs.getAssetsPath("level_1"));

        // After a cancel, a new request fetches the pack in full, and its path becomes a real
        // directory.
        packs.requestDownloadStatus(LEVEL_1, new Updates());
        download(Looper.getMainLooper());
        assertEquals("level_1:4:5000:5000:0", watcher.heard.get(watcher.heard.size() - 1));
        assertTrue(new File(packs.getAssetsPath("level_1")).isDirectory());

        // Once unregistered, the watcher hears nothing of a further fetch, and deleting the pack
        // takes its path away again.
        packs.unregisterListener(listener);
        packs.deletePack("level_1");
        assertEquals("", packs.getAssetsPath("level_1"));
        int heardBefore = watcher.heard.size();
        packs.requestDownloadStatus(LEVEL_1, new Updates());
        download(Looper.getMainLooper());
        assertEquals(heardBefore, watcher.heard.size());
    }
}
