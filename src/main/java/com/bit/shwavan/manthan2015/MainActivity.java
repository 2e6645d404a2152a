/*
 * Hosts the app's screens in one fragment container and switches between them through a left-side
 * sliding menu. onCreate binds the shared title view, builds the menu, shows the home screen on a
 * first start, and opens the menu after one second. Menu clicks replace the fragment, open a
 * timeline activity or launch a map app, and every click then closes the menu. The title view is
 * kept in a static field so fragments can set or hide it without a reference to this activity.
 * Every touch event goes through the menu first.
 */
package com.bit.shwavan.manthan2015;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.HashMap;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    private MainActivity mContext;
    private ResideMenu resideMenu;
    private ResideMenuItem itemCultural;
    private ResideMenuItem itemTech;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemTeam;
    private ResideMenuItem itemSchedule;
    private ResideMenuItem itemFun;
    private ResideMenuItem itemReach;
    private ResideMenuItem itemFlagship;
    /**
     * Static, so fragments can reach it without an activity reference; it points at the view of
     * the most recently created MainActivity and is null until onCreate runs.
     */
    static TextView frag_title;


    HashMap<Integer, String> technical = new HashMap<>();
    HashMap<Integer, String> cultural = new HashMap<>();
    HashMap<Integer, String> others = new HashMap<>();


    public static void setFragTitle(String x) {
        frag_title.setText(x);
    }

    /**
     * size goes to setTextSize(float), which reads it in scaled pixels.
     */
    public static void setFragTitle(String x, int size) {
        frag_title.setText(x);
        frag_title.setTextSize(size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        Typeface head = Typeface.createFromAsset(getAssets(), "font/CASTELAR.TTF");

        frag_title = (TextView) findViewById(R.id.frag_title);
        frag_title.setTypeface(head);

        // Must run before any fragment is added, because changeFragment calls
        // resideMenu.clearIgnoredViewList.
        setUpMenu();
        // On recreation, such as a rotation, the fragment manager restores the previous screen, so
        // the home screen is added only on a first start.
        if (savedInstanceState == null)
            changeFragment(new HomeFragment());

        // After 1000 ms the menu slides open; the Handler posts to the main thread this activity
        // was created on.
        int SPLASH_TIME_OUT = 1000;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        }, SPLASH_TIME_OUT);


    }

    @Override
    public void onBackPressed() {
        // The first back press opens the menu; a press with the menu already open goes on to the
        // default behaviour, which finishes the activity because no fragments are on the back
        // stack.
        if (!resideMenu.isOpened())
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);

        else
            super.onBackPressed();
    }

    private void setUpMenu() {


        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.color);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.5f);

        itemTech = new ResideMenuItem(this, R.drawable.ic_technical, "Technical Events");
        itemFlagship = new ResideMenuItem(this, R.drawable.ic_flagship, "Flagship events");
        itemCultural = new ResideMenuItem(this, R.drawable.ic_cultural, "Cultural Events");
        itemTeam = new ResideMenuItem(this, R.drawable.ic_team, "Developers");
        itemFun = new ResideMenuItem(this, R.drawable.ic_fun, "Fun Events");
        itemReach = new ResideMenuItem(this, R.drawable.ic_location, "Reach BIT");
        itemHome = new ResideMenuItem(this, R.drawable.ic_home, "Home");
        // Schedule reuses the home icon.
        itemSchedule = new ResideMenuItem(this, R.drawable.ic_home, "Schedule");


        // Every item reports to this activity's onClick, which tells them apart by reference.
        itemFlagship.setOnClickListener(this);
        itemFun.setOnClickListener(this);
        itemCultural.setOnClickListener(this);
        itemTech.setOnClickListener(this);
        itemTeam.setOnClickListener(this);
        itemReach.setOnClickListener(this);
        itemHome.setOnClickListener(this);
        itemSchedule.setOnClickListener(this);

        // Items are added in the order they appear in the menu, Home first.
        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemFlagship, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemFun, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemTech, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCultural, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSchedule, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemReach, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemTeam, ResideMenu.DIRECTION_LEFT);
        // Right-side swipes are disabled, since only the left menu has items.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returns the menu's result, so all touch handling depends on the menu passing events on
        // to the content.
        return resideMenu.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View view) {

        // Compares references, so only these item objects match; each click creates a new
        // fragment, discarding the previous screen's state.
        if (view == itemTech) {
            changeFragment(new TechnicalFragment());
        } else if (view == itemCultural) {
            changeFragment(new CulturalFragment());
        } else if (view == itemTeam) {
            changeFragment(new TeamFragment());
        } else if (view == itemFun) {
            changeFragment(new FunFragment());
        } else if (view == itemFlagship) {
            changeFragment(new FlagshipFragment());
        } else if (view == itemHome) {
            changeFragment(new HomeFragment());
        } else if (view == itemSchedule) {
            // Schedule opens a separate activity instead of replacing the fragment.
            Intent intent = new Intent(MainActivity.this, TimelineActivity.class);
            startActivity(intent);
        } else if (view == itemReach) {
            double lat = 12.95516;
            double lng = 77.574132;
            String label = "Bangalore Institue of Technology";
            // The result has the form geo:lat,lng?q=encoded(lat,lng(label))&z=16; Uri.encode
            // escapes the comma and the spaces, while parentheses are left as they are.
            String uriBegin = "geo:" + lat + "," + lng;
            String query = lat + "," + lng + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device handles geo: URIs.
                Toast.makeText(this, "No app can show the map", Toast.LENGTH_SHORT).show();
            }

        }
        // Runs after every branch, including the map intent and its failure toast.
        resideMenu.closeMenu();


    }

    /**
     * Both callbacks do nothing when the menu opens or closes.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {

        }
    };


    private void changeFragment(Fragment targetFragment) {
        // Clears the views the menu was told to ignore, so a new screen does not inherit the old
        // screen's list.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }
}
