/*
 * Shows a grouped directory of people and places it loads from the server, plus a second flat list
 * and a keyword search. onCreateView waits for the scroll view's first layout so its size is
 * known, and then init builds both lists inside a container in the scroll view, wires the search
 * box and scroll snapping, and starts LoadDataTask. LoadDataTask fetches list 1 in the background
 * and reshapes it with neaten into top-level groups, then fetches list 2 as is. It fills both
 * adapters, expands every group and, after a delay, gives each list a fixed height so it lays out
 * fully inside the scroll view. totalHeight1 and maxHeight are shared between that height
 * calculation and the snapping on scroll stop. Each edit of the keyword box toggles between the
 * scroll view and the search list and starts a new SearchTask.
 */
package com.belbevik.camera.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.WhereNode;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetWhereList;
import com.belbevik.camera.events.EventWhereSearch;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.WhereItemView;
import com.belbevik.camera.view.WhereItemView_;
import com.belbevik.camera.widget.MyScrollView;
import com.belbevik.camera.widget.QQListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WhereFragment2 extends Fragment {
    private static final String TAG = "WhereFragment2";
    private Context context;
    /**
     * Kept so that init, which runs later from a layout callback, can pass it to
     * getLayoutInflater.
     */
    private Bundle savedInstanceState;

    View rootView;
    TextView txtKeywords;
    /**
     * Built in code rather than taken from the layout, and added to layoutContainer in init.
     */
    QQListView listView;
    ListView listSearch;

    /**
     * Stays null until init runs, so onResume uses a non-null value as a sign that the views are
     * ready.
     */
    LoadDataTask loadDataTask;

    MyScrollView scrollView;
    LinearLayout layoutContainer;
    View headerView;
    WhereListAdapter adapter;

    View headerView2;
    ListView listView2;
    OtherDepAdapter adapter2;

    OtherDepAdapter adapterSearch;  //搜索adapter

    /**
     * Set from the scroll view's size in init; maxHeight is both the minimum height of each list
     * and the page size used for snapping.
     */
    int maxHeight = 0;
    int maxWidth = 0;

    /**
     * Tracks whether group 0 is expanded (1) or collapsed (0); setListViewHeight reads it in place
     * of the adapter's stored status for that group.
     */
    int firstGroupStatus = 0;
    /**
     * Pixel heights last given to listView and listView2; totalHeight1 also marks where the second
     * list starts in the scroll content.
     */
    int totalHeight1 = 0;
    int totalHeight2 = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        this.savedInstanceState = savedInstanceState;

        rootView = inflater.inflate(R.layout.fragment_where2, null, true);
        txtKeywords = (TextView) rootView.findViewById(R.id.txt_keywords);
        listView = new QQListView(context);
        listSearch = (ListView) rootView.findViewById(R.id.list_search);

        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_container);

        // getWidth and getHeight return 0 until the first layout pass, so init is deferred to the
        // first global layout. The listener removes itself first so that init runs only once.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                init();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An AsyncTask instance can only execute once, so a reload needs a new task. On the first
        // resume loadDataTask is still null and nothing runs here, because init starts the first
        // load.
        if(loadDataTask != null && !loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            //未执行
            loadDataTask = new LoadDataTask();
            loadDataTask.execute();
        }
    }

    void init(){
        maxWidth = scrollView.getWidth();
        maxHeight = scrollView.getHeight();

        listView.setGroupIndicator(null);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.lightgray)));
        listView.setDividerHeight(2);

        //使用Header
        headerView = getLayoutInflater(savedInstanceState)
                .inflate(R.layout.where_group, layoutContainer, false);

        listView.setHeaderView(headerView);

        adapter = new WhereListAdapter(context, listView);
        listView.setAdapter(adapter);
        // Opens the user info screen with the tapped child converted to a contact. Returning false
        // leaves the click unconsumed.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                WhereNode node = adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(context, UserInfoActivity_.class);
                intent.putExtra("contact", node.toContactBean());
                startActivity(intent);
                return false;
            }
        });
        // The collapse and expand listeners update firstGroupStatus only for group 0. Both
        // recompute the list height so the scroll content grows or shrinks with the visible rows.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                Log.i(TAG, "onGroupCollapse");
                if(groupPosition == 0) {
                    firstGroupStatus = 0;
                }
                setListViewHeight();
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Log.i(TAG, "onGroupExpand");
                if(groupPosition == 0) {
                    firstGroupStatus = 1;
                }
                setListViewHeight();
            }
        });


        listView2 = new ListView(context);
        listView2.setDividerHeight(0);
        listView2.setBackgroundResource(R.drawable.bm_where_other_top);
        // Starts at one viewport in size; setListViewHeight2 later replaces the height with the
        // measured total.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scrollView.getWidth(), scrollView.getHeight());
        listView2.setLayoutParams(layoutParams);
        headerView2 = LayoutInflater.from(context).inflate(R.layout.view_where_other_top, null);
        listView2.addHeaderView(headerView2);
        adapter2 = new OtherDepAdapter(context);
        listView2.setAdapter(adapter2);
        // Stays hidden until LoadDataTask receives a non-empty second list.
        listView2.setVisibility(View.GONE);

        // The expandable list goes first in the container and listView2 follows it, which is why
        // totalHeight1 is the scroll offset where the second list begins.
        layoutContainer.addView(listView, scrollView.getWidth(), scrollView.getHeight());
        layoutContainer.addView(listView2);

        //搜索
        adapterSearch = new OtherDepAdapter(context);
        listSearch.setAdapter(adapterSearch);
        txtKeywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the grouped view; any text shows only the search results.
                scrollView.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                listSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                // A new task starts for every edit. With empty text SearchTask skips the server
                // call and hands the adapter null, which clears the results.
                SearchTask task = new SearchTask(s.toString());
                task.execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        scrollView.setOnScrollStopedListener(new MyScrollView.OnScrollStopedListener() {
            @Override
            public void onScrollStoped(int top) {
                // offset is the distance from the current scroll top to the end of the first list.
                // For example, with maxHeight 1000 and totalHeight1 3000: top 2300 gives offset
                // 700, which snaps back to 2000 so the last page of the first list fills the view.
                // Top 2700 gives offset 300, which snaps forward to 3000 so the second list starts
                // at the top. An offset of 0 or less, of maxHeight or more, or exactly half of
                // maxHeight leaves the position unchanged.
                int offset = totalHeight1 - top;
                Log.i(TAG, String.format("onScrollStoped, top: %s, offset: %s", top, offset));
                if(offset > maxHeight/2 && offset < maxHeight) {
                    Log.i(TAG, "页面1");
                    scrollView.smoothScrollTo(0, totalHeight1 - maxHeight);
                } else if(offset > 0 && offset < maxHeight/2){
                    Log.i(TAG, "页面2");
                    scrollView.smoothScrollTo(0, totalHeight1);
                }
            }
        });

        loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }

    /**
     * Adds up one group row (header height plus divider) for every group, plus each child row for
     * groups whose status is not 0, and sets the sum as the list's fixed height. For example, with
     * header 100, divider 2, group 0 expanded with three 80 px children and group 1 collapsed: 102
     * + 3 × 82 + 102 = 450. With maxHeight 1000 that is raised to 1000.
     */
    public void setListViewHeight() {
        totalHeight1 = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Groups after the first use the status stored in the adapter, which defaults to 0 for
            // groups never set.
            int status = adapter.getGroupClickStatus(i);
            if(i == 0) {
                status = firstGroupStatus;
            }
            Log.i(TAG, String.format("header: %s, height: %s, status: %s", i, headerView.getMeasuredHeight(), status));
            // 获取group的高度
            totalHeight1 += headerView.getMeasuredHeight()  + listView.getDividerHeight() ;
            if (status == 0) {
                continue;
            }
            // 获取内层ListView的高度
            Log.i(TAG, "count==" + adapter.getChildrenCount(i));
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                // Each child view is built fresh (a null convertView) and measured on its own with
                // unspecified width and height, giving its natural height.
                View listItem = adapter.getChildView(i, j, (j == adapter.getChildrenCount(i)),
                        null, listView);
                // The fresh view has no parent, so it gets wrap-content params before being
                // measured.
                listItem.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listItem.measure(0, 0);
                Log.i(TAG, String.format("item: %s, height: %s, visibility: %s", j, listItem.getMeasuredHeight(), listItem.getVisibility()));
                totalHeight1 += listItem.getMeasuredHeight() + listView.getDividerHeight();
            }
        }
        // Keeping at least one viewport of height keeps the snapping offsets in range even for a
        // short list.
        if(totalHeight1 < maxHeight) {
            totalHeight1 = maxHeight;
        }
        Log.i(TAG, String.format("total height: %s", totalHeight1));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight1;
        listView.setLayoutParams(params);
    }
    /**
     * Works like setListViewHeight for the flat list, but takes the header's laid-out height
     * (getHeight), which stays 0 until headerView2 has been laid out.
     */
    public void setListViewHeight2() {
        totalHeight2 = 0;

        totalHeight2 +=  headerView2.getHeight();
        Log.i(TAG, String.format("listView2, header height: %s", headerView2.getHeight()));

        for (int i = 0; i < adapter2.getCount(); i++) {
            // 获取内层ListView的高度
            View listItem = adapter2.getView(i, null, listView2);
            listItem.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(0, 0);
            Log.i(TAG, String.format("listView2, item: %s, height: %s", i, listItem.getMeasuredHeight()));
            totalHeight2 += listItem.getMeasuredHeight() + listView2.getDividerHeight();
        }
        if(totalHeight2 < maxHeight) {
            totalHeight2 = maxHeight;
        }
        Log.i(TAG, String.format("listView2, total height: %s", totalHeight2));
        ViewGroup.LayoutParams params = listView2.getLayoutParams();
        params.height = totalHeight2;
        listView2.setLayoutParams(params);
    }



    /**
     * Groups are the top-level nodes from neaten; the children of each group come from that node's
     * getSecondChild list. groupStatusMap keeps the expanded flag read by setListViewHeight.
     */
    class WhereListAdapter extends BaseExpandableListAdapter implements QQListView.QQHeaderAdapter
    {

        private static final String TAG = "WhereListAdapter";

        private Context context;
        private ArrayList<WhereNode> data;
        private HashMap<Integer, Integer> groupStatusMap = new HashMap<>();
        private QQListView listView;

        WhereListAdapter(Context context, QQListView listView) {
            this.context = context;
            this.listView = listView;
        }

        public void setData(ArrayList<WhereNode> data) {
            this.data = data;
        }
        public ArrayList<WhereNode> getData() {
            return data;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returns 2 when the child is the last one in its group. It returns 0 when the position is
         * a group row (childPosition -1) whose group is collapsed, and 1 otherwise. For example, a
         * group of 3 children at childPosition 2 gives 2. An empty group at childPosition -1 also
         * gives 2, because childCount − 1 is then -1.
         */
        @Override
        public int getQQHeaderState(int groupPosition, int childPosition) {
            final int childCount = getChildrenCount(groupPosition);
            if (childPosition == childCount  - 1) {
                return 2;
            } else if (childPosition == -1
                    && !listView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha) {
            String groupData = "";
            int num = 0;
            WhereNode group = getGroup(groupPosition);
            if(group != null) {
                groupData = group.getName();
                if(group.getSecondChild() != null) {
                    num = group.getSecondChild().size();
                }
            }

            ((ImageView) header.findViewById(R.id.groupIcon)).setImageResource(R.drawable.limkman_button_b);
            ((TextView) header.findViewById(R.id.groupto)).setText(groupData);
            ((TextView) header.findViewById(R.id.num)).setText(num + "人");
        }

        @Override
        public void setGroupClickStatus(int groupPosition, int status) {
            groupStatusMap.put(groupPosition, status);
        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            if (groupStatusMap.containsKey(groupPosition)) {
                return groupStatusMap.get(groupPosition);
            } else {
                return 0;
            }
        }






        @Override
        public int getGroupCount() {
            // With no data loaded the list has no groups, and getGroup returns null.
            return data == null ? 0 : data.size();
        }
        @Override
        public WhereNode getGroup(int groupPosition) {
            return data == null ? null : data.get(groupPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they only stay stable while the data list keeps its
            // order.
            return groupPosition;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.where_group, null);
            }
            TextView txtGroupName = (TextView) convertView.findViewById(R.id.groupto);
            TextView txtNum = (TextView) convertView.findViewById(R.id.num);
            ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
            if (isExpanded) {
                //展开
                iv.setImageResource(R.drawable.limkman_button_b);
            } else {
                iv.setImageResource(R.drawable.limkman_button_a);
            }

            String groupName = "";
            int num = 0;
            WhereNode node = data.get(groupPosition);
            if(node != null) {
                groupName = node.getName();
                if(node.getSecondChild() != null) {
                    num = node.getSecondChild().size();
                }
            }
            txtGroupName.setText(groupName);
            txtNum.setText(num + "人");
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Log.i(TAG, "groupPosition===" + groupPosition);
            int count = 0;
            if(data != null && data.size() > 0  && data.get(groupPosition) != null  && data.get(groupPosition).getSecondChild() != null) {
                count = data.get(groupPosition).getSecondChild().size();
            }
            return count;
        }
        @Override
        public WhereNode getChild(int groupPosition, int childPosition) {
            WhereNode node = null;
            if(getGroup(groupPosition) != null  &&  getGroup(groupPosition).getSecondChild() != null) {
                node = getGroup(groupPosition).getSecondChild().get(childPosition);
            }
            return node;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WhereItemView itemView;
            if(convertView == null) {
                itemView = WhereItemView_.build(context);
            } else {
                itemView = (WhereItemView) convertView;
            }

            boolean show = true;
            String curCity = getChild(groupPosition, childPosition).getCity();
            if(TextUtils.isEmpty(curCity)) {
                show = false;
            } else {
                if(childPosition > 0) {
                    String preCity = getChild(groupPosition, childPosition - 1).getCity();
                    if(!TextUtils.isEmpty(curCity) && !TextUtils.equals(preCity, curCity)) {
                        show = true;
                    } else {
                        show = false;
                    }
                }
            }
            itemView.showTop(show);

            if (data != null  &&  data.get(groupPosition) != null) {
                // A failure while binding is only logged, and the view is returned without new
                // data bound.
                try {
                    WhereNode groupData = data.get(groupPosition);
                    WhereNode bean = groupData.getSecondChild().get(childPosition);
                    itemView.bind(bean);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            return itemView;
        }




    }

























    /**
     * Flat list adapter shared by the second list and the search results; each row binds one node
     * and hides nothing.
     */
    class OtherDepAdapter extends BaseAdapter
    {
        Context context;

        OtherDepAdapter(Context context) {
            this.context = context;
        }

        private ArrayList<WhereNode> data;

        public void setData(ArrayList<WhereNode> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public WhereNode getItem(int position) {
            // The modulo keeps any position within the list; for positions below getCount it
            // returns the same index.
            return data == null ? null : data.get(position % data.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WhereItemView itemView;
            if(convertView == null) {
                itemView = WhereItemView_.build(context);
            } else {
                itemView = (WhereItemView)convertView;
            }

            WhereNode bean = getItem(position);
            itemView.bind(bean);
            itemView.showBottomLine(2);
            return itemView;
        }
    }




    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<WhereNode> data;
        private ArrayList<WhereNode> data2;

        @Override
        protected void onPreExecute() {
            // EventGetWhereList is posted with 1 before the fetch and with 3 once the results are
            // applied, so subscribers can follow the load.
            EventBus.getDefault().post(new EventGetWhereList(1));
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<WhereNode> list = null;

            // Both server calls run one after the other on the background thread. Only list 1 is
            // reshaped.
            list = Server.getWhereList(1);
            data = neaten(list);

            data2 = Server.getWhereList(2);
            Log.i(TAG, String.format("data2: %s", data2));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "data===" + data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();

            Log.i("ttt", "data==" + data);
            Log.i("ttt", "dataSize==" + (data == null ? 0 : data.size()));
            // Expands every group and marks it 1 so setListViewHeight counts its children.
            // expandGroup also fires onGroupExpand, which sets firstGroupStatus for group 0.
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    listView.expandGroup(i);
                    adapter.setGroupClickStatus(i, 1);
                }
            }
            adapter2.setData(data2);
            adapter2.notifyDataSetChanged();
            // Heights are computed 500 ms later on the main thread, after the adapters' new rows
            // have had time to lay out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setListViewHeight();
                    setListViewHeight2();
                }
            }, 500);
            // With no groups, the background tells "no network" apart from an empty result by
            // checking connectivity.
            if(data != null  &&  data.size() > 0) {
                listView.setBackgroundResource(0);
            } else {
                if(!Global.isNetworkAvailable(context)) {
                    listView.setBackgroundResource(R.drawable.bm_no_network);
                } else {
                    listView.setBackgroundResource(R.drawable.bm_no_friends);
                }
            }
            if(data2 != null  &&  data2.size() > 0) {
                listView2.setVisibility(View.VISIBLE);
            } else {
                listView2.setVisibility(View.GONE);
            }

            EventBus.getDefault().post(new EventGetWhereList(3));
        }

        /**
         *    列表整理
         *    1. list包含1-3级
         *
         * @param list
         */
        private ArrayList<WhereNode> neaten(ArrayList<WhereNode> list) {
            if(list == null) {
                return null;
            }
            ArrayList<WhereNode> topList = new ArrayList<>();
            HashMap<String, WhereNode> hashMap = new HashMap<>();
            Iterator<WhereNode> iterator;

            //构造id-->Node的映射集
            iterator = list.iterator();
            while (iterator.hasNext()) {
                WhereNode node = iterator.next();
                hashMap.put(node.getNodeId(), node);
            }

            //从id(list)处理
            iterator = list.iterator();
            while(iterator.hasNext()) {
                WhereNode node = iterator.next();

                if(node.getDepth() == 1) {  //一级
                    topList.add(node);
                }
                WhereNode parent = hashMap.get(node.getPid());
                if(parent != null) {
                    parent.addChild(node);
                }

                //设置city
                if(node.getDepth() == 3) {
                    if(parent != null  &&  parent.getDepth() == 2) {
                        node.setCity(parent.getName());
                    }
                }
            }

            //将二级中末梢节点移到二级
            for(WhereNode node : topList) {
                if(node.getChildren() != null) {
                    for (WhereNode iNode : node.getChildren()) {
                        // A child with a phone is a person and goes straight into the final list.
                        // A child without one stands for a group whose own children are added
                        // instead.
                        if(!TextUtils.isEmpty(iNode.getPhone())) {
                            node.addFinalList(iNode);
                        } else {
                            node.addFinalList(iNode.getChildren());
                            node.setChildren(null);
                        }
                    }
                }
            }

            Log.i(TAG, String.format("topList：%s", topList));

            return topList;
        }

    }








    //搜索
    private class SearchTask extends AsyncTask<Void, Integer, Void> {
        /**
         * The text captured when the task was created; each keystroke gets its own task and value.
         */
        String keywords;
        ArrayList<WhereNode> data;

        private SearchTask(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected void onPreExecute() {
            EventBus.getDefault().post(new EventWhereSearch(1));
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(!TextUtils.isEmpty(keywords)) {
                // Empty keywords skip the server call, so data stays null and the search list is
                // emptied.
                data = Server.searchWhere(keywords);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            adapterSearch.setData(data);
            adapterSearch.notifyDataSetChanged();

            EventBus.getDefault().post(new EventWhereSearch(3));
        }
    }


}
