/*
 * Runs MainActivity under Robolectric and sends its plain-HTTP requests to a local event API
 * server through the JVM proxy properties. AsyncTask work goes to a paused executor, so each test
 * decides when a fetch runs. startTap opens a screen from the menu and clicks the row whose
 * adapter item equals the event id. tapEvent then runs the queued work, drains the main looper and
 * returns the latest dialog. shown flattens the dialog's title and its visible sections into one
 * pipe-joined string, so a single assertion checks both the text and which sections are hidden.
 */
package com.bit.shwavan.manthan2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import eventapi.EventApiServer;

/** Tapping an event fetches its details from the event API stand-in and shows them in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {
    /**
     * The sections shown() appends, in this order; the expected strings in the tests follow the
     * same order.
     */
    private static final int[] FIELDS = {R.id.time, R.id.venue, R.id.descdisp, R.id.rulestitle, R.id.rulesdisp,
            R.id.coname, R.id.team, R.id.prizetitle, R.id.prize_w, R.id.prize_r, R.id.feetitle};
    /**
     * Shared by every test in the class; started once before them and stopped once after.
     */
    private static HttpServer server;
    /**
     * Keeps AsyncTask work queued until runAll, so a test can act between the tap and the end of
     * the fetch; each test instance gets its own.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the server take a free port, which setUp reads back for the proxy port.
        server = EventApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // With these set, plain-HTTP requests from this JVM go to the local server whatever host
        // their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Set before the app starts, so any AsyncTask the activity runs lands in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = MainActivityTest.startApp();
    }

    @After
    public void clearProxy() {
        // Cleared after each test so the proxy does not reach other test classes run in the same
        // JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens the screen from the menu and taps the event's row; the fetch waits to be run. */
    private void startTap(String menuItem, String eventId) {
        MainActivityTest.clickMenuItem(activity, menuItem);
        // The first ListView, depth first, whose adapter holds the id; on screens with one list
        // per club this is that club's list.
        ListView list = (ListView) MainActivityTest.find(activity.getWindow().getDecorView(), view -> holds(view, eventId));
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter items are compared as event id strings, as holds does; with no match
            // nothing is clicked, so no fetch starts and no dialog opens.
            if (adapter.getItem(i).equals(eventId))
                list.performItemClick(adapter.getView(i, null, list), i, i);
        }
    }

    /** Opens the screen from the menu, taps the event's row and lets the fetch end. */
    private Dialog tapEvent(String menuItem, String eventId) {
        startTap(menuItem, eventId);
        // The fetch runs on the test thread here; its result is then delivered on the main looper,
        // so the idle is what lets the dialog open.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if no dialog has been shown, as when there is no network.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean holds(View view, String eventId) {
        // A view that is not a list gets a null adapter, which stops the loop at once and rejects
        // the view.
        Adapter adapter = view instanceof ListView ? ((ListView) view).getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (eventId.equals(adapter.getItem(i)))
                return true;
        }
        return false;
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the dialog has no view with that id or it is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog's title and each of its sections that shows, in order. */
    private static String shown(Dialog dialog) {
        // The title view belongs to the dialog library, not to the app's own layout.
        StringBuilder shown = new StringBuilder(text(dialog, com.gitonway.lee.niftymodaldialogeffects.lib.R.id.alertTitle));
        for (int id : FIELDS) {
            // GONE and INVISIBLE sections are both skipped, so a hidden section drops out of the
            // string with its separator.
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE)
                shown.append('|').append(text(dialog, id));
        }
        return shown.toString();
    }

    @Test
    public void technicalEventShowsItsDetails() {
        Dialog dialog = tapEvent("Technical Events", "101");
        assertTrue(dialog.isShowing());
        // Title, then time, venue, description, rules title and body, coordinator, team, prize
        // title, winner, runner and fee, matching FIELDS.
        assertEquals("Robo Race|Date: 10 April\nStart Time: 10:00 AM|Venue : Main Ground"
                + "|Race your robot through an obstacle track against the clock."
                + "|Rules|1. Bot must fit in a 30 cm cube\n2. Wired or wireless control\n"
                + "|Coordinator:\nAsha Rao\n9800000101|Team: \n4 Members"
                + "|Prizes|Winner : \u20B9 5000|Runner : \u20B9 3000|Registration Fee : \u20B9200", shown(dialog));
    }

    @Test
    public void culturalEventShowsItsDetails() {
        assertEquals("Unplugged|Date: 10 April\nStart Time: 4:00 PM|Venue : Seminar Hall"
                + "|Acoustic performances by bands.|Rules|1. Acoustic instruments only\n2. Ten minutes per band\n"
                + "|Coordinator:\nArjun Menon\n9800000202|Team: \n5 Members"
                + "|Prizes|Winner : \u20B9 6000|Runner : \u20B9 3000|Registration Fee : \u20B9300",
                shown(tapEvent("Cultural Events", "202")));
    }

    @Test
    public void funEventShowsItsDetails() {
        assertEquals("General Quiz|Day: 10 April\nStart Time: 2:30 PM|Venue : Auditorium"
                + "|Quiz on everything under the sun.|Rules|1. Teams of two\n2. Written prelims first\n"
                + "|Cordinator:\nRahul Kamath\n9800000303|Team: \n2 Members"
                + "|Prizes|Winner : \u20B9 3000|Runner : \u20B9 1500|Registration Fee : \u20B9100",
                shown(tapEvent("Fun Events", "303")));
    }

    @Test
    public void flagshipEventFourteenShowsItsTwoDayDateAndOthersTheirDay() {
        // Event 14 shows two days in its date line.
        assertEquals("Battle of Bands|Date: 10 & 11 April\nStart Time: 5:00 PM|Venue : Main Stage"
                + "|Rock bands from colleges across the state compete over two evenings."
                + "|Rules|1. Original songs score more\n2. Twenty minutes per band\n"
                + "|Coordinator:\nKarthik Rao\n9800000014|Team: \n6 Members"
                + "|Prizes|Winner : \u20B9 25000|Runner : \u20B9 15000|Registration Fee : \u20B91000",
                shown(tapEvent("Flagship events", "14")));
        // Event 15, another flagship event, shows a single day.
        assertEquals("Date: 11 April\nStart Time:6:00 PM", text(tapEvent("Flagship events", "15"), R.id.time));
    }

    @Test
    public void aSingleRuleHidesTheRules() {
        // Code Sprint has one rule, and both the rules title and the rules body are missing from
        // the string.
        assertEquals("Code Sprint|Date: 11 April\nStart Time: 9:30 AM|Venue : CS Lab 1"
                + "|Solve algorithmic problems in any language.|Coordinator:\nMeera Iyer\n9800000103|Team: \n1 Members"
                + "|Prizes|Winner : \u20B9 3000|Runner : \u20B9 1500|Registration Fee : \u20B9100",
                shown(tapEvent("Technical Events", "103")));
    }

    @Test
    public void aPrizeOfZeroHidesThePrizes() {
        // The prize title, winner and runner sections are missing, leaving the fee right after the
        // team.
        assertEquals("Mobile Gaming|Day: 11 April\nStart Time: 10:00 AM|Venue : Seminar Hall 2"
                + "|Mobile game tournament for fun, no cash prizes.|Rules|1. Own phone and data\n2. Knockout format\n"
                + "|Cordinator:\nPooja Hegde\n9800000302|Team: \n4 Members|Registration Fee : \u20B950",
                shown(tapEvent("Fun Events", "302")));
    }

    @Test
    public void aTeamSizeOfZeroHidesTheTeam() {
        // No team section: the coordinator is followed directly by the prizes.
        assertEquals("Solo Singing|Date: 10 April\nStart Time: 11:00 AM|Venue : Open Air Theatre"
                + "|Sing a song of your choice, any language.|Rules|1. Five minutes per singer\n2. Karaoke tracks allowed\n"
                + "|Coordinator:\nDivya Nair\n9800000201"
                + "|Prizes|Winner : \u20B9 4000|Runner : \u20B9 2000|Registration Fee : \u20B9100",
                shown(tapEvent("Cultural Events", "201")));
    }

    @Test
    public void anEventLoadedAfterItsScreenIsGoneOpensNoDialog() {
        // One event from each of the four event screens, each run through the same sequence.
        String[][] events = {{"Technical Events", "101"}, {"Cultural Events", "202"}, {"Fun Events", "303"},
                {"Flagship events", "14"}};
        for (String[] event : events) {
            startTap(event[0], event[1]);
            // Whatever dialog is latest before the fetch has run, possibly null.
            Dialog loading = ShadowDialog.getLatestDialog();
            // The screen is destroyed while the fetch is still queued, so its result arrives
            // afterwards.
            activity.recreate();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // No dialog newer than the one taken before the fetch, so the late result showed
            // nothing.
            assertSame(loading, ShadowDialog.getLatestDialog());
            // The recreated instance is not kept, so a fresh app is started for the next event.
            activity = MainActivityTest.startApp();
        }
    }

    @Test
    public void withNoNetworkAToastShowsAndNothingIsFetched() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionStatus reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No dialog was shown at all.
        assertNull(tapEvent("Technical Events", "101"));
        assertEquals("No Internet Connection. Can't load event!", ShadowToast.getTextOfLatestToast());
        // The tap queued no background work, so no fetch was started.
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void anEventTheServerDoesNotHoldStillOpensTheDialog() {
        // Adds an event the shipped lists lack. commit writes synchronously, so the entry exists
        // before the screen reads it.
        activity.getSharedPreferences("manthan_technical", Context.MODE_PRIVATE).edit().putString("199", "Robo Soccer").commit();
        // Links the new event to club 1 so it is listed in a technical section.
        activity.getSharedPreferences("manthan_techclubslink", Context.MODE_PRIVATE).edit().putInt("199", 1).commit();
        Dialog dialog = tapEvent("Technical Events", "199");
        assertTrue(dialog.isShowing());
        // The server answers 404 for this id, and the dialog still opens, with the word null after
        // the fee label.
        assertEquals("Registration Fee : \u20B9null", text(dialog, R.id.feetitle));
    }

    @Test
    public void registerOpensTheEventsRegistrationPageAndCloseDismisses() {
        Dialog dialog = tapEvent("Cultural Events", "203");
        // button1 is the dialog's register button.
        dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("203", register.getStringExtra("eid"));
        assertEquals("Group Dance", register.getStringExtra("ename"));
        // Builds the registration screen from the captured intent, since Robolectric only records
        // started activities.
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // The WebView is the only view set as content, so it is the first child of the content
        // frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://fest-site.example/do/register/?eid=203", shadowOf(web).getLastLoadedUrl());
        assertEquals("Group Dance", page.getTitle().toString());
        // button2 closes the dialog.
        dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
    }
}
