// Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry): a frame for
// the content whose menu is shown or hidden, with the touch mode BaseActivity saves and restores.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Touch mode in which a swipe does not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    private boolean menuShowing;
    private int touchModeAbove;

    public SlidingMenu(Context context) {
        super(context);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Hides the menu so the content is shown. */
    public void showContent() {
        menuShowing = false;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }
}
