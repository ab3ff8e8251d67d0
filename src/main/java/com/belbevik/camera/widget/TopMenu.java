/*
 * A full-width popup menu shown at the bottom of a parent view. Besides styled buttons, it can
 * host the R.layout.task_wait row, which carries a red-point badge. The constructor inflates the
 * container and that row up front, sets a translucent background and outside touchability, and
 * makes touches on the container or the root dismiss the menu. Buttons are added through chained
 * addButton calls, addView appends the prepared row, and setPointVisible toggles the badge. Clicks
 * on a button or the row run the caller's listener, then close the menu.
 */
package com.belbevik.camera.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belbevik.camera.R;

public class TopMenu extends PopupWindow {

    private Context mContext;
    private View mParent;
    private LinearLayout mLayoutContainer;
    /**
     * Only addButton advances this count, so a button added after the row still gets zero margin
     * if it is the first button.
     */
    private int buttonIndex = 0;
    private ImageView imgRedPoint;
    private View mExamineView;

    public TopMenu(Context context, View parent) {
        super(context);
        this.mContext = context;
        this.mParent = parent;

        View contentView = LayoutInflater.from(context).inflate(R.layout.top_menu_container, null);
        mLayoutContainer = (LinearLayout) contentView.findViewById(R.id.layout_container);
        // Inflated once here, so addView always adds this same instance. A second addView call
        // adds a view that already has a parent, and the container throws IllegalStateException.
        mExamineView = LayoutInflater.from(mContext).inflate(R.layout.task_wait, null);
        imgRedPoint = (ImageView) mExamineView.findViewById(R.id.img_red_point);

        setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Outside touches also dismiss the popup, on top of the root touch listener below.
        setOutsideTouchable(true);

        // A touch on the container's empty area closes the menu too. Buttons and the row are
        // clickable and consume their own touches, so they still receive their clicks.
        mLayoutContainer.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		dismiss();
        		return true;
        	}
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }

    public TopMenu addButton(int textId, View.OnClickListener listener) {
        return addButton(mContext.getString(textId), listener, ButtonStyle.NORMAL);
    }

    public TopMenu addButton(String text, View.OnClickListener listener) {
        return addButton(text, listener, ButtonStyle.NORMAL);
    }

    public TopMenu addButton(int textId, View.OnClickListener listener, ButtonStyle buttonStyle) {
        return addButton(mContext.getString(textId), listener, buttonStyle);
    }

    /**
     * The row's click passes the row itself to the listener, and the menu closes even when the
     * listener is null.
     */
    public TopMenu addView(final View.OnClickListener listener) {
        mExamineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(mExamineView);
                }
                dismiss();
            }
        });
        // The row uses the same height as a button and always takes a top margin of space,
        // whatever its position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.bottom_menu_btn_height));
        int space = (int)mContext.getResources().getDimension(R.dimen.bottom_menu_space);
        params.setMargins(0, space, 0, 0);
        mLayoutContainer.addView(mExamineView, params);
        return this;
    }
    /**
     * Hides the badge for a zero or negative count and shows it for any positive one. It works
     * before or after addView, because the row exists from construction.
     */
    public void setPointVisible(int num) {
        if (num <= 0) {
            imgRedPoint.setVisibility(View.GONE);
        } else {
            imgRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public TopMenu addButton(String text, final View.OnClickListener listener, ButtonStyle buttonStyle) {
        int defStyle;
        switch (buttonStyle) {
            case RED:
                defStyle = R.attr.bottom_menu_style_red;
                break;
            // ORANGE has its own theme attribute but is left out of the extra-gap test below, so
            // after the first button it gets the plain space.
            case ORANGE:
                defStyle=R.attr.bottom_menu_style_orange;
                break;
            case GRAY:
                defStyle = R.attr.bottom_menu_style_gray;
                break;
            case NORMAL:
            default:
                defStyle = R.attr.bottom_menu_style_normal;
                break;
        }
        final Button button = new Button(mContext, null, defStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(button);
                }
                dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.bottom_menu_btn_height));
        int space = (int)mContext.getResources().getDimension(R.dimen.bottom_menu_space);
        // For example, adding NORMAL, RED, then ORANGE gives top margins of 0, space plus 20, and
        // space.
        if (buttonIndex++ == 0) {
            params.setMargins(0, 0, 0, 0);
        }
        else if (buttonStyle == ButtonStyle.GRAY || buttonStyle == ButtonStyle.RED) {
            params.setMargins(0, space + 20, 0, 0);
        } else {
            params.setMargins(0, space, 0, 0);
        }
        mLayoutContainer.addView(button, params);
        return this;
    }

    /**
     * Anchors the popup at the bottom of the window that contains mParent, with no offset.
     */
    public void show() {
        this.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public enum ButtonStyle {
        NORMAL, RED, GRAY,ORANGE
    }
}
