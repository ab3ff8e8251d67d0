/*
 * Shows a three-level tree of WhereNode entries fetched from the server in an expandable list,
 * with a keyword search that swaps in a flat result list. LoadDataTask fetches a flat node list in
 * the background, neaten links it into depth-1 roots with depth-2 children and depth-3
 * grandchildren, and WhereListAdapter renders each root as a group. A root's child row holds
 * either a nested expandable list driven by ChildAdapter, when the root has depth-2 children, or a
 * flat list driven by SearchAdapter over depth-3 nodes hanging directly off the root. Typing in
 * txtKeywords toggles which list is visible and runs SearchTask, which refills the shared
 * searchAdapter.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.WhereNode;
import com.belbevik.camera.events.EventWhereSearch;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.MyExpandableListView;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.WhereItemView;
import com.belbevik.camera.view.WhereItemView_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class WhereActivity extends BaseActivity {
    private static final String TAG = "WhereActivity";

    @ViewById
    TitleBar titleBar;

    @ViewById
    ExpandableListView listView;

    @ViewById
    TextView txtKeywords;

    @ViewById
    ListView listSearch;

    private WhereListAdapter adapter;

    private SearchAdapter searchAdapter;
    /**
     * Latest tree built by neaten; it stays null until a load returns a non-empty list.
     */
    private ArrayList<WhereNode> data;

    private LoadViewHelper loadViewHelper;
    /**
     * True while the first load, or a retry started from the error view, is pending; only then
     * does LoadDataTask drive the loading, error and empty states of loadViewHelper.
     */
    private boolean isFirst = true;

    public WhereActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewById fields are injected by the AndroidAnnotations subclass when setContentView
        // runs, so they must not be used before this call.
        setContentView(R.layout.activity_where);

        // LoadDataTask drives this helper's showLoading, showError, showEmpty and restore calls
        // for listView.
        loadViewHelper = new LoadViewHelper(listView);

        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.dispatch_title);
        titleBar.setRightText("附近");
        titleBar.setRightTextColor(R.color.txt_orange);

        // Back first clears a non-empty keyword, which through txtKeywords brings the tree back,
        // and only leaves the screen when the field is already empty.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有搜索关键字时先清空关键字，否则返回
                String text = txtKeywords.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    txtKeywords.setText("");
                } else {
                    goBack();
                }
            }
        });

        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, NearbyActivity_.class);
                startActivity(it);
            }
        });

        // 初始化适配器
        adapter = new WhereListAdapter();

        // 获取第一页数据
        new LoadDataTask().execute();

        // Attaching the adapter after execute is fine because onPostExecute runs later on the main
        // thread, after onCreate has returned.
        listView.setAdapter(adapter);
        searchAdapter = new SearchAdapter();
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * Bound by AndroidAnnotations to text changes of the txtKeywords view, so it runs on every
     * edit, including the clearing done by the back button.
     */
    @TextChange
    void txtKeywords(TextView textView, CharSequence text) {
        if (text.length() == 0) {
            listSearch.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // A search runs even for empty text; SearchTask then skips the server call and leaves its
        // result null, which empties the search list.
        new SearchTask(text.toString()).execute();
    }

    /**
     * Fetches the flat node list off the main thread, then shows it as the tree and expands groups
     * in onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<WhereNode> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            list = Server.getWhereList(1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null list counts as a failed fetch; the error view with retry appears only on the
            // first load, and a later failure leaves the current tree as it is.
            if (list == null) {
                if (isFirst) {
                    isFirst = false;

                    loadViewHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resetting the flag makes the retry show the loading view again and
                            // handle its outcome like a first load.
                            isFirst = true;
                            new LoadDataTask().execute();
                        }
                    });
                }

                return;
            }

            if (list.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                    loadViewHelper.showEmpty(null);
                }

                return;
            }


            if (isFirst) {
                isFirst = false;
                loadViewHelper.restore();
            }

            data = neaten(list);
            adapter.setData(data);

            // Groups with depth-2 children open, while groups holding only direct depth-3 nodes
            // stay collapsed until tapped.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    // 展开有子节点的分组
                    if (data.get(i).getChildren() != null && data.get(i).getChildren().size() > 0) {
                        listView.expandGroup(i);
                    } else {
                        listView.collapseGroup(i);
                    }
                }
            }


        }
    }

    /**
     * 将平铺的节点列表整理为以一级节点为根的树
     */
    private ArrayList<WhereNode> neaten(ArrayList<WhereNode> pre) {
        // For example, roots A(id 1) and D(id 4), B(id 2, pid 1, depth 2), C(id 3, pid 2, depth 3)
        // and E(id 5, pid 4, depth 3) give A.children=[B], B.children=[C], D.children=[] and
        // D.secondChild=[E].
        ArrayList<WhereNode> topList = null;
        if (pre != null && pre.size() > 0) {
            topList = new ArrayList<>();
            HashMap<String, WhereNode> nodes = new HashMap<>();
            for (WhereNode n : pre) {
                nodes.put(n.getNodeId(), n);
            }

            // Roots keep their input order; when the input has no depth-1 node the result is an
            // empty list rather than null.
            for (WhereNode n : pre) {
                if (n.getDepth() == 1) {
                    topList.add(n);
                }
            }

            if (topList != null && topList.size() > 0) {
                for (int i = 0; i < topList.size(); i++) {
                    ArrayList<WhereNode> list = new ArrayList<>();
                    for (int j = 0; j < pre.size(); j++) {
                        // Children are matched by pid against the root's id and must be exactly
                        // depth 2; this scans the whole input for every root.
                        if (topList.get(i).getNodeId().equals(pre.get(j).getPid()) && pre.get(j).getDepth() == 2) {
                            list.add(pre.get(j));
                        }
                    }
                    topList.get(i).setChildren(list);

                    // Each depth-2 child receives its own depth-3 list, which may be empty; a root
                    // with depth-2 children never has secondChild set here.
                    if (topList.get(i).getChildren() != null && topList.get(i).getChildren().size() > 0) {
                        for (int j = 0; j < topList.get(i).getChildren().size(); j++) {
                            ArrayList<WhereNode> lv3 = new ArrayList<>();
                            for (int k = 0; k < pre.size(); k++) {
                                if (topList.get(i).getChildren().get(j).getNodeId().equals(pre.get(k).getPid()) && pre.get(k).getDepth() == 3) {
                                    lv3.add(pre.get(k));
                                }
                            }
                            topList.get(i).getChildren().get(j).setChildren(lv3);
                        }
                    } else {
                        // A root without depth-2 children collects depth-3 nodes whose pid points
                        // at the root itself into secondChild.
                        ArrayList<WhereNode> lv3 = new ArrayList<>();
                        for (int k = 0; k < pre.size(); k++) {
                            if (topList.get(i).getNodeId().equals(pre.get(k).getPid()) && pre.get(k).getDepth() == 3) {
                                lv3.add(pre.get(k));
                            }
                        }
                        topList.get(i).setSecondChild(lv3);
                    }


                }
            }
            Log.i(TAG, String.format("topList：%s", topList));
        }

        // Null or empty input returns null, which WhereListAdapter counts as zero groups.
        return topList;
    }

    /**
     * Runs one keyword search and posts EventWhereSearch events to the default EventBus before and
     * after it.
     */
    private class SearchTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Shadows the activity's data field, so search results never replace the tree.
         */
        ArrayList<WhereNode> data;

        String keywords;

        private SearchTask(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected void onPreExecute() {
            EventBus.getDefault().post(new EventWhereSearch(1));
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!TextUtils.isEmpty(keywords)) {
                data = Server.searchWhere(keywords);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // isSearch true makes SearchAdapter drop the bottom line on the last result.
            searchAdapter.setData(data, true);
            searchAdapter.notifyDataSetChanged();

            EventBus.getDefault().post(new EventWhereSearch(3));
        }
    }

    /**
     * Flat list of WhereItemView rows, used both for search results and for the depth-3 nodes
     * inside a tree group.
     */
    class SearchAdapter extends BaseAdapter {
        private ArrayList<WhereNode> data;
        private boolean isSearch;

        public void setData(ArrayList<WhereNode> data, boolean isSearch) {
            this.data = data;
            this.isSearch = isSearch;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public WhereNode getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WhereItemView itemView;
            if (convertView == null) {
                // New rows come from the generated WhereItemView_ builder; a recycled convertView
                // is always one of these, so the cast holds.
                itemView = WhereItemView_.build(context);
            } else {
                itemView = (WhereItemView) convertView;
            }

            WhereNode bean = data.get(position);

            itemView.bind(bean);

            // With 5 results, only position 4 calls showBottomLine(0); in the tree (isSearch
            // false) every row gets showBottomLine(1).
            if (isSearch && position == getCount() - 1) {
                itemView.showBottomLine(0);
            } else {
                itemView.showBottomLine(1);
            }

            return itemView;
        }
    }


    /**
     * Renders the depth-1 roots as groups; each root's child rows are chosen by getChildType.
     */
    class WhereListAdapter extends BaseExpandableListAdapter {
        private ArrayList<WhereNode> data;

        public void setData(ArrayList<WhereNode> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //获取组件实例
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.where_group, null);// 填充view
                groupHolder.txtTitle = (TextView) convertView.findViewById(R.id.groupto);
                groupHolder.txtNumber = (TextView) convertView.findViewById(R.id.num);
                groupHolder.imgGroup = (ImageView) convertView.findViewById(R.id.groupIcon);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // The group icon follows the expanded state, so it updates whenever the list redraws
            // the group.
            if (isExpanded) {
                groupHolder.imgGroup.setImageResource(R.drawable.limkman_button_b);
            } else {
                groupHolder.imgGroup.setImageResource(R.drawable.limkman_button_a);
            }

            String groupName = "";
            WhereNode node = data.get(groupPosition);
            int num = 0;
            if (node != null) {
                groupName = node.getName();
                // A root with depth-2 children B (3 children) and C (2 children) shows "5人"; a
                // root without them shows its secondChild size; both rely on the lists neaten
                // sets.
                if (node.getChildren() != null && node.getChildren().size() > 0) {
                    for (int i = 0; i < node.getChildren().size(); i++) {
                        num += node.getChildren().get(i).getChildren().size();
                    }
                } else {
                    // 表示没有子部门
                    num += node.getSecondChild().size();
                }
            }

            groupHolder.txtTitle.setText(groupName);
            groupHolder.txtNumber.setText(num + "人");

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // n depth-2 children give n rows; a root with only secondChild nodes gets one row
            // holding all of them; otherwise 0.
            return data.get(groupPosition).getChildren() != null && data.get(groupPosition).getChildren().size() > 0 ? data.get(groupPosition).getChildren().size() : (data.get(groupPosition).getSecondChild() != null && data.get(groupPosition).getSecondChild().size() > 0 ? 1 : 0);
        }

        @Override
        public WhereNode getGroup(int groupPosition) {
            return data == null ? null : data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole child list for the group rather than the node at childPosition.
            return data.get(groupPosition).getChildren() != null && data.get(groupPosition).getChildren().size() > 0 ? data.get(groupPosition).getChildren() : (data.get(groupPosition).getSecondChild() != null && data.get(groupPosition).getSecondChild().size() > 0 ? data.get(groupPosition).getSecondChild() : null);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which stay stable only while data is not replaced.
            return true;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            /** 有二级子节点时类型为 1，只有三级子节点时类型为 2，否则为 0 */
            return data.get(groupPosition).getChildren() != null && data.get(groupPosition).getChildren().size() > 0 ? 1 : (data.get(groupPosition).getSecondChild() != null && data.get(groupPosition).getSecondChild().size() > 0 ? 2 : 0);
        }

        @Override
        public int getChildTypeCount() {
            // Must cover the types 0 to 2 from getChildType; views are recycled per type, so a
            // convertView's tag always matches the holder cast for its type.
            return 3;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View firstview;
            ChildHolder childHolder;

            View secondView;
            SecondHolder secondHolder;

            int type = getChildType(groupPosition, childPosition);
            if (type == 1) {// 有子部门的
                firstview = convertView;
                if (firstview == null) {
                    childHolder = new ChildHolder();

                    firstview = LayoutInflater.from(context).inflate(R.layout.where_group_child, null);// 填充view
                    childHolder.elvUser = (MyExpandableListView) firstview.findViewById(R.id.elv_user);

                    firstview.setTag(childHolder);
                } else {
                    childHolder = (ChildHolder) firstview.getTag();
                }

                // A fresh ChildAdapter is set on every bind, so a recycled row shows the current
                // group's depth-2 nodes.
                ChildAdapter childAdapter = new ChildAdapter();
                childAdapter.setData(data.get(groupPosition).getChildren());
                childHolder.elvUser.setAdapter(childAdapter);
                convertView = firstview;
            } else if (type == 2) {
                secondView = convertView;
                if (secondView == null) {
                    secondHolder = new SecondHolder();

                    secondView = LayoutInflater.from(context).inflate(R.layout.where_group_group, null);// 填充view
                    secondHolder.lvUser = (ExpandedListView) secondView.findViewById(R.id.lv_user);

                    secondView.setTag(secondHolder);
                } else {
                    secondHolder = (SecondHolder) secondView.getTag();
                }

                // This local adapter shadows the activity's searchAdapter; isSearch false keeps
                // the bottom line on every row.
                SearchAdapter searchAdapter = new SearchAdapter();
                searchAdapter.setData(data.get(groupPosition).getSecondChild(), false);
                secondHolder.lvUser.setAdapter(searchAdapter);
                convertView = secondView;
            }
            // Type 0 arises only for groups whose getChildrenCount is 0, so no child row is
            // requested for it.
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ChildHolder {
            private MyExpandableListView elvUser;
        }

        class SecondHolder {
            private ExpandedListView lvUser;
        }

        class GroupHolder {
            private TextView txtTitle;
            private TextView txtNumber;
            private ImageView imgGroup;
        }
    }

    /**
     * Drives the nested list in a type-1 row: depth-2 nodes are its groups and their depth-3 nodes
     * its child rows.
     */
    class ChildAdapter extends BaseExpandableListAdapter {
        private ArrayList<WhereNode> data;

        public void setData(ArrayList<WhereNode> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data == null ? 0 : data.size();
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // A depth-2 node with a null child list simply shows no rows.
            return data.get(groupPosition).getChildren() != null ? data.get(groupPosition).getChildren().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //获取组件实例
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.where_group_city, null);// 填充view
                groupHolder.txtTitle = (TextView) convertView.findViewById(R.id.groupto);
                groupHolder.txtNumber = (TextView) convertView.findViewById(R.id.num);
                groupHolder.imgGroup = (ImageView) convertView.findViewById(R.id.groupIcon);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            if (isExpanded) {
                groupHolder.imgGroup.setImageResource(R.drawable.limkman_button_b);
            } else {
                groupHolder.imgGroup.setImageResource(R.drawable.limkman_button_a);
            }

            String groupName = "";
            WhereNode node = data.get(groupPosition);
            int num = 0;
            if (node != null) {
                groupName = node.getName();
                // Unlike the outer group, this counts only the node's direct depth-3 children.
                if (node.getChildren() != null) {
                    num = node.getChildren().size();
                }
            }

            groupHolder.txtTitle.setText(groupName);
            groupHolder.txtNumber.setText(num + "人");

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // 根据组和组成员位置获取数据
            WhereItemView itemView;
            if (convertView == null) {
                itemView = WhereItemView_.build(context);
            } else {
                itemView = (WhereItemView) convertView;
            }

            // childPosition indexes the depth-3 list of the depth-2 node at groupPosition.
            WhereNode bean = data.get(groupPosition).getChildren().get(childPosition);

            itemView.bind(bean);

            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows in the nested list only display nodes and do not take selection.
            return false;
        }

        class GroupHolder {
            private TextView txtTitle;
            private TextView txtNumber;
            private ImageView imgGroup;
        }
    }


}
