/*
 * Checks the clubs and events each of the four event screens lists from the lists the app ships
 * with, comparing sets so that row order does not matter. sections opens a screen, walks its root
 * for expandable sections, keys each by club id and name, and collects its rows as "id name"
 * strings. expected builds the same shape from flat triples for comparison. The flagship screen
 * has a single list, so its test reads that list directly and also checks each row's background
 * colour.
 */
package com.bit.shwavan.manthan2015;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The event lists shipped with the app, as the four event screens show them. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row of the list, as "id name". */
    private static TreeSet<String> rows(ListView list) {
        // A sorted set makes the comparison independent of row order, and duplicate rows collapse
        // into one.
        TreeSet<String> rows = new TreeSet<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is built for each position, so rows that would be off screen are read
            // too.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.event_id) + " " + text(row, R.id.event_name));
        }
        return rows;
    }

    /** Each section of the screen that the menu item opens, as "club key club name" to its rows. */
    private static Map<String, TreeSet<String>> sections(String menuItem) {
        MainActivity activity = MainActivityTest.startApp();
        MainActivityTest.clickMenuItem(activity, menuItem);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
        // Map equality compares entries, so this TreeMap equals the HashMap that expected builds.
        Map<String, TreeSet<String>> sections = new TreeMap<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only expandable sections count; other children of the root are skipped.
            if (root.getChildAt(i) instanceof ExpandableLayout) {
                View section = root.getChildAt(i);
                sections.put(text(section, R.id.cid) + " " + text(section, R.id.header_text),
                        rows((ListView) section.findViewById(R.id.events)));
            }
        }
        return sections;
    }

    private static Map<String, TreeSet<String>> expected(String... clubsAndEvents) {
        Map<String, TreeSet<String>> expected = new HashMap<>();
        // Arguments come in threes, a club and then two of its events, so ("1 Robotics Club", "101
        // Robo Race", "102 Line Follower") gives one entry; a count not divisible by three throws.
        for (int i = 0; i < clubsAndEvents.length; i += 3)
            expected.put(clubsAndEvents[i], new TreeSet<>(Arrays.asList(clubsAndEvents[i + 1], clubsAndEvents[i + 2])));
        return expected;
    }

    @Test
    public void technicalScreenListsEachClubWithItsEvents() {
        assertEquals(expected("1 Robotics Club", "101 Robo Race", "102 Line Follower",
                "2 Coding Club", "103 Code Sprint", "104 Bug Hunt"), sections("Technical Events"));
    }

    @Test
    public void culturalScreenListsEachClubWithItsEvents() {
        assertEquals(expected("3 Music Club", "201 Solo Singing", "202 Unplugged",
                "4 Dance Club", "203 Group Dance", "204 Street Dance"), sections("Cultural Events"));
    }

    @Test
    public void funScreenListsEachClubWithItsEvents() {
        assertEquals(expected("5 Gaming Club", "301 LAN Gaming", "302 Mobile Gaming",
                "6 Quiz Club", "303 General Quiz", "304 Tech Quiz"), sections("Fun Events"));
    }

    @Test
    public void flagshipScreenListsItsEventsInColoursInTurn() {
        MainActivity activity = MainActivityTest.startApp();
        MainActivityTest.clickMenuItem(activity, "Flagship events");
        ListView list = (ListView) activity.findViewById(R.id.events);
        assertEquals(new TreeSet<>(Arrays.asList("14 Battle of Bands", "15 Fashion Show", "16 Pro Night",
                "17 Hackathon", "18 Robo Wars")), rows(list));
        // Rows cycle through these four colours in order.
        int[] colours = {R.color.nliveo_blue_colorPrimaryDark, R.color.nliveo_green_colorPrimaryDark,
                R.color.nliveo_red_colorPrimaryDark, R.color.nliveo_orange_colorPrimaryDark};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row i takes colour i mod 4, so the fifth row, at index 4, takes the first colour
            // again.
            assertEquals(activity.getResources().getColor(colours[i % 4]),
                    ((ColorDrawable) row.getBackground()).getColor());
        }
    }
}
