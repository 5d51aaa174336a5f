/*
 * Runs the app under Robolectric against an in-process HTTP server on a free localhost port, which
 * the mc.api.server property points to. Each test sets the server's reply, and the server records
 * the query string of each request. launch() starts whichever activity the manifest names as
 * launcher, then runs the main looper until the list fragment stops loading. The helpers then read
 * back rows, typefaces, dialogs and started activities. The tests cover page order, locale
 * mapping, member fields reaching the drawer, refusals, failing replies, paging with reload
 * merging, taps and an unreachable server.
 */
package com.synetia.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.synetia.getmale.GMApplication;
import com.synetia.mc.API.MCAPICallback;
import com.synetia.mc.MP.ConversationListFragment;
import com.synetia.mc.core.UserStatus;
import com.synetia.mc.model.MCPrivateMessage.MCPrivateMessageStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it before
     * each launch or click.
     */
    private volatile String reply;
    /**
     * Index i holds the test's i-th request, so queries.get(1) is the first load-more.
     */
    private final List<String> queries = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The interface's /conversations path added to a base ending in /api gives this path.
        server.createContext("/api/conversations", exchange -> {
            synchronized (queries) { queries.add(exchange.getRequestURI().getQuery()); }
            // The reply is read when the request arrives, so whatever the test last set answers
            // that request.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before any launch so that the Endpoint, which reads the property per request,
        // reaches this server; stopServer clears it again.
        System.setProperty("mc.api.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("mc.api.server");
    }

    /** Opens the manifest's launcher activity and waits, bounded, until its first page has come or failed. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolved from the manifest rather than named, so the tests follow whichever activity the
        // app starts with.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle(list(activity));
        return activity;
    }

    static ConversationListFragment list(Activity activity) {
        return (ConversationListFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void settle(ConversationListFragment list) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, roughly 5 seconds; on timeout it returns silently and
        // the assertions that follow fail.
        for (int i = 0; i < 500; i++) {
            // Runs the queued main-thread tasks, so the reply, once posted, is handled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (!list.isLoadingMoreMessages) return;
            Thread.sleep(10);
        }
    }

    /** The rows as the list shows them: name and last message, then the load-more row. */
    static List<String> rows(ConversationListFragment list) {
        ListView view = list.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            TextView text1 = row.findViewById(android.R.id.text1);
            TextView text2 = row.findViewById(android.R.id.text2);
            // The load-more row is simple_list_item_1, which has no text2, so only its text is
            // kept, such as "Load more".
            rows.add(text1.getText() + (text2 == null ? "" : ": " + text2.getText()));
        }
        return rows;
    }

    private static String page(int newest, int oldest) {
        StringBuilder json = new StringBuilder("{response:'member',conversations:[");
        // page(100, 51) gives 50 conversations, c100 down to c51; lu is num % 2, so odd nums come
        // as 1 and even as 0.
        for (int num = newest; num >= oldest; num--)
            json.append("{cv:'c").append(num).append("',num:'").append(num).append("',nb:'1',from:'P").append(num)
                    .append("',content:'m").append(num).append("',lu:").append(num % 2).append(",fromissender:true},");
        return json.append("]}").toString();
    }

    @Test
    public void startListsTheFirstPageNewestFirst() throws Exception {
        // Sent out of order (num 5, then 9); the list is expected to put Bob first and, with only
        // two conversations, to end with "No more conversations".
        reply = "{response:'member',conversations:[{cv:'a',num:'5',from:'Ann',content:'hi',lu:0,fromissender:true},"
                + "{cv:'b',num:'9',from:'Bob',content:'yo',lu:1,fromissender:false}]}";
        Activity activity = launch();
        assertTrue(activity.getApplication() instanceof GMApplication);
        // The first request asks for 50 before 0; the locale follows and is checked in its own
        // test.
        assertTrue(queries.get(0).startsWith("limit=50&before=0&"));
        ConversationListFragment list = list(activity);
        assertEquals(Arrays.asList("Bob: yo", "Ann: hi", "No more conversations"), rows(list));
        ListView view = list.getListView();
        // Bob came with lu 1 and shows normal, which leaves the typeface null; Ann, with lu 0, is
        // bold.
        assertNull(((TextView) view.getAdapter().getView(0, null, view).findViewById(android.R.id.text1)).getTypeface());
        assertEquals(Typeface.BOLD, ((TextView) view.getAdapter().getView(1, null, view).findViewById(android.R.id.text1)).getTypeface().getStyle());
    }

    @Test
    public void requestsCarryTheLocaleOfTheDeviceLanguage() throws Exception {
        reply = "{response:'visitor',conversations:[]}";
        // Each device language paired with the locale its requests must carry: Portuguese of
        // Portugal is expected as pt_BR and Italian as en_US.
        Locale[] languages = {Locale.FRANCE, new Locale("pt", "PT"), Locale.ITALY};
        String[] requestLocales = {"fr_FR", "pt_BR", "en_US"};
        for (int i = 0; i < languages.length; i++) {
            Locale.setDefault(languages[i]);
            launch();
            // Each launch makes exactly one request, so queries.get(i) belongs to the i-th
            // language.
            assertTrue(queries.get(i), queries.get(i).endsWith("&locale=" + requestLocales[i]));
        }
    }

    @Test
    public void memberReplyUpdatesTheUserAndTheDrawer() throws Exception {
        // c is country id 33, expected to give "FR"; nm, nv and nf are the message, visit and
        // flash counts shown in the drawer.
        reply = "{response:'member',f:'Alex',c:33,nm:2,nv:1,nf:3,conversations:[]}";
        Activity activity = launch();
        assertEquals("Alex", UserStatus.sharedUser().username);
        assertEquals("FR", UserStatus.sharedUser().countryCode);
        assertEquals("Alex", ((TextView) activity.findViewById(R.id.drawer_header)).getText().toString());
        assertEquals("2 new messages, 1 visits, 3 flashes", ((TextView) activity.findViewById(R.id.drawer_alerts)).getText().toString());

        List<String> calls = new ArrayList<>();
        // Records the order in which the callback's two hooks run.
        MCAPICallback callback = new MCAPICallback(activity) {
            public void MCsuccess(Map<String, Object> result) { calls.add("success"); }
            public void MCalertNumberUpdated() { calls.add("alerts"); }
        };
        // The full member reply is expected to give success then alerts; a reply carrying only nm
        // is expected to give success alone. The Response argument is null.
        callback.success(new Gson().fromJson(reply, Map.class), null);
        callback.success(new Gson().fromJson("{response:'member',nm:4}", Map.class), null);
        assertEquals(Arrays.asList("success", "alerts", "success"), calls);
    }

    @Test
    public void refusalsSendToLoginOrForgetTheUser() throws Exception {
        // With no account used on the device, needlogin is expected to forget the user, finish,
        // start WelcomeActivity and show "Not authorized" in the load-more row.
        reply = "{response:'needlogin'}";
        UserStatus.sharedUser().username = "Alex";
        Activity activity = launch();
        assertNull(UserStatus.sharedUser().username);
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Not authorized", rows(list(activity)).get(0));

        // From here the device counts as having used an account, so the next refusal leads to
        // LoginActivity instead.
        activity.getSharedPreferences("UserStatus", Context.MODE_PRIVATE).edit().putBoolean("hasUsedAnAccount", true).commit();
        reply = "{response:'suspended'}";
        activity = launch();
        assertFalse(activity.isFinishing());
        // A suspended member first sees a dialog; the activity finishes only after OK is clicked
        // and the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Deleted forgets the user but keeps the activity open and starts nothing.
        reply = "{response:'deleted'}";
        UserStatus.sharedUser().username = "Alex";
        activity = launch();
        assertNull(UserStatus.sharedUser().username);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownOrEmptyRepliesFail() throws Exception {
        // An unknown response word and a JSON null body both end in the server-error text.
        for (String failing : new String[] {"{response:'gone'}", "null"}) {
            reply = failing;
            assertEquals("Server error, try again later", rows(list(launch())).get(0));
        }
    }

    @Test
    public void pagesGoBackInTimeAndReloadDuplicatesNothing() throws Exception {
        // 50 conversations fill the limit, so row 50 is the load-more row and reads "Load more".
        reply = page(100, 51);
        Activity activity = launch();
        ConversationListFragment list = list(activity);
        assertEquals("Load more", rows(list).get(50));

        reply = page(50, 48);
        // Clicking position 50, the load-more row, asks for the page before the oldest num shown,
        // 51.
        list.getListView().performItemClick(null, 50, 50);
        settle(list);
        assertTrue(queries.get(1).startsWith("limit=50&before=51&"));
        // 50 + 3 = 53 conversations, so row 53 is the load-more row; the three-item page marks the
        // end.
        assertEquals("No more conversations", rows(list).get(53));

        reply = page(101, 52);
        // The broadcast reloads from before=0, and the reply overlaps the 52 to 100 already shown.
        activity.sendBroadcast(new Intent(ConversationListFragment.NEW_MESSAGE_BROADCAST_FILTER));
        settle(list);
        assertTrue(queries.get(2).startsWith("limit=50&before=0&"));
        List<String> rows = rows(list);
        // 101 is new, 52 to 100 are replaced in place and 51 to 48 stay: 54 conversations plus the
        // load-more row.
        assertEquals(55, rows.size());
        assertEquals("P101: m101", rows.get(0));
        assertEquals("P48: m48", rows.get(53));
    }

    @Test
    public void tapOpensTheConversationAndAnUnreachableServerSaysSo() throws Exception {
        reply = page(7, 7);
        ConversationListFragment list = list(launch());
        // A tap on conversation row 0 goes to MainActivity, which shows the name and the last
        // message in a dialog.
        list.getListView().performItemClick(null, 0, 0);
        assertEquals(MCPrivateMessageStatus.Read, list.inbox.conversationAtIndex(0).lastMessage().wasRead);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("P7", shadowOf(dialog).getTitle().toString());
        assertEquals("m7", shadowOf(dialog).getMessage().toString());

        // A stopped server refuses the connection, a NETWORK error that shows "Check your
        // connection".
        server.stop(0);
        assertEquals("Check your connection", rows(list(launch())).get(0));
    }
}
