/*
 * Calls customer service, push and location through UnityCallImpl and reads what the game
 * received. Each test resets the SDK and start builds MainActivity; last and list parse the newest
 * message for a callback name. Customer-service tests go through startCss, which registers the
 * listener and calls setConfig before any request. Android effects are checked on Robolectric
 * shadows: started intents, dialogs, the notification manager and location requests.
 */
package com.braletor.engine_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.unityCall.UnityCallImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Customer service, push and location, called as the game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
    }

    private void start() {
        activity = SdkTest.start();
        unity = UnityCallImpl.getInstance(activity);
    }

    /** The last message the game heard for the method, as JSON; null when it heard none. */
    private static JSONObject last(String method) throws Exception {
        List<String> list = SdkTest.game(method);
        return list.isEmpty() ? null : new JSONObject(list.get(list.size() - 1));
    }

    private static JSONArray list(String method) throws Exception {
        // Throws NullPointerException when the game heard nothing for the method, because last
        // then returns null.
        return last(method).getJSONObject("data").getJSONArray("list");
    }

    private void startCss() {
        start();
        unity.addCustomServiceListener();
        unity.setConfig("role-1", "Nick", 3);
    }

    @Test
    public void ticketIsListedWithItsReplyAndFaqIsSearched() throws Exception {
        startCss();
        unity.createTicket(2, "卡在第三关", "email", "a@b.cn");
        // The ticket id is taken from the creation answer, so the reply and the message list
        // target that same ticket.
        int id = last("onCreateTicket").getJSONObject("data").getInt("ticket_id");
        unity.ticketReply(id, "重启后还是不行");
        unity.getTicketList(1, 10);
        unity.getTicketMsgList(id, 1, 10);
        unity.faqSearchByContent("退款", 1, 10);

        JSONObject ticket = list("onTicketList").getJSONObject(0);
        assertEquals("卡在第三关", ticket.getString("topic"));
        // The contact type is stored upper-cased: email becomes EMAIL.
        assertEquals("EMAIL", ticket.getString("contact_type"));
        assertEquals(2, ticket.getInt("type"));
        JSONArray msgs = list("onTicketMsgList");
        // The reply is the second message, after the ticket's opening one.
        assertEquals(2, msgs.length());
        assertEquals("重启后还是不行", msgs.getJSONObject(1).getString("content"));
        JSONArray faqs = list("onFaqSearch");
        assertEquals(1, faqs.length());
        assertTrue(faqs.getJSONObject(0).getString("title").contains("退款"));
    }

    @Test
    public void unknownContactOrTicketTypeFailsAndCreatesNothing() throws Exception {
        startCss();
        unity.createTicket(1, "没到账", "pigeon", "x");
        // An unknown contact type and ticket type 99 each fail with -1, and the list stays empty,
        // so neither call stored a ticket.
        assertEquals(-1, last("onCreateTicket").getInt("code"));
        unity.createTicket(99, "没到账", "cellphone", "123");
        assertEquals(-1, last("onCreateTicket").getInt("code"));
        unity.getTicketList(1, 10);
        assertEquals(0, list("onTicketList").length());
    }

    @Test
    public void faqEvaluationIgnoresCaseAndAnUnknownOneSendsNothing() throws Exception {
        startCss();
        unity.faqEvaluate(2, "UseFul");
        // Matching ignores case, so UseFul counts as useful (1); meh sends nothing, so the count
        // stays at 1.
        assertEquals(1, last("onFaqEvaluate").getJSONObject("data").getInt("useful"));
        unity.faqEvaluate(2, "meh");
        assertEquals(1, SdkTest.game("onFaqEvaluate").size());
    }

    @Test
    public void pickedImageGoesWithTheNextTicket() throws Exception {
        startCss();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // Writes a small real file so the picked URI points at something that exists.
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        unity.openAlbum();
        SdkTest.idle(100);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picker's result straight to the activity, as the system would after a pick.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String name = last("onOpenAlbum").getJSONObject("data").getString("file_name");

        unity.createTicket(3, "闪退", "twitter", "@me");
        // Ticket 1 is the one just created, the first after the reset.
        unity.getTicketMsgList(1, 1, 10);
        assertEquals(name, list("onTicketMsgList").getJSONObject(0).getJSONArray("images").getString(0));
        // Sent with the ticket, the image left the album.
        unity.deleteAlbumWithFile(name);
        assertEquals(-1, last("onDeleteAlbum").getInt("code"));
    }

    @Test
    public void customServiceUiFollowsTheSetting() throws Exception {
        startCss();
        int before = ShadowDialog.getShownDialogs().size();
        unity.openCustomService();
        assertTrue(last("onOpenCustomService").getJSONObject("data").getBoolean("use_jk_css_ui"));
        // With the default setting the SDK's own UI opens an alert dialog, one more than before.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());

        // Once is_use_jk_css_ui is 0 and setConfig runs again, opening reports false and shows no
        // new dialog.
        SdkTest.set("is_use_jk_css_ui", "0");
        unity.setConfig("role-1", "Nick", 3);
        unity.openCustomService();
        assertFalse(last("onOpenCustomService").getJSONObject("data").getBoolean("use_jk_css_ui"));
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pushRegistersAndShowsLocalNotifications() throws Exception {
        start();
        unity.initPush();
        unity.setPushListener();
        unity.addPushMessageListener();
        unity.registerPush();
        // The push token is expected as 40 lowercase hex characters.
        assertTrue(last("onRegisterPush").getString("token").matches("[0-9a-f]{40}"));

        unity.addLocalNotification("体力已满");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("体力已满", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("体力已满", last("onLocalNotification").getString("message"));
        unity.clearLocalNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void locationUpdatesReachTheGameUntilStopped() throws Exception {
        start();
        // Fine location is granted before initMap so the GPS request can be registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        unity.initMap();
        // The third positional argument, 2000, becomes the GPS request interval in milliseconds,
        // as the next assertion checks.
        unity.startLocation(0, false, 2000, 0, true, false, false, 0, false, false, false, 0);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(2000, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf(manager).simulateLocation(location);
        SdkTest.idle(100);
        assertEquals(39.9, last("onLocationChanged").getDouble("latitude"), 1e-6);
        assertEquals(1, SdkTest.game("onLocationChanged").size());

        unity.stopLocation();
        shadowOf(manager).simulateLocation(location);
        SdkTest.idle(100);
        // After stopLocation a further simulated fix is not delivered, so the count stays at one.
        assertEquals(1, SdkTest.game("onLocationChanged").size());
    }
}
