// Stand-in for UniversalVideoView's UniversalMediaController (not served by any registry): a
// placeholder in the layout that hands the controls on to the platform's MediaController; the
// back key on those controls calls the BackListener.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;

public class UniversalMediaController extends FrameLayout {

    /** Told when the user leaves the player with the back key. */
    public interface BackListener {
        void goBack();
    }

    private final MediaController controller;
    private BackListener backListener;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new MediaController(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (backListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    backListener.goBack();
                }
                return super.dispatchKeyEvent(event);
            }
        };
    }

    MediaController getController() {
        return controller;
    }

    public void setTitle(String title) {
        controller.setContentDescription(title);
    }

    /** Hides the controls, as after a video ends. */
    public void reset() {
        controller.hide();
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }
}
