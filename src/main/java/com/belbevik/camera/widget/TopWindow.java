/*
 * A full-screen popup with a faint tinted background that holds plain text buttons separated by
 * thin lines in a narrow container. The constructor sets the container's width to a quarter of
 * Global.gScreenWidth, with a 20-pixel right margin and the shape_dialog_10 background, and makes
 * any touch on the container or the root dismiss the popup. Each addButton call appends a button
 * and then a divider. removeLastChild removes whichever child was added last, which after an
 * addButton is its divider. show anchors the popup at the bottom of the parent's window.
 */
package com.belbevik.camera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

public class TopWindow extends PopupWindow {

    private Context mContext;
    private View mParent;
    private LinearLayout mLayoutContainer;

    public TopWindow(Context context, View parent) {
        super(context);
        this.mContext = context;
        this.mParent = parent;

        View contentView = LayoutInflater.from(context).inflate(R.layout.top_window, null);
        mLayoutContainer = (LinearLayout) contentView.findViewById(R.id.layout_container);

        setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Filling the whole window spreads the tint across the screen, so any touch away from the
        // buttons lands on the root and dismisses.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x20000000);
        this.setBackgroundDrawable(dw);
        setOutsideTouchable(true);

        // Buttons are clickable and consume their own touches, so only the container's gaps reach
        // this listener.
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

        // Replaces the layout parameters the container had from the layout file. For example, a
        // gScreenWidth of 1080 gives a width of 270 pixels, and a value of 0 gives a container
        // with no width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.gScreenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
        mLayoutContainer.setLayoutParams(params);
        mLayoutContainer.setBackgroundResource(R.drawable.shape_dialog_10);
    }

    public TopWindow addButton(int textId, View.OnClickListener listener) {
        return addButton(mContext.getString(textId), listener, ButtonStyle.NORMAL);
    }

    public TopWindow addButton(String text, View.OnClickListener listener) {
        return addButton(text, listener, ButtonStyle.NORMAL);
    }

    public TopWindow addButton(int textId, View.OnClickListener listener, ButtonStyle buttonStyle) {
        return addButton(mContext.getString(textId), listener, buttonStyle);
    }

    public TopWindow addButton(String text, final View.OnClickListener listener, ButtonStyle buttonStyle) {
        // Every non-null style goes to the default branch, so the style does not change the
        // button; a null style throws NullPointerException at the switch.
        switch (buttonStyle) {
            default:
                final Button button = new Button(mContext);
                button.setText(text);
                // The size is in scaled pixels, while the padding below is in raw pixels.
                button.setTextSize(16);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the button, and the window closes even when no
                        // listener was given.
                        if (listener != null) {
                            listener.onClick(button);
                        }
                        dismiss();
                    }
                });
                button.setGravity(Gravity.CENTER);
                button.setPadding(0, 30, 0, 30);
                button.setBackgroundColor(Color.TRANSPARENT);
                View lineView = new View(mContext);
                lineView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_line));
                // A full-width divider 2 pixels tall, added right after its button so that it sits
                // under it.
                lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                mLayoutContainer.setGravity(Gravity.CENTER);
                mLayoutContainer.addView(button);
                mLayoutContainer.addView(lineView);
                break;
        }
        return this;
    }

    /**
     * Drops the child added last; calling it after the final addButton leaves that button without
     * a line beneath it.
     */
    public void removeLastChild() {
        mLayoutContainer.removeViewAt(mLayoutContainer.getChildCount() - 1);
    }

    public void show() {
        this.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public enum ButtonStyle {
        NORMAL, RED, GRAY, ORANGE
    }
}
