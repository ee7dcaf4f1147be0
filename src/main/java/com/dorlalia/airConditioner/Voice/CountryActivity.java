/*
 * Lets the user pick a country from a string array resource and returns the choice to the calling
 * activity. Every entry is shown in a RecyclerView through CountryListAdapter. On each text change
 * the search box rebuilds the adapter with either the filtered matches in mCountryNameList2 or the
 * full mCountryNameList. A tap splits the entry on "-", puts the whole entry and its code in the
 * result intent, and finishes. Leaving by the home arrow or the back key sets result code 666 with
 * no data.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.common.DVConstants;

import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends AppCompatActivity {

    SearchView mSearchView;
    private RecyclerView mCountryListView;
    private CountryListAdapter mAdapter;
    /**
     * The full list, filled once in onCreate and not changed afterwards.
     */
    private List<String> mCountryNameList = new ArrayList<String>();
    /**
     * The matches for the latest non-empty query, cleared and refilled on each change.
     */
    private List<String> mCountryNameList2 = new ArrayList<String>();
    private ImageView addFamily;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        mContext = this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.Choose_the_country));
        actionBar.setDisplayHomeAsUpEnabled(true);
        mSearchView = findViewById(R.id.searchView);
        // search_src_text is the SearchView's inner text field. It is looked up so the hint and
        // colours can be set on it directly.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHint(getResources().getString(R.string.Enter_country_name));
        searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.white));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.eair_text_black));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.bl_hint_color));

        // Each entry is expected to be a name, a dash, then a code, for example "Alpha-12".
        String[] country_code_list = getResources().getStringArray(R.array.country_code_list);
        for (int i = 0; i < country_code_list.length; i++) {
            mCountryNameList.add(country_code_list[i]);
        }
        //初始化列表
        mCountryListView = (RecyclerView) findViewById(R.id.fanily_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mCountryListView.setLayoutManager(layoutManager);
        mAdapter = new CountryListAdapter(R.layout.item_country_list, mCountryNameList);
        mCountryListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mCountryNameList, which matches the rows only while this adapter
                // is shown.
                String data = mCountryNameList.get(position);
                // "Alpha-12" splits into ["Alpha", "12"], so countryCode becomes "12". An entry
                // made only of dashes splits into no pieces, which the length check catches.
                String[] split = data.split("-");
                if (split == null) {
                    Log.e("split", "split==null");
                    return;
                }
                if (split.length == 0) {
                    Log.e("split", "split==0");
                    return;
                }
                String countryCode = split[1];
                Intent intent = new Intent();
                // The caller gets the full entry under "data" and the code alone under
                // "CountryCode". DVConstants.CountryConstans.resultCode marks that a real choice
                // was made.
                intent.putExtra("data", data);
                intent.putExtra("CountryCode", countryCode);
                setResult(DVConstants.CountryConstans.resultCode, intent);
                finish();
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves the submit to the SearchView's default handling, because
            // filtering already happens on every change.
            @Override
            public boolean onQueryTextSubmit(String newText) {
                //提交查询时回调的方法
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //当输入改变时回调的方法
                if (!TextUtils.isEmpty(newText)) {
                    // Clearing first drops matches left over from the previous query.
                    mCountryNameList2.clear();
                    for (int i = 0; i < mCountryNameList.size(); i++) {
                        String name = mCountryNameList.get(i);
                        // A case-insensitive substring match on the whole entry, so "AL" finds
                        // "Alpha-12" and "12" finds it by its code.
                        if (name.toLowerCase().contains(newText.toLowerCase())) {
                            mCountryNameList2.add(name);
                        }
                    }
                    // A fresh adapter is built for each change. Its listener reads
                    // mCountryNameList2, so click positions match the filtered rows.
                    mAdapter = new CountryListAdapter(R.layout.item_country_list, mCountryNameList2);
                    mCountryListView.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                            // Uses the same split and result steps as the full-list listener, but
                            // reads the entry from the filtered list.
                            String data = mCountryNameList2.get(position);
                            String[] split = data.split("-");
                            if (split == null) {
                                Log.e("split", "split==null");
                                return;
                            }
                            if (split.length == 0) {
                                Log.e("split", "split==0");
                                return;
                            }
                            String countryCode = split[1];
                            Intent intent = new Intent();
                            intent.putExtra("data", data);
                            intent.putExtra("CountryCode",countryCode);
                            setResult(DVConstants.CountryConstans.resultCode, intent);
                            finish();

                        }
                    });
                } else {
                    // An empty query restores the full list. The listener must read
                    // mCountryNameList again, because the filtered list no longer matches the rows.
                    mAdapter = new CountryListAdapter(R.layout.item_country_list, mCountryNameList);
                    mCountryListView.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            String data = mCountryNameList.get(position);
                            String[] split = data.split("-");
                            if (split == null) {
                                Log.e("split", "split==null");
                                return;
                            }
                            if (split.length == 0) {
                                Log.e("split", "split==0");
                                return;
                            }
                            String countryCode = split[1];
                            Intent intent = new Intent();
                            intent.putExtra("data", data);
                            intent.putExtra("CountryCode", countryCode);
                            setResult(DVConstants.CountryConstans.resultCode, intent);
                            finish();

                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Binds each string entry unchanged to the row's textView.
     */
    public class CountryListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public CountryListAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.textView, item);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Code 666 with no intent lets the caller tell a cancel from a choice.
            setResult(666);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(666);
            CountryActivity.this.finish();
            // Returning true consumes the back key, so the default back handling does not run
            // after finish.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
