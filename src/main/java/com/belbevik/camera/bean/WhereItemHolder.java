/*
 * Builds the row view for a group node of the tree from an IconTreeItem holding the strings title
 * and num, and swaps the row's arrow icon when the node is expanded or collapsed. createNodeView
 * must run before toggle, because toggle uses the ImageView that it looks up.
 */
package com.belbevik.camera.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.unnamed.b.atv.model.TreeNode;

public class WhereItemHolder extends TreeNode.BaseNodeViewHolder<WhereItemHolder.IconTreeItem> {

	private ImageView imgArrow;
	private TextView txtTitle;
	private TextView txtNumber;

	public WhereItemHolder(Context context) {
		super(context);
	}

	@Override
	public View createNodeView(TreeNode node, IconTreeItem value) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.where_group, null);
		txtTitle = (TextView) view.findViewById(R.id.groupto);
		txtNumber = (TextView) view.findViewById(R.id.num);
		imgArrow = (ImageView) view.findViewById(R.id.groupIcon);

		txtTitle.setText(value.title);
		// num is a String, so it is shown as text, not looked up as a resource id.
		txtNumber.setText(value.num);

		return view;
	}

	@Override
	public void toggle(boolean active) {

		// Shows limkman_button_b while the node is active and limkman_button_a otherwise.
		imgArrow.setImageResource(active ? R.drawable.limkman_button_b : R.drawable.limkman_button_a);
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
