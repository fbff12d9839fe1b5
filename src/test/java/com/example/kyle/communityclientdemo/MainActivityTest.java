/*
 * Drives MainActivity under Robolectric against a local HttpServer that records every request and
 * answers with whatever JSON the reply field holds. setUp starts the server, routes the app's HTTP
 * through it as a proxy and stores user id 1001. Each test calls start() to launch the screen and
 * wait for the first list, then taps views and waits on redraws, which count the list adapter's
 * change notifications. Requests are compared as path plus sorted form fields, so the order
 * NetServer sends them in does not matter.
 */
package com.example.kyle.communityclientdemo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import datasave.SharedPreferencesUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both constants end with a space because each record joins the path and the form map with
     * one.
     */
    private static final String INFO = "/Home/PersonnelInfo ";
    private static final String CHANGE = "/Home/PersonnelChange/changestatus ";

    private HttpServer server;
    /** What the app sent: the path and the sorted form fields. */
    private final List<String> requests = new ArrayList<>();
    /**
     * Volatile because the server thread reads it while the test thread swaps it; the default
     * lists order 1 with status 1 and order 2 with status 2.
     */
    private volatile String reply = orders(order("1", "1"), order("2", "2"));
    private MainActivity activity;
    private ListView list;
    /**
     * Counts onChanged calls on the list adapter; tests wait for it to rise past a saved value.
     */
    private int redraws;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A TreeMap sorts the fields, so a form prints as {status=1, userId=1001} regardless
            // of send order.
            Map<String, String> form = new TreeMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                form.put(field.split("=")[0], field.split("=")[1]);
            }
            // Exchanges run on the server's threads, so adds are made under this lock to keep them
            // from interleaving.
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath() + " " + form);
            }
            byte[] body = reply.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With the proxy pointed here, every http request the app makes reaches this server
        // whatever host its URL names; getPath drops the host from the absolute URI a proxy
        // receives.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        storeUserId("1001");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * commit() writes synchronously, so the id is readable before the activity starts.
     */
    static void storeUserId(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString("id", id).commit();
    }

    /** Idles the main looper, where NetServer's replies arrive, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Ten-second limit; each pass runs the queued main-looper messages, then sleeps 10 ms so
        // NetServer's threads can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so it reflects the data held
        // now.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        // Assumes the view's background is a plain ColorDrawable and compares its ARGB value.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String order(String id, String status) {
        // Every field but status reuses the id, so order("2", "2") yields title2, content2 and a
        // time whose date is time2.
        return String.format("{\"id\":\"%1$s\",\"status\":\"%2$s\",\"titile\":\"title%1$s\","
                + "\"content\":\"content%1$s\",\"detail\":\"detail%1$s\",\"name\":\"name%1$s\","
                + "\"tel\":\"tel%1$s\",\"address\":\"address%1$s\",\"type\":\"1\",\"feedback\":\"\","
                + "\"from_id\":\"9\",\"employee_num\":\"E9\",\"com_name\":\"c\",\"ROW_NUMBER\":\"%1$s\","
                + "\"time\":{\"date\":\"time%1$s\"},\"create_time\":{\"date\":\"c\"}}", id, status);
    }

    private static String orders(String... orders) {
        // Wraps the orders in a status "1" envelope; with none, data is an empty array.
        return "{\"status\":\"1\",\"data\":[" + String.join(",", orders) + "]}";
    }

    /** Starts MainActivity and waits for its first list. */
    private void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        list = activity.findViewById(R.id.client_info_listview);
        // Registered before the lifecycle steps, which may run queued messages, so the first
        // list's notification is not missed.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws++;
            }
        });
        controller.start().resume().visible();
        awaitRedraw(0);
    }

    private void awaitRedraw(int before) {
        await(() -> redraws > before);
    }

    private void tap(int id) {
        // Saving the count before the click means only a notification that comes after this tap
        // ends the wait.
        int before = redraws;
        activity.findViewById(id).performClick();
        awaitRedraw(before);
    }

    private AlertDialog openAcceptDialog() {
        // Row 0 of the default reply is order 1, whose button is clickable.
        row(list, 0).findViewById(R.id.complete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认接单？", text(dialog.getWindow().getDecorView(), R.id.title));
        return dialog;
    }

    @Test
    public void startListsThePendingOrdersOfTheStoredUser() {
        start();
        // The fetch sends status 1 and the id stored in setUp.
        assertEquals(List.of(INFO + "{status=1, userId=1001}"), requests);
        assertEquals("首页", text(activity.getWindow().getDecorView(), R.id.title_textview));
        int highlight = activity.getColor(R.color.button_background_color);
        assertEquals(highlight, background(activity.findViewById(R.id.unsettled_button)));
        assertEquals(activity.getColor(R.color.white), background(activity.findViewById(R.id.settled_button)));
        assertEquals(2, list.getCount());
        View pending = row(list, 0);
        assertEquals("title1", text(pending, R.id.title_text));
        assertEquals("content1", text(pending, R.id.content_text));
        assertEquals("确认接单", text(pending, R.id.complete_button));
        assertTrue(pending.findViewById(R.id.complete_button).isClickable());
        View waiting = row(list, 1);
        assertEquals("等待确认", text(waiting, R.id.complete_button));
        // Status 2 rows show a gray, unclickable button instead of the accept action.
        assertFalse(waiting.findViewById(R.id.complete_button).isClickable());
        assertEquals(activity.getColor(R.color.gray), background(waiting.findViewById(R.id.complete_button)));
    }

    @Test
    public void tabsSwitchBetweenPendingAndDoneOrders() {
        start();
        reply = orders(order("3", "3"));
        // The settled tab asks for status 3, and its rows hide the button.
        tap(R.id.settled_button);
        int highlight = activity.getColor(R.color.button_background_color);
        assertEquals(highlight, background(activity.findViewById(R.id.settled_button)));
        assertEquals(activity.getColor(R.color.white), background(activity.findViewById(R.id.unsettled_button)));
        assertEquals(1, list.getCount());
        assertEquals("title3", text(row(list, 0), R.id.title_text));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.complete_button).getVisibility());

        reply = orders(order("1", "1"));
        tap(R.id.unsettled_button);
        assertEquals(highlight, background(activity.findViewById(R.id.unsettled_button)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.complete_button).getVisibility());
        assertEquals(INFO + "{status=3, userId=1001}", requests.get(1));
        assertEquals(INFO + "{status=1, userId=1001}", requests.get(2));

        // Tabs tapped before the earlier reply came: only the last fetch fills the list.
        int before = redraws;
        activity.findViewById(R.id.settled_button).performClick();
        activity.findViewById(R.id.unsettled_button).performClick();
        awaitRedraw(before);
        // Waiting 300 ms, then idling again, lets a late reply land, so the count is checked after
        // both fetches have answered.
        LockSupport.parkNanos(300_000_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void acceptingAnOrderPostsItsIdAndShowsItWaiting() {
        start();
        reply = "{\"status\":\"1\",\"message\":\"accepted\"}";
        int before = redraws;
        // The positive button posts the order id to the change path; a status 1 reply marks the
        // row waiting and toasts its message.
        openAcceptDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRedraw(before);
        assertEquals(CHANGE + "{id=1}", requests.get(1));
        assertEquals("等待确认", text(row(list, 0), R.id.complete_button));
        assertEquals("accepted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrCancelledAcceptLeavesTheRow() {
        start();
        // Cancelling sends nothing, so after 300 ms only the initial fetch is recorded.
        openAcceptDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LockSupport.parkNanos(300_000_000);
        assertEquals(1, requests.size());

        reply = "{\"status\":\"0\",\"message\":\"refused\"}";
        openAcceptDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the toast text; the row keeps its accept label.
        await(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(CHANGE + "{id=1}", requests.get(1));
        assertEquals("确认接单", text(row(list, 0), R.id.complete_button));
    }

    @Test
    public void tappingARowOpensItsDetails() {
        start();
        // Position 1 is order 2; the started intent is captured rather than launched.
        list.performItemClick(row(list, 1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create through visible, so the detail views are filled from the intent's
        // extra.
        View detail = Robolectric.buildActivity(WorkInfoDetailActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals("详情", text(detail, R.id.title_textview));
        assertEquals("title2", text(detail, R.id.detail_title));
        assertEquals("content2", text(detail, R.id.detail_content));
        assertEquals("detail2", text(detail, R.id.detail_detail));
        assertEquals("name2", text(detail, R.id.detail_name));
        assertEquals("tel2", text(detail, R.id.detail_tel));
        assertEquals("address2", text(detail, R.id.detail_address));
        assertEquals("time2", text(detail, R.id.detail_time));
    }

    @Test
    public void backButtonClosesTheScreen() {
        start();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badRepliesLeaveTheListEmpty() {
        start();
        // An empty array, status 0, a missing status and text that is not JSON each still redraw,
        // to an empty list.
        for (String bad : new String[] {orders(), "{\"status\":\"0\"}", "{\"data\":[" + order("5", "1") + "]}", "not json"}) {
            reply = bad;
            tap(R.id.unsettled_button);
            assertEquals(bad, 0, list.getCount());
        }
        // With the server gone the connection fails, NetServer delivers an empty JSONObject, and
        // the screen stays open with no rows.
        server.stop(0);
        tap(R.id.settled_button);
        assertEquals(0, list.getCount());
        assertFalse(activity.isFinishing());
    }
}
