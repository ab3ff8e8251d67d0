package com.belbevik.camera.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevik.camera.R;

/**
 * Shows a loading, error or empty view in place of a content view (in the same parent, at the
 * same position and size) until restore() puts the content view back.
 */
public class LoadViewHelper {

	private View view;
	private View current;

	public LoadViewHelper(View view) {
		this.view = view;
		this.current = view;
	}

	public void showLoading(Context context, String message) {
		View layout = inflate(R.layout.load_loading);
		((TextView) layout.findViewById(R.id.txtLoadMessage)).setText(message);
		show(layout);
	}

	/** The error view; a tap on it calls listener (e.g. to retry). */
	public void showError(View.OnClickListener listener) {
		View layout = inflate(R.layout.load_error);
		layout.setOnClickListener(listener);
		show(layout);
	}

	/** The empty view; a tap on it calls listener when one is given. */
	public void showEmpty(View.OnClickListener listener) {
		View layout = inflate(R.layout.load_empty);
		if (listener != null) {
			layout.setOnClickListener(listener);
		}
		show(layout);
	}

	/** Puts the content view back. */
	public void restore() {
		show(view);
	}

	private View inflate(int layoutId) {
		return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
	}

	private void show(View next) {
		if (next == current) {
			return;
		}
		ViewGroup parent = (ViewGroup) current.getParent();
		if (parent == null) {
			return;
		}
		int index = parent.indexOfChild(current);
		ViewGroup.LayoutParams params = current.getLayoutParams();
		parent.removeViewAt(index);
		parent.addView(next, index, params);
		current = next;
	}
}
