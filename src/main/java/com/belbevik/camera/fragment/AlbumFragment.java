/*
 * Lists media files from the app folder in a grid grouped under date headers, and tracks which
 * items the user has picked. init reads the "position" argument to choose a media type and column
 * count. It then starts LoadDataTask, which scans files off the main thread and builds or
 * refreshes MediasAdapter. The adapter sorts newest first and groups adjacent equal date strings
 * into headers. Item clicks toggle selectMap, which drives the check boxes, the bottom bar count
 * and a recount in the hosting MyAlbumActivity.
 */
package com.belbevik.camera.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.MyAlbumActivity;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.Materials1ItemView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AlbumFragment extends Fragment {

    StickyGridHeadersGridView gridView;
    RelativeLayout layoutBottom;
    Button btOk;

    private Context context;

    private LoadViewHelper loadViewHelper;

    private AlbumFragment.MediasAdapter adapter;
    private ArrayList<PictureBean> pictures = new ArrayList<PictureBean>();
    private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
    /**
     * Type code handed to Global.scanMediaFiles; init sets 4, 6 or 5 for tab positions 0, 1 and 2,
     * and any other position keeps 4.
     */
    private int mediaType = 4;

    /**
     * Nothing in this class sets it to false, so every item view shows its check box.
     */
    private boolean isEditMode = true;
    /**
     * Holds an entry, always true, for each selected adapter position and none for unselected
     * ones, so its size is the selected count.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

    private int position;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null, true);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridView);
        layoutBottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        btOk = (Button) view.findViewById(R.id.bt_ok);
        context = getActivity();
        loadViewHelper = new LoadViewHelper(gridView);

        init();
        return view;
    }

    private void init() {
        // The fragment must be created with an arguments Bundle; a null getArguments() would throw
        // here.
        position = getArguments().getInt("position", 0);

        Log.i("ppp", "===" + position);
        // Tab position picks media type and column count: 0 gives type 4 in four columns, 1 gives
        // type 6 in four, and 2 gives type 5 in three.
        if (position == 0) {
            mediaType = 4;
            gridView.setNumColumns(4);
        } else if (position == 1) {
            mediaType = 6;
            gridView.setNumColumns(4);
        } else if (position == 2) {
            mediaType = 5;
            gridView.setNumColumns(3);
        }
        // The scan runs off the main thread; adapter and medias are only filled in once its
        // onPostExecute runs.
        new AlbumFragment.LoadDataTask().execute();
        gridView.setAreHeadersSticky(false);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    //gridview的item点击监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggle: an absent key is added as true and a present one is removed, so the map
            // never stores false.
            if (selectMap.get(position) == null) {
                selectMap.put(position, true);
            } else {
                selectMap.remove(position);
            }
            onSelectedChanged();//更新底上布局上面的数量
            // Redraws so getView rereads selectMap for each check box, then asks the host to
            // recount; the cast needs the host to be MyAlbumActivity.
            adapter.notifyDataSetChanged();
            ((MyAlbumActivity) getActivity()).countSelected();
        }
    };

    //更新底部布局上面的数量
    private void initMediaNum() {
        // Only type 4 appends the size of pictures to the label; types 5 and 6 show the bare
        // label, and other types leave it unchanged.
        switch (mediaType) {
            case 4:
                if (pictures != null) {
                    btOk.setText(getString(R.string.ensure) + pictures.size());
                } else {
                    btOk.setText(getString(R.string.ensure));
                }
                break;
            case 5:
                btOk.setText(getString(R.string.ensure));
                break;
            case 6:
                btOk.setText(getString(R.string.ensure));
                break;
        }
    }

    private void setToEditMode() {
        isEditMode = true;
        selectNone();
    }

    /**
     * Resets the label first; only when something is selected does it empty selectMap, redraw, and
     * let onSelectedChanged hide the bar.
     */
    public void selectNone() {
        initMediaNum();//更新底上布局上面的数量
        if (selectMap.size() > 0) {
            for (int i = 0; i < selectMap.size(); i++) {
                selectMap.remove(i);
            }
            selectMap.clear();//移除所有选中对象
            adapter.notifyDataSetChanged();
            onSelectedChanged();
        }
    }

    /** Selects every item, for the album's select-all button. */
    public void selectAll() {
        // Puts every position from 0 to medias.size() - 1 into selectMap; with 12 items the bar
        // appears and the label ends in (12).
        for (int i = 0; i < medias.size(); i++) {
            selectMap.put(i, true);
        }
        adapter.notifyDataSetChanged();
        onSelectedChanged();
    }

    /** The selection as the album counts it: one entry per item, true when selected. */
    public Map<Integer, Boolean> getSelectMap() {
        // Builds a new map so callers see an explicit false for unselected items; 3 items with
        // only position 1 picked give {0=false, 1=true, 2=false}.
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        for (int i = 0; i < medias.size(); i++) {
            map.put(i, selectMap.get(i) != null);
        }
        return map;
    }

    /** Deletes the files of the selected items, then scans the folder again. */
    public void deleteSelected() {
        // Keys index medias, the same list object the adapter sorted in place, so position i names
        // the i-th item in the adapter's order.
        for (int i : selectMap.keySet()) {
            new File(medias.get(i).getPath()).delete();
        }
        // The selection is emptied before the rescan because old positions would point at other
        // files in the new list.
        selectMap.clear();
        onSelectedChanged();
        new AlbumFragment.LoadDataTask().execute();
    }

    /**
     * 当选择发生变化时触发
     */
    private void onSelectedChanged() {
        // With 3 selected the bar shows and the label reads the ensure text followed by (3); at
        // zero the bar hides and the label stays.
        int selectedCount = selectMap.size();
        if (selectedCount > 0) {
            layoutBottom.setVisibility(View.VISIBLE);
            btOk.setText(getString(R.string.ensure) + "(" + selectedCount + ")");
        } else {
            layoutBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Serves item views plus the headers the sticky grid needs; header counts sum to getCount
     * because countHeaders counts each item once.
     */
    class MediasAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        ArrayList<MediaBean> data;
        Context context;

        /**
         * The list is kept by reference and sorted in place, so the caller's list is reordered
         * too.
         */
        public MediasAdapter(Context context, ArrayList<MediaBean> data) {
            this.context = context;
            this.data = data;
            countHeaders();
        }

        public void setData(ArrayList<MediaBean> data) {
            this.data = data;
            countHeaders();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (data != null && data.size() > 0) ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null && !data.isEmpty() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Materials1ItemView itemView;
            if (convertView == null) {
                itemView = new Materials1ItemView(context);
            } else {
                itemView = (Materials1ItemView) convertView;
            }
            itemView.setData(data.get(position));
            itemView.showCheckBox(isEditMode);
            itemView.setChecked(selectMap.get(position) != null ? true : false);//只有被选中才是不为null
            return itemView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        //更新本地头信息
        ArrayList<Header> headers = new ArrayList<Header>();

        /**
         * Sorts newest first, then extends the last header while the date string repeats and opens
         * a new one when it changes; A, A, B give A(2) and B(1).
         */
        private void countHeaders() {
            if (data != null && !data.isEmpty()) {
                Collections.sort(data, new ComparatorMediaBean());
                headers.clear();
                for (MediaBean bean : data) {
                    String sDate = DateTime.getMediaTime(bean.getModifiedTime());
                    Header header = new Header(sDate);
                    Header lastHeader = headers.isEmpty() ? null : headers
                            .get(headers.size() - 1);
                    // same header
                    if (lastHeader != null && TextUtils.equals(lastHeader.title, header.title)) {
                        lastHeader.itemCount++;
                    } else {
                        header.itemCount = 1;
                        headers.add(header);
                    }
                }
            } else {
                headers.clear();
            }

        }

        /**
         * Newest first: a larger time gives -1 and sorts ahead, and equal times keep their order
         * because Collections.sort is stable; comparing avoids an overflowing long-to-int
         * subtraction.
         */
        class ComparatorMediaBean implements Comparator {
            public int compare(Object arg0, Object arg1) {
                MediaBean bean0 = (MediaBean) arg0;
                MediaBean bean1 = (MediaBean) arg1;
                return bean0.getModifiedTime() > bean1.getModifiedTime() ? -1 : bean0.getModifiedTime() < bean1.
                        getModifiedTime() ? 1 : 0;
            }
        }

        @Override
        public int getCountForHeader(int header) {
            return headers.get(header).itemCount;
        }

        @Override
        public int getNumHeaders() {
            return headers.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The header TextView gets its layout and padding once; text and size are set on every
            // call so a recycled view shows the current title.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView) convertView).setPadding(15, 5, 0, 5);
            }
            ((TextView) convertView).setText(headers.get(position).title);//设置素材获取到的头部时间
            ((TextView) convertView).setTextSize(16);
            return convertView;
        }

        private class Header {
            public Header(String title) {
                this.title = title;
            }

            String title;
            int itemCount;
        }

    }

    /**
     * 扫描本地素材文件
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<MediaBean> data = new ArrayList<MediaBean>();

        @Override
        protected void onPreExecute() {
            data.clear();
            if (isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String path1 = Global.getAppPath(context);//获取应用路径
            ArrayList<MediaBean> list = Global.scanMediaFiles(context, path1, mediaType);
            data.addAll(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // medias, the adapter and this task share one list object, so the adapter's in-place
            // sort also reorders medias, and selectMap positions match both.
            medias = data;
            // The first load creates the adapter; later loads hand it the new list, which recounts
            // headers and redraws.
            if (adapter == null) {
                adapter = new AlbumFragment.MediasAdapter(context, data);
            } else {
                adapter.setData(data);
            }
            gridView.setAdapter(adapter);

            if (data == null) {
                loadViewHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFirst = true;
                        new AlbumFragment.LoadDataTask().execute();
                    }
                });
            } else if (data.isEmpty()) {
                loadViewHelper.showEmpty(null);
            } else {
                loadViewHelper.restore();
            }
        }
    }

}
