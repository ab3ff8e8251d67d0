/*
 * Lets the user pick an address by typing keywords and choosing from Baidu suggestion-search
 * results. The chosen or typed text goes back to the caller as the "address" extra with RESULT_OK.
 * onCreate reads the starting text and runs init, which wires the text watcher and then sets that
 * text, so the first search starts at once. Only one request is out at a time: requestSuggestion
 * marks it in mRequestedKeyword, and onGetSuggestionResult clears the mark and then either asks
 * again for newer text or fills the list.
 */
package com.belbevik.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.belbevik.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LocationSelectActivity extends Activity implements OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

    @ViewById
    EditText txtKeywords;

    @ViewById
    TextView txtNoResult;

    @ViewById
    ListView listView;

    @ViewById
    ImageView btnCancel;

    /**
     * Rows behind the list, each with "key" (suggestion name) and "location" (city, a space,
     * district); the click handler reads rows by position, so this must stay the adapter's own
     * data.
     */
    private List<Map<String, String>> mList;
    /**
     * Starting text from the caller's "address" extra; null when the extra is absent.
     */
    private String keywords;

    private SimpleAdapter mAdapter;
    private SuggestionSearch mSuggestionSearch = null;
    // Keyword of the suggestion request in flight, or null when none is pending.
    private String mRequestedKeyword;
    private double mLatitude;
    private double mLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        keywords = getIntent().getStringExtra("address");

        init();

    }

    private void init() {
        // The listener is set before any request can be sent; the instance is released in
        // onDestroy.
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // Added before the setText below, so the preset text passes through this watcher like
        // typed text.
        txtKeywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text never sends a request; it just swaps the list for the no-result view.
                if (TextUtils.isEmpty(s)) {
                    txtNoResult.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    // Only one request is in flight at a time; text typed meanwhile is
                    // requested when that reply arrives.
                    if (mRequestedKeyword == null) {
                        requestSuggestion(s.toString());
                    }
                }
            }
        });

        // A non-empty preset starts a suggestion request through the watcher above.
        txtKeywords.setText(keywords);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Location and name are joined and every space removed, e.g. location "Beijing
                // Haidian" with key "Zhongguancun" gives "BeijingHaidianZhongguancun".
                String address = (mList.get(position).get("location") + mList.get(position).get("key")).replaceAll(" ", "");
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Marked before sending so afterTextChanged holds further requests until this reply arrives.
     */
    private void requestSuggestion(String keyword) {
        mRequestedKeyword = keyword;
        if (!mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .keyword(keyword)
                .city("")//设置搜索城市
        )) {
            // Not sent, so no reply will come: the next keystroke asks again.
            mRequestedKeyword = null;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // The mark is read and cleared first so that requestSuggestion below can set a fresh one.
        String requested = mRequestedKeyword;
        mRequestedKeyword = null;
        String current = txtKeywords.getText().toString();
        // E.g. "sh" was requested but the field now holds "sha": this reply is dropped and "sha"
        // is requested; if the field was emptied, nothing is sent, as the watcher already showed
        // the no-result view.
        if (!current.equals(requested)) {
            // The text changed meanwhile: drop this reply and ask for the current text.
            if (!TextUtils.isEmpty(current)) {
                requestSuggestion(current);
            }
            return;
        }
        if (res == null || res.getAllSuggestions() == null) {
            txtNoResult.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        } else {
            // A fresh list per reply; suggestions with an empty name or empty city are left out.
            mList = new ArrayList<Map<String, String>>();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                if (TextUtils.isEmpty(info.key)) {
                    continue;
                }
                if (TextUtils.isEmpty(info.city)) {
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", info.key);
                map.put("location", info.city + " " + info.district);
                mList.add(map);
            }
            // The list is shown even when every suggestion was filtered out.
            txtNoResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Maps "key" to txt_name and "location" to txt_location; a new adapter replaces the
            // previous one on each reply.
            mAdapter = new SimpleAdapter(this,
                    mList,
                    R.layout.item_location_select,
                    new String[]{"key", "location"},
                    new int[]{R.id.txt_name, R.id.txt_location});
            //绑定适配器
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null or failed result leaves the stored coordinates unchanged.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        mLatitude = geoCodeResult.getLocation().latitude;
        mLongitude = geoCodeResult.getLocation().longitude;


    }

    @Click
    void btnCancel() {
        String address = txtKeywords.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    protected void onDestroy() {
        // Releases the search instance created in init.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
