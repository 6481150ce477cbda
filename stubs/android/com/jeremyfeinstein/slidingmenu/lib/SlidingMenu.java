// Stand-in for the SlidingMenu library: a FrameLayout that takes over the activity's content
// (attachToActivity) and holds a menu layout behind it (setMenu). showMenu() shows the menu and
// shifts the content right by the behind width; a tap on the shifted content or showContent()
// hides it again. No dragging or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private int behindWidth = -1;
    private boolean menuShowing;
    private View menu;
    private final FrameLayout content;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return menuShowing || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (!menuShowing) {
                    return super.onTouchEvent(ev);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                return true;
            }
        };
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /**
     * Only kept here; the real SlidingMenu fades the menu by this degree while it opens.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        layoutMenu();
    }

    /** Moves the children of the activity's content view into this view and puts this in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            parent.removeViewAt(0);
            content.addView(child, lp);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout behind the content. */
    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(menu, 0);
        layoutMenu();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        layoutMenu();
    }

    public void showContent() {
        menuShowing = false;
        layoutMenu();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return behindWidth > 0 ? behindWidth : getResources().getDisplayMetrics().widthPixels * 3 / 4;
    }

    private void layoutMenu() {
        if (menu != null) {
            LayoutParams lp = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, Gravity.LEFT);
            menu.setLayoutParams(lp);
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
        }
        content.setTranslationX(menuShowing ? menuWidth() : 0);
    }
}
