/*
 * Chooses the service region and then sends the user on to the account screen or the sign-in
 * screen. On a first launch it lists three regions. Picking one stores its index under "Area" in
 * the "UserInfo" preferences and initialises the SDK for that index. On later launches the stored
 * index is used at once and the list is never set up. In both paths, a stored user id and login
 * session lead to a local login and AccountMainActivity; otherwise SignInActivity opens. This
 * activity then finishes.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLLoginResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends AppCompatActivity {

    Context mContext ;
    List<String> mAreaNameList = new ArrayList<>() ;
    SharedPreferences mSharedPreferences ;
    SharedPreferences.Editor editor ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        mContext = this ;
        ActionBar actionBar =getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.SelectArea));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Private preferences shared by both launch paths; the editor is only used when a region
        // is picked.
        mSharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        // 3 means no area has been chosen yet
        int flag = mSharedPreferences.getInt("Area" ,3) ;
        // A stored region skips the list entirely, even though the layout has already been set.
        if (flag != 3){
            // The SDK is set up for the stored region before any login call is made.
            MyApplication.sdkInit(flag,mContext);
            // Both the user id and the login session must be non-empty; if either is empty, the
            // user goes to sign-in.
            if (!TextUtils.isEmpty(MyApplication.mBLUserInfoUnits.getUserid())&&
                    !TextUtils.isEmpty(MyApplication.mBLUserInfoUnits.getLoginsession())){
                // Rebuilds a login result from the stored user fields and hands it to
                // BLAccount.localLogin. The status, message and error are only logged, so
                // AccountMainActivity opens whatever they are.
                BLLoginResult result=new BLLoginResult();
                Log.e("result","getUserid="+MyApplication.mBLUserInfoUnits.getUserid());
                Log.e("result","getIconpath="+MyApplication.mBLUserInfoUnits.getIconpath());
                Log.e("result","getNickname="+MyApplication.mBLUserInfoUnits.getNickname());
                Log.e("result","getSex="+MyApplication.mBLUserInfoUnits.getSex());
                Log.e("result","getLoginip="+MyApplication.mBLUserInfoUnits.getLoginip());
                Log.e("result","getLogintime="+MyApplication.mBLUserInfoUnits.getLogintime());
                result.setUserid(MyApplication.mBLUserInfoUnits.getUserid());
                result.setLoginsession(MyApplication.mBLUserInfoUnits.getLoginsession());
                result.setIconpath(MyApplication.mBLUserInfoUnits.getIconpath());
                result.setNickname(MyApplication.mBLUserInfoUnits.getNickname());
                result.setSex(MyApplication.mBLUserInfoUnits.getSex());
                result.setLoginip(MyApplication.mBLUserInfoUnits.getLoginip());
                result.setLogintime(MyApplication.mBLUserInfoUnits.getLogintime());
                BLLoginResult loginResult = BLAccount.localLogin(result);
                int status = loginResult.getStatus();
                String msg = loginResult.getMsg();
                int error = loginResult.getError();
                Log.e("result","status="+status);
                Log.e("result","msg="+msg);
                Log.e("result","error="+error);
                Intent intent = new Intent();
                intent.setClass(mContext,AccountMainActivity.class);
                // The activity finishes right after starting the next screen, so it does not stay
                // on the back stack.
                startActivityForResult(intent,111);
                finish();
            }else {
                Intent intent = new Intent();
                intent.setClass(mContext,SignInActivity.class);
                startActivityForResult(intent,111);
                finish();
            }
        }else {
            initData();
            RecyclerView mAreaListView = (RecyclerView) findViewById(R.id.select_list);
            mAreaListView.setLayoutManager(new LinearLayoutManager(mContext));
            AreaListAdapter mAdapter = new AreaListAdapter(R.layout.item_area, mAreaNameList);
            mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
            mAreaListView.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position is 0, 1 or 2, following the order in initData, so the value 3 is
                    // never stored and keeps meaning "not chosen". commit writes synchronously, so
                    // the next launch takes the stored-region path.
                    editor.putInt("Area",position);
                    editor.commit();
                    MyApplication.sdkInit(position,mContext);
                    Log.e("result","result=1");
                    // Same login check and routing as the stored-region path, now using the region
                    // just picked.
                    if (!TextUtils.isEmpty(MyApplication.mBLUserInfoUnits.getUserid())&&
                            !TextUtils.isEmpty(MyApplication.mBLUserInfoUnits.getLoginsession())){
                        Log.e("result","result=2");
                        BLLoginResult result=new BLLoginResult();
                        result.setUserid(MyApplication.mBLUserInfoUnits.getUserid());
                        result.setLoginsession(MyApplication.mBLUserInfoUnits.getLoginsession());
                        result.setIconpath(MyApplication.mBLUserInfoUnits.getIconpath());
                        result.setNickname(MyApplication.mBLUserInfoUnits.getNickname());
                        result.setSex(MyApplication.mBLUserInfoUnits.getSex());
                        result.setLoginip(MyApplication.mBLUserInfoUnits.getLoginip());
                        result.setLogintime(MyApplication.mBLUserInfoUnits.getLogintime());
                        BLLoginResult loginResult = BLAccount.localLogin(result);
                        int status = loginResult.getStatus();
                        String msg = loginResult.getMsg();
                        int error = loginResult.getError();
                        Log.e("result","status="+status);
                        Log.e("result","msg="+msg);
                        Log.e("result","error="+error);
                        Intent intent = new Intent();
                        intent.setClass(mContext,AccountMainActivity.class);
                        startActivityForResult(intent,111);
                        finish();
                    }else {
                        Log.e("result","result=3");
                        Intent intent = new Intent();
                        intent.setClass(mContext,SignInActivity.class);
                        startActivityForResult(intent,111);
                        finish();
                    }

                }
            });
        }

    }
    /**
     * The up arrow closes the screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The order of these names sets the index that is stored as "Area" and passed to sdkInit.
     */
    public void initData(){
        mAreaNameList.add(getResources().getString(R.string.ChinaRegion));
        mAreaNameList.add(getResources().getString(R.string.EuropeanRegion));
        mAreaNameList.add(getResources().getString(R.string.otherRegions));
    }
    /**
     * Shows one region name per row.
     */
    public class AreaListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


        public AreaListAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.textView, item);
        }


    }
}
