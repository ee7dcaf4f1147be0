package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.family.params.BLFamilyBaseInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.intferfacer.FamilyListInterface;
import com.dorlalia.airConditioner.Voice.service.BLLocalFamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号主页：列出当前用户的家庭，进入家庭详情、账号与安全、添加设备。
 */
public class AccountMainActivity extends AppCompatActivity implements FamilyListInterface {

    private static final int REQUEST_ACCOUNT = 1;
    Context mContext;
    List<BLFamilyBaseInfo> mFamilyList = new ArrayList<>();
    FamilyListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_main);
        mContext = this;

        RecyclerView familyListView = findViewById(R.id.family_list);
        familyListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new FamilyListAdapter(android.R.layout.simple_list_item_1, mFamilyList);
        familyListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, FamilyDetailActivity.class);
                intent.putExtra("INTENT_FAMILY_ID", mFamilyList.get(position).getFamilyInfo().getFamilyId());
                startActivity(intent);
            }
        });
        findViewById(R.id.account_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AccountAndSecurityActivity.class), REQUEST_ACCOUNT);
            }
        });
        findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AddDeviceActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddDeviceActivity takes the manager's receiver over, so it is set again on every return.
        BLLocalFamilyManager.getInstance().setFamilyListInterface(this);
        BLLocalFamilyManager.getInstance().queryAllFamilyBaseInfo();
    }

    @Override
    public void queryFamilyBaseInfoList(List<BLFamilyBaseInfo> familyList) {
        if (familyList != null) {
            mFamilyList = familyList;
            mAdapter.setNewData(mFamilyList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 已退出登录：回到登录页
        if (requestCode == REQUEST_ACCOUNT && resultCode == AccountAndSecurityActivity.LoginOut) {
            startActivity(new Intent(mContext, SignInActivity.class));
            finish();
        }
    }

    public class FamilyListAdapter extends BaseQuickAdapter<BLFamilyBaseInfo, BaseViewHolder> {

        public FamilyListAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BLFamilyBaseInfo item) {
            helper.setText(android.R.id.text1, item.getFamilyInfo().getFamilyName());
        }
    }
}
