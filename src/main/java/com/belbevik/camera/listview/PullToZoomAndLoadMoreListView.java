/*
 * Extends a pull-to-zoom list with a load-more footer. setAdapter must run before any touch,
 * because it creates the footer that both touch paths read. onScroll records the total item count.
 * When a gesture ends with the last item visible, startLoadMore puts the footer into its loading
 * state and calls the listener. It does this once until stopLoadMore clears the flag. Tapping the
 * footer also starts loading.
 */
package com.belbevik.camera.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

public class PullToZoomAndLoadMoreListView extends PullToZoomListViewEx {
    private static String TAG = "PullToZoomAndLoadMoreListView";

    /**
     * Only onTouchEvent checks this margin threshold; the listener on mRootView starts loading
     * without it.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
    private boolean mEnablePullLoad = true;// 上拉加载更多
    private boolean mPullLoading;
    private XListViewFooter mFooterView;
    private XListView.IXListViewListener mListViewListener;
    /**
     * This count includes header and footer views as the list reports them, so the last position
     * is mTotalItemCount-1.
     */
    private int mTotalItemCount;

    public PullToZoomAndLoadMoreListView(Context context) {
        super(context);
    }

    public PullToZoomAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fires on every action other than down and move, such as up or cancel. Returning false
        // leaves the event to the list's own handling so scrolling still works.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, String.format("onTouchEvent, action: %s", event.getAction()));
                Log.i(TAG, String.format("onScroll, visiblePosition: %s, mTotalItemCount: %s, getBottomMargin: %s", mRootView.getLastVisiblePosition(), mTotalItemCount, mFooterView.getBottomMargin()));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;

                    default:
                        // For example, with 20 items reported, loading starts when position 19 is
                        // the last visible one.
                        if(mRootView.getLastVisiblePosition() == (mTotalItemCount-1) && mEnablePullLoad)
                        startLoadMore();

                        break;
                }
                return false;
            }
        });
    }

    public void setXListViewListener(XListView.IXListViewListener l) {
        mListViewListener = l;
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore call while a load is pending.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        // The footer switches to state 2 here and back to 0 in stopLoadMore.
        mFooterView.setState(2);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /**
     * Callers must call this when loading finishes; otherwise every later trigger is ignored.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(0);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 设置footerview
        mFooterView = new XListViewFooter(getContext());
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer is added before super.setAdapter because older ListView versions accept
        // footers only before an adapter is set.
        mRootView.addFooterView(mFooterView);
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        mTotalItemCount = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                // Also requires the footer to be pulled more than 50 px past its margin.
                if(mRootView.getLastVisiblePosition() == (mTotalItemCount-1) && mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA)
                    startLoadMore();

                break;
        }

        // Always passes the event on so the zoom handling in the parent still runs.
        return super.onTouchEvent(ev);
    }

}
