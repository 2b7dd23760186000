/*
 * Runs the SDK's core layer in Robolectric against the local StandInServer and checks what reaches
 * that server's log intake or the file system. The @Before method fetches the server, initialises
 * BranelinSDKCore and JMData, drains pending work with SdkTestSupport.drain, then clears the logs,
 * so each test sees only the events it caused. The image tests rely on callbacks coming only for
 * beans the cache lacks: start sizes its latch from that, and download waits on the latch. Other
 * tests drive the countdown helper and the resource-name lookup on Robolectric's main looper.
 */
package com.valderia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.widget.TextView;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.ui.core.utils.CountdownTextHelper;
import com.ui.core.utils.ResourceIdUtil;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.image.CachedImageDownloader;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startSdk() {
        server = SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(context);
        JMData.init(context, JMConfiguration.init("cp1", "10001")
                .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                .setTimeUrl("https://light-client-log.example/time")
                .setPostMaskKey("YOUR_POST_MASK_KEY")
                .setPUID("puid-1"));
        // Drain before clearing; otherwise a log sent during initialisation could land after the
        // clear and count in a test.
        SdkTestSupport.drain();
        server.logs.clear();
    }

    @Test
    public void foregroundMonitorReportsGameStartAndEndButNotAQuickSwitch() {
        // Bringing an activity to the foreground sends game_start, tagged with the puid set in the
        // configuration.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("game_start"), server.logs.eventNames());
        assertEquals("puid-1", server.logs.events().get(0).optString("puid"));

        game.pause().stop();
        // Only 300 ms pass in the background before the activity returns, and that reports
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        game.restart().resume();
        SdkTestSupport.drain();
        assertEquals("a quick switch reports nothing", Arrays.asList("game_start"), server.logs.eventNames());

        game.pause().stop();
        // Staying stopped for 700 ms is enough to send game_end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("game_start", "game_end"), server.logs.eventNames());
    }

    @Test
    public void customEventReachesTheLogIntakeWithItsParams() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        // The event sent carries its name under event, the params as a nested object and a
        // server_time field.
        BranelinSDKEvents.logCustomEvent("level_up", params);
        SdkTestSupport.drain();
        JSONObject event = server.logs.events().get(0);
        assertEquals("level_up", event.getString("event"));
        assertEquals(3, event.getJSONObject("params").getInt("level"));
        assertTrue(event.has("server_time"));
    }

    @Test
    public void imageDownloaderCachesReportsAndCleansUp() throws Exception {
        server.logs.putFile("a.png", new byte[]{1, 2, 3});
        server.logs.putFile("b.png", new byte[]{4, 5});
        String base = "http://127.0.0.1:" + StandInServer.PORT + "/files/";
        ImageDownloadBean a = new ImageDownloadBean(base + "a.png", "a");
        ImageDownloadBean b = new ImageDownloadBean(base + "b.png", "b");
        ImageDownloadBean missing = new ImageDownloadBean(base + "none.png", "none");
        CachedImageDownloader downloader = new CachedImageDownloader(context);

        // Results are keyed by each bean's index in the list. A success maps to a path and a
        // failure to fail: plus the error; here the missing file fails with the download-image
        // error code.
        Map<Integer, String> results = download(downloader, a, b, missing);
        assertEquals(3, new File(results.get(0)).length());
        assertEquals(2, new File(results.get(1)).length());
        assertTrue(results.get(2).startsWith("fail:") && results.get(2).contains("code=" + SDKClientErrorCode.BranelinSDKErrorCodeDownloadImageError));

        // a.png changes on the server, yet downloading a again yields no callback at all, because
        // a is cached. start counts zero uncached beans, so its latch opens at once.
        server.logs.putFile("a.png", new byte[]{9, 9, 9, 9});
        Map<Integer, String> again = download(downloader, a);
        assertTrue("a cached file is not fetched again", again.isEmpty());
        assertTrue(downloader.getImageCacheSet().contains(a));

        // Only b is kept: the cache entry for a, which is not in the list, is dropped, while b's
        // entry stays.
        downloader.checkImageCacheValidity(Arrays.asList(b));
        assertNull(downloader.getImageCache(a));
        assertNotNull(downloader.getImageCache(b));

        // a call still running when the next starts keeps its callback, and a body that breaks off fails
        server.logs.putFile("logo-png", new byte[]{7});
        // Holds back the raw server's reply until the second download has finished, so the first
        // call is still running when the second starts.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 picks a free loopback port; a backlog of 1 is enough for the single connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    answer.await();
                    // Sends a chunked response with one 3-byte chunk and no final zero-length
                    // chunk; closing the socket then cuts the body short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n".getBytes());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            Map<Integer, String> first = new ConcurrentHashMap<>();
            CountDownLatch firstDone = start(downloader, first, new ImageDownloadBean("http://127.0.0.1:" + cut.getLocalPort() + "/cut.png", "cut"));
            // This download completes while the first is still blocked waiting for its response.
            Map<Integer, String> second = download(downloader, new ImageDownloadBean(base + "logo-png", "logo"));
            answer.countDown();
            assertTrue(firstDone.await(20, TimeUnit.SECONDS));
            // The broken-off body fails. The assert message is the result itself, so it shows up
            // if the check fails.
            assertTrue(first.get(0), first.get(0).startsWith("fail:"));
            // The second call got its own success with the 1-byte file, so the overlap did not
            // cost either call its callback.
            assertEquals(1, new File(second.get(0)).length());
        }
    }

    private Map<Integer, String> download(ImageDownloader downloader, ImageDownloadBean... beans) throws InterruptedException {
        final Map<Integer, String> results = new ConcurrentHashMap<>();
        assertTrue(start(downloader, results, beans).await(20, TimeUnit.SECONDS));
        return results;
    }

    /**
     * The latch counts only beans with no cache entry, since a cached bean gets no callback. With
     * nothing cached, a, b and missing give a count of 3; once a is cached, a alone gives 0. Each
     * callback stores its result by index before counting down, so the map is complete once the
     * latch opens.
     */
    private CountDownLatch start(ImageDownloader downloader, final Map<Integer, String> results, ImageDownloadBean... beans) {
        int uncached = 0;
        for (ImageDownloadBean bean : beans) {
            uncached += downloader.getImageCache(bean) == null ? 1 : 0;
        }
        final CountDownLatch done = new CountDownLatch(uncached);
        downloader.download(Arrays.asList(beans), new ImageDownloader.Callback() {
            @Override
            public void success(int index, String path) {
                results.put(index, path);
                done.countDown();
            }

            @Override
            public void fail(int index, SdkErrorMap error) {
                results.put(index, "fail:" + error);
                done.countDown();
            }
        });
        return done;
    }

    @Test
    public void countdownCountsATextViewDownAndRestoresIt() {
        TextView view = new TextView(context);
        view.setText("resend");
        // Creates a 3-second countdown on the view. After 1.1 s the view shows a single digit
        // followed by s until you can resend and is not clickable. Three seconds later the text
        // resend and clickability are back.
        CountDownTimer timer = CountdownTextHelper.createCountDownTimer(context, view, "resend", 3);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(view.isClickable());
        assertTrue(view.getText().toString().matches("\\ds until you can resend"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("resend", view.getText().toString());
        assertTrue(view.isClickable());
    }

    @Test
    public void resourceIdUtilFindsResourcesByName() {
        // Looks resources up by name: an existing string gives a non-zero id, and an unknown
        // layout name gives 0.
        assertTrue(ResourceIdUtil.getStringId(context, "app_name") != 0);
        assertEquals(0, ResourceIdUtil.getLayoutId(context, "no_such_layout"));
    }
}
