/*
 * Runs WritePinActivity against a local HTTP server that answers its list request, checking how
 * the tagged answer becomes list rows, how load failures and pull-to-refresh behave, and which
 * viewer each row opens. Each test sets the server's status and answer, opens the activity and
 * waits until the refresh spinner stops, which marks the end of a load. List counts include one
 * footer row, so three records give four items.
 */
package com.example.zhou.iwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WritePinActivityTest {
    /**
     * Three records, each closed by <br>, then an end tag; the records differ in type and link,
     * and each is expected to open a different viewer.
     */
    private static final String ITEMS =
            "<title>春天</title><maintype>记叙文</maintype><subtype>写景</subtype><filelink>a/1.html</filelink><wordnum>600</wordnum><br>"
            + "<title>投稿</title><maintype>记叙文</maintype><subtype>写人</subtype><filelink>get_contribute_write9.asp?id=2</filelink><wordnum>450</wordnum><br>"
            + "<title>小猫</title><maintype>画在这画那(漫画)</maintype><subtype>漫画</subtype><filelink>p/3.jpg</filelink><wordnum>0</wordnum><br>"
            + "<endtag>1</endtag>";

    private HttpServer server;
    /**
     * Volatile because the server thread reads these while tests change them.
     */
    private volatile int status = 200;
    private volatile String answer = ITEMS;

    @Before
    public void startServer() throws Exception {
        // A fixed port on loopback; the expected links show the app's ip_address string points at
        // this server, and a port still in use makes create throw.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/pinjian_writelist.asp", exchange -> {
            // Every request gets the current status with the current answer as body, even on 500.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private WritePinActivity open() throws Exception {
        ActivityController<WritePinActivity> controller = Robolectric.buildActivity(WritePinActivity.class).create();
        WritePinActivity activity = controller.get();
        // The load starts during create: the spinner is already on before the rest of the
        // lifecycle runs.
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout)).isRefreshing());
        controller.start().postCreate(null).resume().visible();
        waitForLoad(activity);
        return activity;
    }

    private static void waitForLoad(WritePinActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // Polls for up to 400 × 10 ms, four seconds, idling the main looper so the result posted
        // from the loading thread can land.
        for (int i = 0; i < 400 && swipe.isRefreshing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(swipe.isRefreshing());
    }

    /** Pulls the list down: runs the refresh listener that WritePinActivity registered. */
    private static void pull(WritePinActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The listener is private; reading it by reflection runs the same refresh a drag would
        // start.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first, since waitForLoad returns at once when the spinner is already off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForLoad(activity);
    }

    private static String rowText(ListView list, int position, int viewId) {
        // getChildAt indexes laid-out rows, so this holds only for rows on screen.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void showsTitlesAndWordCounts() throws Exception {
        // Two records closed by <br> and a trailing title without one: 2 rows plus the footer
        // gives 3, so the unclosed piece makes no row.
        answer = "<title>春天</title><wordnum>600</wordnum><br><title>夏天</title><wordnum>300</wordnum><br><title>残余</title>";
        ListView list = open().findViewById(R.id.lv_push_article);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getCount());
        assertEquals("春天", rowText(list, 0, android.R.id.text1));
        // The word count is shown after the 字数： prefix.
        assertEquals("字数：600", rowText(list, 0, android.R.id.text2));
        assertEquals("夏天", rowText(list, 1, android.R.id.text1));
        assertEquals("》》 没有更多了 《《", ((TextView) list.getChildAt(2).findViewById(R.id.tv_footer)).getText().toString());
    }

    @Test
    public void failedLoadToastsAndAPullLoadsAgain() throws Exception {
        status = 500;
        WritePinActivity activity = open();
        // A 500 answer toasts and leaves just the footer, count 1; after a good pull the three
        // records plus footer give 4.
        assertEquals("数据读取失败！", ShadowToast.getTextOfLatestToast());
        ListView list = activity.findViewById(R.id.lv_push_article);
        assertEquals(1, list.getCount());

        status = 200;
        pull(activity);
        assertEquals(4, list.getCount());
    }

    @Test
    public void noServerToasts() throws Exception {
        // With nothing listening the connection fails and the same toast shows.
        server.stop(0);
        open();
        assertEquals("数据读取失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullReplacesTheList() throws Exception {
        WritePinActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_push_article);
        assertEquals(4, list.getCount());

        answer = "<title>冬天</title><wordnum>800</wordnum><br><endtag>1</endtag>";
        pull(activity);
        // The pull replaces the list rather than adding to it: one record plus the footer gives 2.
        assertEquals(2, list.getCount());
        assertEquals("冬天", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
    }

    @Test
    public void tapsOpenTheirViewers() throws Exception {
        WritePinActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_push_article);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), intent.getComponent().getClassName());
        // The link is the server address joined with filelink.
        assertEquals("http://127.0.0.1:18080/a/1.html", intent.getStringExtra("LINK"));
        assertEquals("春天", intent.getStringExtra("TITLE"));
        assertShows(Robolectric.buildActivity(WebContentActivity.class, intent).setup().get(),
                "http://127.0.0.1:18080/a/1.html", "春天");

        shadowOf(list).performItemClick(1);
        intent = shadowOf(activity).getNextStartedActivity();
        // The record whose link names get_contribute_write9.asp opens the contribution viewer.
        assertEquals(WebContributeAcitvity.class.getName(), intent.getComponent().getClassName());
        assertShows(Robolectric.buildActivity(WebContributeAcitvity.class, intent).setup().get(),
                "http://127.0.0.1:18080/get_contribute_write9.asp?id=2", "投稿");

        shadowOf(list).performItemClick(2);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentCycleActivity.class.getName(), intent.getComponent().getClassName());
        // The comic record hands its position and the very map objects of the list to
        // ContentCycleHelp.
        assertEquals(2, ContentCycleHelp.Instance().getCurPushIndex());
        assertSame(list.getItemAtPosition(0), ContentCycleHelp.Instance().getPushListData().get(0));
        assertShows(Robolectric.buildActivity(ContentCycleActivity.class, intent).setup().get(),
                "http://127.0.0.1:18080/p/3.jpg", "小猫");

        // With the position cleared to -1 the cycle viewer finishes instead of showing a page.
        ContentCycleHelp.Instance().setCurPushIndex(-1);
        assertTrue(Robolectric.buildActivity(ContentCycleActivity.class, intent).setup().get().isFinishing());

        shadowOf(list).performItemClick(3);
        // Position 3 is the footer; tapping it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertShows(WebContentActivity viewer, String link, String title) {
        // The viewer's WebView is the content frame's first child, set by showPage.
        WebView webView = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertEquals(title, viewer.getTitle().toString());
    }

    @Test
    public void backCloses() throws Exception {
        WritePinActivity activity = open();
        // The back button finishes the screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
