/*
 * Feeds manuscript items to a list and delegates each row to a custom item view chosen by the
 * item's type code: 1, 4, 5 and 6 map to the text, pictures, audios and videos item views, and any
 * other code gets a text view. Each item view stores itself under a tag key for its kind. getView
 * reuses a recycled view only when that view carries the key for the current item's kind, and then
 * rebinds it through setData. setData and addData change the list without notifying it, which
 * leaves the redraw to the caller.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.view.manu.ManuItemAudiosView;
import com.belbevik.camera.view.manu.ManuItemPicturesView;
import com.belbevik.camera.view.manu.ManuItemTextView;
import com.belbevik.camera.view.manu.ManuItemVideosView;

import java.util.ArrayList;

public class ManuAdapter extends BaseAdapter{
	
	Context context = null;
	ArrayList<ManuBean> mList = new ArrayList<ManuBean>();
	/**
	 * Passed to every item view this adapter creates.
	 */
	boolean isDepartmentView = false;
	
	public ManuAdapter(Context context){
		this.context = context;
	}
	
	public ManuAdapter(Context context, boolean isDepartment){
		this.context = context;
		this.isDepartmentView = isDepartment;
	}
	
	public void setData(ArrayList<ManuBean> mList) {
		this.mList = mList;
	}
	
	public void addData(ArrayList<ManuBean> mList) {
		if (this.mList != null){
			this.mList.addAll(mList);
		}else{
			// With no list yet, the incoming list itself becomes the adapter's list rather than a
			// copy of it.
			this.mList = mList;
		}
	}
	
	public ArrayList<ManuBean> getData(){
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ManuBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManuBean manu = mList.get(position) ;
		Log.i("manu","==="+manu);
		View itemView = null;
		try{
			switch (manu.getType()) {
				case 1:
					// The adapter keeps the default single view type, so convertView may come from
					// an item of any kind; the kind-specific tag is what matches a recycled view
					// to an item. For example, a picture item handed a recycled text view finds no
					// tag_photo entry and builds a new ManuItemPicturesView.
					if ( convertView == null || convertView.getTag(R.id.tag_text) == null ) {
						itemView = new ManuItemTextView(context, manu, position,isDepartmentView);
						itemView.setTag(R.id.tag_text, itemView);
					}else{
						itemView = (View) convertView.getTag(R.id.tag_text);
						((ManuItemTextView)itemView).setData(manu);
					}
					break;
				case 4:
					if ( convertView == null || convertView.getTag(R.id.tag_photo) == null ){
						itemView = new ManuItemPicturesView(context, manu, position,isDepartmentView);
						itemView.setTag(R.id.tag_photo, itemView);
					}else{
						itemView = (View) convertView.getTag(R.id.tag_photo);
						((ManuItemPicturesView)itemView).setData(manu);	
					}
					break;
				case 5:
					if ( convertView == null || convertView.getTag(R.id.tag_audio) == null ){
						itemView = new ManuItemAudiosView(context, manu, position,isDepartmentView);
						itemView.setTag(R.id.tag_audio, itemView);
					}else{
						itemView = (View) convertView.getTag(R.id.tag_audio);
						((ManuItemAudiosView)itemView).setData(manu);
					}
					break;
				case 6:
					if ( convertView == null || convertView.getTag(R.id.tag_video) == null ){
						itemView = new ManuItemVideosView(context, manu, position,isDepartmentView);
						itemView.setTag(R.id.tag_video, itemView);
					}else{
						itemView = (View) convertView.getTag(R.id.tag_video);
						((ManuItemVideosView)itemView).setData(manu);
					}
					break;
				default:
					// Unknown type codes get a new text view on every call. It is not tagged, so
					// it is never picked up for reuse.
					itemView = new ManuItemTextView(context, manu, position,isDepartmentView);
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return itemView;
	}

}
