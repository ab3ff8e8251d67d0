/*
 * Declares methods to inflate a layout by id, show a layout or view, and restore the view.
 */
package com.belbevik.camera.view.vary;

import android.content.Context;
import android.view.View;

public interface IVaryViewHelper {
    Context getContext();

    View getView();

    View getCurrentLayout();

    void restoreView();

    View inflate(int layoutId);

    void showLayout(int layoutId);

    void showLayout(View view);
}
