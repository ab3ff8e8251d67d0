/*
 * Shows comments and replies using two row layouts: a plain row with author and text, and a reply
 * row that also names the user being answered. getItemViewType picks the layout for each item.
 * Because getViewTypeCount reports two types, the list only hands back a recycled view of the same
 * type, so each branch of getView can cast the tag to its own holder class. setData replaces the
 * list and triggers a redraw.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;

import java.util.ArrayList;

/**
 * 评论/回复的适配器
 */
public class CommentsAdapter extends BaseAdapter {

	private static final String TAG = "CommentsAdapter";
	private Context context;
	private ArrayList<CommentBean> data;
	
	private int resource1 = R.layout.item_manu_comment;
	private int resource2 = R.layout.item_manu_comment_reply;
	
	/**
	 * Return values of getItemViewType. Both fall in the range 0 to getViewTypeCount() minus 1, as
	 * the list requires.
	 */
	private int CURRENT_USER = 1;
	private int REPLY_USER = 0;
	
	class ViewHolder1{
		TextView txtUser;
		TextView txtComment;
	}
	class ViewHolder2{
		TextView txtrReplyUser;
		TextView txtUser;
		TextView txtComment;
	}
	
	public CommentsAdapter(Context context){
		this.context = context;
	}
	
	public void setData(ArrayList<CommentBean> data){
		Log.i(TAG, String.format("comments data: %s",data));
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An empty target user id means a top-level comment. Otherwise the target counts as the
		// author only when its id is one character long and parses to the author's id. For
		// example, "7" against user 7 gives CURRENT_USER, while "12" against user 12 gives
		// REPLY_USER because its length is 2.
		if ( TextUtils.isEmpty(data.get(position).getToUserid()) ){
			return CURRENT_USER;
		}else{
			if ( data.get(position).getToUserid().length()==1 
					&& (Integer.parseInt(data.get(position).getToUserid()) == data.get(position).getAddUser().getUserid()) ){
				return CURRENT_USER;
			}else{
				return REPLY_USER;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG,"getview");
		View view = convertView;
		if (getItemViewType(position) == CURRENT_USER){
			ViewHolder1 holder1;
			if (view != null){
				holder1 = (ViewHolder1) view.getTag();
				Log.i(TAG,"view1 复用==");
			}else{
				view = LayoutInflater.from(context).inflate(resource1, null);
				holder1 = new ViewHolder1();
				holder1.txtUser = (TextView)view.findViewById(R.id.txt_user);
				holder1.txtComment = (TextView)view.findViewById(R.id.txt_comment);
				view.setTag(holder1);
				Log.i(TAG,"view1 新建++");
			}
			Log.i(TAG,String.format("position: %s, data: %s", position, data.get(position)));
			CommentBean bean = null;
			// If the lookup throws, bean stays null and the holder keeps whatever text the
			// recycled view already showed.
			try{
				 bean = data.get(position);
			}catch(Exception e){
				e.printStackTrace();
			}
			if ( bean != null ){
				holder1.txtUser.setText(bean.getAddUser().getRealname());
				holder1.txtComment.setText(bean.getMessage());
			}
			
		}else{
			ViewHolder2 holder2;
			View replyView = convertView;
			if (replyView != null){
				holder2 = (ViewHolder2) replyView.getTag();
				Log.i(TAG, "replyView 复用==");
			}else{
				replyView = LayoutInflater.from(context).inflate(resource2, null);
				holder2 = new ViewHolder2();
				holder2.txtrReplyUser = (TextView)replyView.findViewById(R.id.txt_reply_user);
				holder2.txtUser = (TextView)replyView.findViewById(R.id.txt_user);
				holder2.txtComment = (TextView)replyView.findViewById(R.id.txt_comment);
				replyView.setTag(holder2);
				Log.i(TAG, "replyView 新建++");
			}
			Log.i(TAG,String.format("position: %s, data: %s", position, data.get(position)));
			CommentBean bean = null ;
			try{
				 bean = data.get(position);
			}catch(Exception e){
				e.printStackTrace();
			}
			if ( bean != null ){
				// In the reply layout the author's real name fills the reply-user field and the
				// target's real name fills the user field.
				holder2.txtrReplyUser.setText(bean.getAddUser().getRealname());
				holder2.txtUser.setText(bean.getToRealname());
				holder2.txtComment.setText(bean.getMessage());
			}
			// Both branches return through view, so the reply row is copied into it here.
			view = replyView;
		}
		return view;
	}

}
