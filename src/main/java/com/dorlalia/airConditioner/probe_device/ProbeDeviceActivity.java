/*
 * Screen that lists LAN-probed devices merged into a persisted history list. On each resume it
 * reloads the saved device and history lists through DorlaliaUtils, then probeList fetches devices
 * via openSdkPackaging.probeList and updates or appends history entries by MAC. probeList then
 * writes the history under HISTORY_KEY, copies names into matching MyApplication.DeviceList
 * entries and refreshes the adapter. Pull-to-refresh repeats the probe. Tapping an item adds it to
 * the saved device list under DEVICE_KEY unless its MAC is already there. Long-press removes one
 * history entry and the clean button clears them all; each of these runs from a CustomDialog
 * callback and rewrites the file.
 */
package com.dorlalia.airConditioner.probe_device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.data.FileManager;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.dorlalia.airConditioner.tools.CustomDialog;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;
import com.dorlalia.airConditioner.tools.DialogInter;
import com.dorlalia.airConditioner.tools.ToastUtils;

import java.util.ArrayList;

public class ProbeDeviceActivity extends AppCompatActivity {
    private ListView listView;
    private Context mContext = this;
    /**
     * Replaced by a freshly loaded list on every onResume, while the adapter was built with the
     * initial empty one, so probeList must rebind the adapter to this field.
     */
    private ArrayList<DeviceInfo> HistoryList = new ArrayList<>();
    private ProbeListAdapter mAdapter;
    private RelativeLayout mFinish, mClean;
    private SwipeRefreshLayout mSwipeLayout;
    private ArrayList<DeviceInfo> DeviceList = new ArrayList<>();
    private DorlaliaUtils dorlaliaUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the activity; the process is killed
        // instead of restoring state.
        if (savedInstanceState != null) {
            //Activity被系统回收后重建时，直接结束进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        setContentView(R.layout.device_list_layout);
        dorlaliaUtils = new DorlaliaUtils(mContext);
        findView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are reloaded before probeList runs so the merge starts from what is saved on
        // file, including changes made on other screens.
        DeviceList = dorlaliaUtils.getDeviceList();
        HistoryList = dorlaliaUtils.getHistoryList();
        probeList();
    }

    public void findView(){
        mFinish = (RelativeLayout) findViewById(R.id.finish);
        mClean = (RelativeLayout) findViewById(R.id.btn_clean);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(R.color.progress_color);
        listView = (ListView) findViewById(R.id.device_list_view);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // The adapter holds the list by reference, so in-place edits show after
        // notifyDataSetChanged, but a replaced list needs setHistoryList.
        mAdapter = new ProbeListAdapter(mContext, HistoryList);
        listView.setAdapter(mAdapter);
    }

    //探测局域网内的ac
    public void probeList() {
        //获取局域网内探测到的ac列表
        ArrayList<DeviceInfo> list = openSdkPackaging.probeList();
        //遍历探测到的ac
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo mdeviceinfo = list.get(i);
            Log.e("probeList","getType"+mdeviceinfo.getType());
            // isUpdate stays true only when no history entry shares the MAC, and that case appends
            // the probed device.
            boolean isUpdate = true;
            //遍历离线缓存
            for (int j = 0; j < HistoryList.size(); j++) {
                //如果探测到的ac的mac地址等于离线缓存中的ac的mac地址
                if (mdeviceinfo.getMac().equals(HistoryList.get(j).getMac())) {
                    //将探测到的ac的属性更新到离线缓存中的ac
                    HistoryList.get(j).setName(mdeviceinfo.getName());
                    // The loop does not stop at the first match, so every history entry with that
                    // MAC is updated; the entry keeps its own id and MAC.
                    HistoryList.get(j).setKey(mdeviceinfo.getKey());
                    HistoryList.get(j).setLock(mdeviceinfo.getLock());
                    HistoryList.get(j).setPassword(mdeviceinfo.getPassword());
                    HistoryList.get(j).setSubdevice(mdeviceinfo.getSubdevice());
                    HistoryList.get(j).setType(mdeviceinfo.getType());
                    isUpdate = false;
                }
            }
            //如果探测到的ac在离线缓存中不存在 添加到离线缓存中
            if (isUpdate) {
                // The probed DeviceInfo object itself is appended, not a copy.
                HistoryList.add(mdeviceinfo);
            }
        }
        //将离线缓存写入文件
        FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
        //如果搜索到的ac在当前运行设备列表中，将搜索到的ac的名称更新到当前运行列表中的ac
        if (MyApplication.DeviceList != null && MyApplication.DeviceList.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DeviceInfo mdeviceinfo = list.get(i);
                for (int j = 0; j < MyApplication.DeviceList.size(); j++) {
                    if (mdeviceinfo.getMac().equals(MyApplication.DeviceList.get(j).getMac())) {
                        MyApplication.DeviceList.get(j).setName(mdeviceinfo.getName());
                    }
                }
            }

        }
        //将离线缓存写入文件
        FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
        // Rebinding is required because onResume may have put a new list object into HistoryList.
        mAdapter.setHistoryList(HistoryList);
        mAdapter.notifyDataSetChanged();
        // The no-argument Handler posts to the current thread's looper; after 1000 ms the spinner
        // is hidden and the success toast shown whatever the probe returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false); //刷新完关闭进度按钮
                ToastUtils.showToast(mContext, getString(R.string.refresh_successed));
            }
        }, 1000);
    }


    public void setListener(){
        // Pull-to-refresh reruns the whole probe, merge and save.
        mSwipeLayout.setOnRefreshListener(() -> probeList());
        mFinish.setOnClickListener(view -> finish());
        mClean.setOnClickListener(view -> {
            CustomDialog mCustomDialog = new CustomDialog(mContext);
            // The callback ignores its boolean, clears the list in place and persists the empty
            // list.
            DialogInter mDialogInter = aBoolean -> {
                HistoryList.clear();
                FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
                mAdapter.setHistoryList(HistoryList);
                mAdapter.notifyDataSetChanged();
            };
            mCustomDialog.createDialog(getString(R.string.hint), getString(R.string.delete_device_hint2), mDialogInter);
        });
        //点击探测到的设备加入分组
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            CustomDialog mCustomDialog = new CustomDialog(mContext);
            // The position indexes HistoryList, which matches the adapter's rows because both
            // point at the same list.
            mCustomDialog.createDialog(getString(R.string.add), HistoryList.get(i).getName() + getString(R.string.joinlist), isSure -> {
                // With an empty device list no duplicate is possible, so the MAC check is skipped.
                if (DeviceList.size() != 0) {
                    if (isAdd(HistoryList.get(i).getMac())) {
                        ToastUtils.showToast(mContext, getString(R.string.been_added));
                    } else {
                        addDataToDeviceList(i);
                    }
                } else {
                    addDataToDeviceList(i);
                }
            });
        });
        //长按删除设备
        listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            CustomDialog mCustomDialog = new CustomDialog(mContext);
            DialogInter mDialogInter = aBoolean -> {
                // Removal is by row index, then the shortened list is saved and redrawn.
                HistoryList.remove(i);
                FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
                mAdapter.setHistoryList(HistoryList);
                mAdapter.notifyDataSetChanged();
            };

            mCustomDialog.createDialog(getString(R.string.hint), getString(R.string.delete_device_hint), mDialogInter);
            return true;
        });

    }

    /**
     * The same DeviceInfo instance now sits in both lists, so later in-place history updates also
     * change this entry in memory until the lists are reloaded.
     */
    private void addDataToDeviceList(int position){
        DeviceList.add(HistoryList.get(position));
        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, DeviceList);
        ToastUtils.showToast(mContext, getString(R.string.successfully_added));
    }

    /**
     * Linear scan by MAC that returns true if any entry matches; mac must be non-null because
     * equals is called on it.
     */
    private boolean isAdd(String mac){
        boolean isAdd = false;
        for (int i = 0; i < DeviceList.size(); i++) {
            if (mac.equals(DeviceList.get(i).getMac())) {
                isAdd = true;
            }
        }
        return isAdd;
    }

}
