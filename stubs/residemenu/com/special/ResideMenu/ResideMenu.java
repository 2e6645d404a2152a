/*
 * Stand-in for the ResideMenu library, which no package registry here serves. Written from
 * MainActivity's calls only: a menu beside the activity's content, which shrinks aside while the
 * menu is open.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout[] menus = new LinearLayout[2];
    private final List<Integer> disabledSwipeDirections = new ArrayList<>();
    private final List<View> ignoredViews = new ArrayList<>();
    private View content;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private float downX;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public ResideMenu(Context context) {
        super(context);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            menus[direction] = new LinearLayout(context);
            menus[direction].setOrientation(LinearLayout.VERTICAL);
            menus[direction].setVisibility(GONE);
            int side = direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT;
            // A menu taller than the screen scrolls.
            ScrollView scroll = new ScrollView(context);
            scroll.addView(menus[direction]);
            addView(scroll, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, side | Gravity.CENTER_VERTICAL));
        }
    }

    /**
     * Takes the activity's whole window content and puts it above the menus, on the window's
     * background so that the menu's own background shows only beside it.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        TypedArray window = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackgroundResource(window.getResourceId(0, 0));
        window.recycle();
        decor.removeView(content);
        addView(content);
        decor.addView(this, 0);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menus[direction].addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirections.add(direction);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    /** Shows the menu of that side and shrinks the content towards the other side. */
    public void openMenu(int direction) {
        menus[direction].setVisibility(VISIBLE);
        menus[1 - direction].setVisibility(GONE);
        content.setPivotX(direction == DIRECTION_LEFT ? getWidth() * 1.5f : getWidth() * -0.5f);
        content.setPivotY(getHeight() / 2f);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        opened = true;
        if (menuListener != null)
            menuListener.openMenu();
    }

    public void closeMenu() {
        menus[DIRECTION_LEFT].setVisibility(GONE);
        menus[DIRECTION_RIGHT].setVisibility(GONE);
        content.setScaleX(1f);
        content.setScaleY(1f);
        opened = false;
        if (menuListener != null)
            menuListener.closeMenu();
    }

    /** A horizontal swipe opens the menu on the side it starts from, unless that side is disabled. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !opened) {
            float dx = ev.getX() - downX;
            int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4
                    && !disabledSwipeDirections.contains(direction))
                openMenu(direction);
        }
        return super.dispatchTouchEvent(ev);
    }
}
