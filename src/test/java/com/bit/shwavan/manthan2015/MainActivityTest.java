/*
 * Drives MainActivity under Robolectric through its menu, its back button and its title bar. The
 * tests check which fragment shows, which screen name the app's analytics tracker holds, and which
 * intents leave the app. startApp, clickMenuItem and find are static and also used by the other
 * test classes. clickMenuItem opens the menu, finds the item by its title, scrolls it onto the
 * screen and checks that it is fully visible before clicking it, then drains the main looper so
 * the click's effects have run.
 */
package com.bit.shwavan.manthan2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** Starts the app at its launcher, with the permissions its manifest asks for. */
    static MainActivity startApp() {
        // Granted before the activity is built, so it has them from its first lifecycle call.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void setUp() {
        activity = startApp();
    }

    /**
     * Opens the menu from the title bar, scrolls the item with that title into view on the
     * screen and clicks it.
     */
    static void clickMenuItem(MainActivity activity, String title) {
        activity.findViewById(R.id.title_bar_left_menu).performClick();
        // Runs the work the menu button posted before the items are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // An item's title is taken from its second child, which must be a TextView.
        View item = find(activity.getResideMenu(), view -> view instanceof ResideMenuItem
                && ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString().equals(title));
        // isShown needs the item and all its ancestors visible, so an item in a closed or hidden
        // menu fails here.
        assertTrue("menu item " + title, item != null && item.isShown());
        // Lets the scrolling menu bring the item into view.
        item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
        Rect onScreen = new Rect();
        assertTrue("menu item " + title + " on the screen",
                item.getGlobalVisibleRect(onScreen) && onScreen.height() == item.getHeight());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view, depth first from the given one, that is wanted. */
    static View find(View view, Predicate<View> wanted) {
        // A view is tested before its children, so a match on a parent hides any match below it.
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private String reportedScreen() {
        // The tracker is made once and returned again after that, so this reads the screen name
        // the app last set on it.
        return ((Manthan) activity.getApplication()).getTracker(Manthan.TrackerName.APP_TRACKER).get("&cd");
    }

    @Test
    public void startShowsHomeAndOpensTheMenuOneSecondLater() {
        assertTrue(shownFragment() instanceof HomeFragment);
        assertEquals(View.GONE, MainActivity.frag_title.getVisibility());
        assertEquals("HOME", reportedScreen());
        assertFalse(activity.getResideMenu().isOpened());
        // Moves the main looper's clock on one second, which runs the delayed work that opens the
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getResideMenu().isOpened());
    }

    @Test
    public void backOpensTheClosedMenuAndLeavesWhenItIsOpen() {
        // With the menu closed, back opens it and keeps the activity; a second back then finishes
        // it.
        activity.onBackPressed();
        assertTrue(activity.getResideMenu().isOpened());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleBarButtonOpensTheMenu() {
        activity.findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(activity.getResideMenu().isOpened());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        // Each row gives a menu title, the simple name of the fragment it shows and the screen
        // name it reports; Home comes last, after the other screens.
        String[][] screens = {{"Technical Events", "TechnicalFragment", "TECHNICAL"},
                {"Cultural Events", "CulturalFragment", "CULTURAL"}, {"Fun Events", "FunFragment", "FUN"},
                {"Flagship events", "FlagshipFragment", "FLAGSHIP"}, {"Developers", "TeamFragment", "TEAM"},
                {"Home", "HomeFragment", "HOME"}};
        for (String[] screen : screens) {
            clickMenuItem(activity, screen[0]);
            assertEquals(screen[1], shownFragment().getClass().getSimpleName());
            assertEquals(screen[2], reportedScreen());
            // Each item click also closes the menu.
            assertFalse(activity.getResideMenu().isOpened());
        }
    }

    @Test
    public void scheduleStartsTheTimeline() {
        clickMenuItem(activity, "Schedule");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), started.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) timeline.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://fest-site.example/do/timeline/", shadowOf(page).getLastLoadedUrl());
        // A failed host lookup is delivered to the page's client, whose error description becomes
        // a toast.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", "http://fest-site.example/do/timeline/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals("TIMELINE", ((Manthan) timeline.getApplication()).getTracker(Manthan.TrackerName.APP_TRACKER).get("&cd"));
    }

    @Test
    public void reachBitSendsTheCollegeLocation() {
        clickMenuItem(activity, "Reach BIT");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("geo:12.95516,77.574132?q=12.95516%2C77.574132(Bangalore%20Institue%20of%20Technology)&z=16",
                sent.getData().toString());
    }

    @Test
    public void developerButtonsOpenTheirPages() {
        clickMenuItem(activity, "Developers");
        activity.findViewById(R.id.gangeweb).performClick();
        // Intents are taken in the order they were started, one per call.
        assertEquals("http://dev-alpha.example/", shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.neelprof).performClick();
        assertEquals("https://www.facebook.com/dev.gamma", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
