/*
 * Builds the row view for one tree node from an IconTreeItem, a pair of strings named title and
 * num. The tree calls toggle on expand or collapse, and this holder leaves the row unchanged.
 */
package com.belbevik.camera.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.unnamed.b.atv.model.TreeNode;

public class WhereChildHolder extends TreeNode.BaseNodeViewHolder<WhereChildHolder.IconTreeItem>{

	private TextView txtTitle;
    private TextView txtNumber;
    private TextView txtLocation;

	public WhereChildHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, IconTreeItem value) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout root's own layout parameters are not applied
		// here; the caller attaches the returned view.
		final View view = inflater.inflate(R.layout.where_child, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_name);
		txtNumber = (TextView) view.findViewById(R.id.txt_state);
		txtLocation = (TextView) view.findViewById(R.id.txt_lbs);

		txtTitle.setText(value.title);
		// num is a String, so setText shows it as text rather than treating it as a resource id.
		txtNumber.setText(value.num);

		return view;
	}

	@Override
	public void toggle(boolean active) {

	}

	public static class IconTreeItem {
        public String title;
        public String num;

        public IconTreeItem(String title, String num) {
            this.title = title;
            this.num = num;
        }
    }
}
