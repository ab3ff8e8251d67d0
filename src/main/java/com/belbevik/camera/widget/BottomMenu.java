/*
 * A full-width popup, shown at the bottom of a parent view, that holds styled buttons built
 * through chained addButton calls. The constructor inflates a container layout, gives the window a
 * translucent dark background and makes touches that miss the button container dismiss the menu.
 * Every addButton overload funnels into the String-and-style version. That version picks a theme
 * attribute, wraps the caller's listener so the menu closes after it runs, and sets the button's
 * top margin from its position and style. Call show after the buttons are added.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belbevik.camera.R;

public class BottomMenu extends PopupWindow {

    private Context mContext;
    private View mParent;
    private LinearLayout mLayoutContainer;
    /**
     * Counts the buttons added so far; only the first one added gets no top margin.
     */
    private int buttonIndex = 0;

    public BottomMenu(Context context, View parent) {
        super(context);
        this.mContext = context;
        this.mParent = parent;

        // Inflated with a null root, so the layout's root size parameters are not applied; the
        // popup sets its own width and height below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_container, null);
        mLayoutContainer = (LinearLayout) contentView.findViewById(R.id.layout_container);

        setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input while it is open; the background is a mostly
        // opaque black.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // Touches inside the button area are consumed so the menu stays open
        mLayoutContainer.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		return true;
        	}
        });

        // The buttons and the container consume their own touches, so only a touch that reaches
        // the root closes the menu.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }

    /**
     * Resolves the string resource, then uses the NORMAL style.
     */
    public BottomMenu addButton(int textId, View.OnClickListener listener) {
        return addButton(mContext.getString(textId), listener, ButtonStyle.NORMAL);
    }

    public BottomMenu addButton(String text, View.OnClickListener listener) {
        return addButton(text, listener, ButtonStyle.NORMAL);
    }

    public BottomMenu addButton(int textId, View.OnClickListener listener, ButtonStyle buttonStyle) {
        return addButton(mContext.getString(textId), listener, buttonStyle);
    }

    /**
     * Builds one button, wires its click and appends it to the container, returning this so calls
     * can be chained.
     */
    public BottomMenu addButton(String text, final View.OnClickListener listener, ButtonStyle buttonStyle) {
        int defStyle;
        // A null buttonStyle throws NullPointerException here, because a switch on an enum
        // dereferences its value.
        switch (buttonStyle) {
            case RED:
                defStyle = R.attr.bottom_menu_style_red;
                break;
            case GRAY:
                defStyle = R.attr.bottom_menu_style_gray;
                break;
            case NORMAL:
            default:
                defStyle = R.attr.bottom_menu_style_normal;
                break;
        }
        // The third argument is a theme attribute, so the button's look comes from whatever style
        // the current theme maps that attribute to.
        final Button button = new Button(mContext, null, defStyle);
        button.setText(text);
        // The caller's listener receives the button itself, and the menu dismisses even when no
        // listener was given.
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
        // The post-increment compares the old count, so the first button gets zero margin whatever
        // its style. Later GRAY or RED buttons get 20 extra pixels; for example, a space of 10
        // gives them 30 and gives NORMAL buttons 10.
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
     * Places the popup at the bottom of the window that contains mParent, with no offset.
     */
    public void show() {
        this.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public enum ButtonStyle {
        NORMAL, RED, GRAY
    }
}
