package com.belbevik.camera.listview;

/**
 * Holds the load-more listener interface that PullToZoomAndLoadMoreListView takes.
 */
public class XListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
