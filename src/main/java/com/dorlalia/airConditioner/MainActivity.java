/*
 * Shows the saved devices as rows, refreshes each row by sending a fixed query to every device and
 * decoding the reply once its checksum matches, and lets the user switch power for one or all
 * devices and rename, lock, delete or reorder them. onResume loads DeviceList and HistoryList,
 * probe_and_update_List merges probe results into both and saves them, and Refresh rebuilds the
 * devices row maps that the adapter shows before starting the per-device queries. Power and delete
 * actions pair rows with DeviceList by position, and Refresh builds rows in DeviceList order.
 * DeviceList is written to file on stop, on quit and after a delete.
 */
package com.dorlalia.airConditioner;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.Voice.SelectAreaActivity;
import com.dorlalia.airConditioner.data.FileManager;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.dorlalia.airConditioner.probe_device.ProbeDeviceActivity;
import com.dorlalia.airConditioner.tools.CustomDialog;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;
import com.dorlalia.airConditioner.tools.DialogInter;
import com.dorlalia.airConditioner.tools.ToastUtils;
import com.dorlalia.airConditioner.view.DragListAdapter;
import com.dorlalia.airConditioner.view.DragListView;
import com.dorlalia.airConditioner.view.OnResultInterface;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Passed to DragListAdapter as its OnResultInterface, so saveResult receives a row list and
 * reorders DeviceList to match it.
 */
public class MainActivity extends AppCompatActivity implements OnResultInterface {
    private Context mContext = this;
    private DorlaliaUtils dorlaliaUtils;
    private FloatingActionMenu menuBlue;
    private RelativeLayout progress;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView cancleTask;
    private FloatingActionButton open, close;
    private DragListView listView;
    private TextView txt_refresh, txt_change;
    private DragListAdapter adapter = null;
    private RelativeLayout main_setting;
    private LinearLayout ll_probe;
    private LinearLayout ll_config;
    private LinearLayout ll_voice;
    /**
     * Devices seen in probes, merged by mac in probe_and_update_List and saved under HISTORY_KEY.
     */
    private ArrayList<DeviceInfo> HistoryList = new ArrayList<>();
    /**
     * Devices shown in the list, in display order. It is the same object as
     * MyApplication.DeviceList after onResume or a list click, and it is saved under DEVICE_KEY.
     */
    private ArrayList<DeviceInfo> DeviceList = new ArrayList<>();
    /**
     * One row map per DeviceList entry, built by Refresh in the same order and then filled in by
     * the refresh thread or tasks. The keys are lock, device_name, device_mac, set_temp,
     * room_temp, power, power_on, device_state and device_icon.
     */
    private ArrayList<Map<String, Object>> devices = new ArrayList<>();
    /**
     * Last reply code from a single power switch or from the query made on a list click.
     */
    private int errorCode = 0;
    /**
     * Counters for setAllPower, shared between its background thread and the UI runnable that
     * reports and resets them.
     */
    int succeed = 0, failed = 0;
    /**
     * Message code that mHandler answers by probing, refreshing and ending the swipe spinner.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    /**
     * Main-thread handler whose REFRESH_COMPLETE case does the same probe, refresh and spinner
     * reset as the swipe listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    //扫描得到新设备并添加到设备list
                    probe_and_update_List();
                    Refresh();
                    // 拿数据
                    mSwipeLayout.setRefreshing(false);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must exist before onResume, which loads both lists through it.
        dorlaliaUtils = new DorlaliaUtils(mContext);
        // Views are looked up before setListener attaches handlers to them.
        findView();
        setListener();
    }


    @Override
    protected void onResume() {
        // Both lists are reloaded on every resume, replacing the in-memory copies, before fresh
        // probe results are merged and the rows rebuilt.
        DeviceList = dorlaliaUtils.getDeviceList();
        HistoryList = dorlaliaUtils.getHistoryList();
        // Assigns the same list object, so later changes made here are visible through
        // MyApplication.DeviceList.
        MyApplication.DeviceList = DeviceList;
        probe_and_update_List();
        Refresh();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Saves DeviceList, including drag order and edits, every time the screen stops.
        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, DeviceList);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        CustomDialog customDialog = new CustomDialog(mContext);
        // On confirm, DeviceList is saved first because System.exit ends the process at once,
        // without running onStop.
        DialogInter dialogInter = isOK -> {
            FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, DeviceList);
            System.exit(0);
        };
        customDialog.createDialog(getString(R.string.prompt), getString(R.string.is_quit), dialogInter);
    }

    private void findView() {
        progress = (RelativeLayout) findViewById(R.id.progress);
        cancleTask = (TextView) findViewById(R.id.cancle_task);
        menuBlue = (FloatingActionMenu) findViewById(R.id.menu_blue);
        open = (FloatingActionButton) findViewById(R.id.open);
        close = (FloatingActionButton) findViewById(R.id.close);
        listView = (DragListView) findViewById(R.id.device_list_view);
        // devices is handed over here and is afterwards only cleared, refilled or shrunk, never
        // reassigned, so the adapter keeps seeing the current rows.
        adapter = new DragListAdapter(MainActivity.this, devices, this);
        // The power icon on a row toggles that row's device through setitemPower.
        adapter.setOnItemPowerClickListener(new DragListAdapter.onItemPowerListener() {
            @Override
            public void onPowerClick(int index) {
                setitemPower(index);
            }
        });
        listView.setAdapter(adapter);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        txt_refresh = (TextView) findViewById(R.id.txt_refresh);
        main_setting = (RelativeLayout) findViewById(R.id.main_setting);
        ll_probe = (LinearLayout) findViewById(R.id.ll_probe);
        ll_config = (LinearLayout) findViewById(R.id.ll_config);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        txt_change = (TextView) findViewById(R.id.txt_drag_menu);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(R.color.redcolor);
    }


    /**
     * Merges openSdkPackaging.probeList into both lists by mac. A matching entry gets name, key,
     * lock, password, subdevice and type copied from the probe. A probed mac that HistoryList
     * lacks is appended there, but new macs are not added to DeviceList. Both lists are saved,
     * then every DeviceList entry is passed to openSdkPackaging.addDevice.
     */
    public void probe_and_update_List() {
        ArrayList<DeviceInfo> probeList = openSdkPackaging.probeList();
        for (int i = 0; i < probeList.size(); i++) {
            DeviceInfo deviceInfo = probeList.get(i);
            Log.e("DeviceList", "dimac=" + deviceInfo.getMac());
            Log.e("DeviceList", "dimac=" + deviceInfo.getLock());
            Log.e("DeviceList", "dikey=" + deviceInfo.getKey());

            // There is no break, so every DeviceList entry with this mac is updated, not just the
            // first.
            for (int i1 = 0; i1 < DeviceList.size(); i1++) {
                if (deviceInfo.getMac().equals(DeviceList.get(i1).getMac())) {
                    DeviceList.get(i1).setName(deviceInfo.getName());
                    DeviceList.get(i1).setKey(deviceInfo.getKey());
                    DeviceList.get(i1).setLock(deviceInfo.getLock());
                    DeviceList.get(i1).setPassword(deviceInfo.getPassword());
                    DeviceList.get(i1).setSubdevice(deviceInfo.getSubdevice());
                    DeviceList.get(i1).setType(deviceInfo.getType());
                }
            }
            // Cleared when any history entry has the mac. If a mac appears twice in probeList, it
            // is appended only once, because the second copy finds the first.
            boolean is_be_added = true;
            for (int j = 0; j < HistoryList.size(); j++) {
                if (deviceInfo.getMac().equals(HistoryList.get(j).getMac())) {
                    HistoryList.get(j).setName(deviceInfo.getName());
                    HistoryList.get(j).setKey(deviceInfo.getKey());
                    HistoryList.get(j).setLock(deviceInfo.getLock());
                    HistoryList.get(j).setPassword(deviceInfo.getPassword());
                    HistoryList.get(j).setSubdevice(deviceInfo.getSubdevice());
                    HistoryList.get(j).setType(deviceInfo.getType());
                    is_be_added = false;
                }
            }

            if (is_be_added) {
                // The probed object itself is stored, so later edits to it also change this
                // history entry.
                HistoryList.add(deviceInfo);
            }
            // History is rewritten once for each probed device, inside the loop.
            FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
        }
        // Written even when the probe returns nothing, so the in-memory DeviceList is saved in any
        // case.
        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, DeviceList);
        Handler mHandler = new Handler();
        // Posted to the current thread's queue, so addDevice runs after the calling callback has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < DeviceList.size(); i++) {
                    openSdkPackaging.addDevice(DeviceList.get(i));
                }
            }
        });
    }

    /**
     * Rebuilds one placeholder row per DeviceList entry, with -- temperatures, power 0, the gray
     * power icon and s_init, then starts the queries that fill the rows in. With an empty
     * DeviceList nothing is cleared and the old rows stay on screen.
     */
    public void Refresh() {
        if (DeviceList.size() > 0) {
            devices.clear();
            for (int i = 0; i < DeviceList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                DeviceInfo deviceInfo = DeviceList.get(i);
                // Any nonzero lock counts as locked and is stored as 1, so rows hold 0 or 1 until
                // a reply overwrites the value from byte 3.
                boolean lock = deviceInfo.getLock() == 0 ? false : true;
                map.put("lock", lock ? 1 : 0);
                map.put("device_name", deviceInfo.getName());
                map.put("device_mac", deviceInfo.getMac());
                map.put("set_temp", "--°C");
                map.put("room_temp", "--°C");
                map.put("power", 0);
                map.put("power_on", R.drawable.power_on_off_gray);
                map.put("device_state", R.drawable.s_init);
                // Same test on the lock field: 0 picks device_icon, and any other value picks
                // device_icon2.
                if (deviceInfo.lock == 0) {
                    map.put("device_icon", R.drawable.device_icon);
                } else {
                    map.put("device_icon", R.drawable.device_icon2);
                }
                devices.add(map);
                // Runs once per row inside the loop, so the adapter is told after each row is
                // added.
                adapter.notifyDataSetChanged();
            }
            try {
                //当连接的设备台数大于5台时使用线程方式查询
                if (DeviceList.size() > 5) {
                    RefreshThread();
                } else {//当连接的设备台数不大于5台时使用异步任务方式查询
                    for (int i = 0; i < DeviceList.size(); i++) {
                        RefreshTask refreshTask = new RefreshTask();
                        // Each mac gets its own task on the shared thread pool. Replies can
                        // therefore finish in any order, and each task finds its row by mac.
                        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceList.get(i).getMac());
                    }
                }
            } catch (Exception e) {
                // If the thread or tasks fail to start, one toast is shown and the rows keep their
                // placeholder values.
                ToastUtils.showToast(mContext, getString(R.string.control_device_refresh_fail));

            }
        }
    }

    /**
     * 刷新列表时，创建一个线程依次查询各设备
     */
    private void RefreshThread() {
        // Constructed here on the UI thread, which is when the rows field copies devices, before
        // start runs the loop.
        RefreshThread refreshThread = new RefreshThread();
        // One thread queries the devices one after another, so the total time grows with the
        // device count.
        refreshThread.start();
    }

    /**
     * 处理子线程
     */
    class RefreshThread extends Thread {
        // The rows as Refresh built them, copied on the UI thread, so that a later Refresh
        // clearing devices can't change the list this thread walks.
        private final ArrayList<Map<String, Object>> rows = new ArrayList<>(devices);

        @Override
        public void run() {
            // Walks DeviceList by index and sends each mac the same fixed request the tasks use.
            // Each reply is handled before the next request goes out.
            for (int i = 0; i < DeviceList.size(); i++) {
                JsonObject out = openSdkPackaging.passThrough(DeviceList.get(i).getMac(), "010300000008440c");
                // Code 0 means the reply carries data. Any other code only changes the row's state
                // icon in the else branch.
                int code = out.get(DVConstants.CODE).getAsInt();
                if (code == 0) {
                    String recdata = out.get(DVConstants.DATA).getAsString();
                    // The hex reply becomes bytes two characters at a time, so "0a1f" gives {0x0a,
                    // 0x1f}. Integer division drops an odd trailing character.
                    byte[] buf =new byte[recdata.length() / 2];
                    for (int t = 0; t < recdata.length() / 2; t++) {
                        buf[t] = (byte) Integer.parseInt(recdata.substring(t * 2, t * 2 + 2), 16);
                    }
                    // The checksum covers all but the last two bytes, which hold it low byte
                    // first. For a 21-byte reply, buf[19] is compared as the low byte and buf[20]
                    // as the high byte.
                    int crc = MyApplication.Modbus_CRC16(buf, recdata.length() / 2 - 2);
                    //CRC校验对比
                    if (crc == ((buf[recdata.length() / 2 - 1] & 0xff) << 8 | (buf[recdata.length() / 2 - 2] & 0xff))) {
                        // Reached only when the checksum matches. On a mismatch this device's row
                        // keeps its previous values.
                        for (Map map : rows) {
                            Log.e("RefreshThread", "进入循环");
                            if (map.get("device_mac").equals(DeviceList.get(i).getMac())) {
                                // s_local is replaced at once by the drawable for getDeviceState,
                                // so the final icon comes from the device state.
                                map.put("device_state", R.drawable.s_local);
                                String state = openSdkPackaging.getDeviceState(map.get("device_mac").toString());
                                map.put("device_state", dorlaliaUtils.getStateDrawable(state));
                                // Row fields come from fixed offsets in the reply: lock from byte
                                // 3, power from bit 0 of byte 4, room temperature from byte 7 and
                                // set temperature from byte 8. Bytes 7 and 8 are read unsigned.
                                int lock = buf[3];
                                int power = buf[4] & 0x01;
                                // Stored as the raw signed byte, and setitemPower and setAllPower
                                // later send this value back to the device.
                                map.put("lock", lock);
                                map.put("power", power);
                                map.put("room_temp", (buf[7] & 0xff) + "°C");
                                int set_temp = buf[8] & 0xff;
                                // Power 1 picks the lit icon and 0 the gray one. setitemPower
                                // reads the stored power to decide which way to switch.
                                if (power == 0) {
                                    map.put("power_on", R.drawable.power_on_off_gray);
                                } else {
                                    map.put("power_on", R.drawable.power_on_off);
                                }
                                map.put("set_temp", set_temp + "°C");
                            }
                        }
                        Log.e("RefreshThread", "循环结束");
                        // notifyDataSetChanged must run on the UI thread, so the update for each
                        // device is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("RefreshThread", "执行刷新");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    for (Map map : rows) {
                        if (map.get("device_mac").equals(DeviceList.get(i).getMac())) {
                            // Code -7 shows s_remote2 without asking getDeviceState. Other error
                            // codes take the icon from the device state.
                            if (code == -7) {
                                map.put("device_state", R.drawable.s_remote2);
                            } else {
                                String state = openSdkPackaging.getDeviceState(map.get("device_mac").toString());
                                map.put("device_state", dorlaliaUtils.getStateDrawable(state));
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("RefreshThread", "执行刷新");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            // Posted after every device has been tried, whatever their codes, so the success toast
            // also appears when some queries failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(mContext, getString(R.string.refresh_successed));
                    Log.e("RefreshThread", "大循环结束");
                }
            });
        }
    }

    /**
     * 在历史设备列表中找到该Mac的设备，非删除时更新其名称，并保存至历史设备列表文件
     *
     * @param mac     需要修改的设备mac
     * @param name    设备名称数据
     * @param flagDel 是否为删除
     * @throws IOException
     */
    private void updateProbeDeviceList(String mac, String name, boolean flagDel) throws IOException {
        // Reads a fresh history list from dorlaliaUtils. The local name shadows the HistoryList
        // field, which is not changed here.
        ArrayList<DeviceInfo> HistoryList = dorlaliaUtils.getHistoryList();
        // With null or empty history there is no entry to match, so no file is written.
        if (HistoryList == null || HistoryList.size() <= 0) {
            return;
        }
        for (int j = 0; j < HistoryList.size(); ++j) {
            if (HistoryList.get(j).getMac().equals(mac)) {
                if (!flagDel) {
                    HistoryList.get(j).setName(name);
                }
                // Saved once per matching entry, so a mac that appears twice causes two writes.
                FileManager.writeObjectToFile(DVConstants.HISTORY_KEY, HistoryList);
            }
        }
    }

    /**
     * Queries one device in the background and updates its row on the UI thread. The mac is kept
     * in a field so onPostExecute can find the row.
     */
    private class RefreshTask extends AsyncTask<String, Void, JsonObject> {
        String mac;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JsonObject doInBackground(String... params) {
            // Refresh always passes exactly one mac.
            mac = params[0];
            JsonObject out = openSdkPackaging.passThrough(mac, "010300000008440c");
            return out;
        }

        @Override
        protected void onPostExecute(JsonObject out) {
            super.onPostExecute(out);
            // A null result from passThrough leaves the row as Refresh built it.
            if (out == null) {
                return;
            }
            // Decoding, checksum and byte offsets match RefreshThread, but this runs on the UI
            // thread and edits devices directly rather than a copy.
            int code = out.get(DVConstants.CODE).getAsInt();
            Log.e("RefreshTask", "out=" + out);
            if (code == 0) {
                String recdata = out.get(DVConstants.DATA).getAsString();
                byte[] buf =new byte[recdata.length() / 2];
                for (int t = 0; t < recdata.length() / 2; t++) {
                    buf[t] = (byte) Integer.parseInt(recdata.substring(t * 2, t * 2 + 2), 16);
                }
                int crc = MyApplication.Modbus_CRC16(buf, recdata.length() / 2 - 2);
                //CRC校验对比
                if (crc == ((buf[recdata.length() / 2 - 1] & 0xff) << 8 | (buf[recdata.length() / 2 - 2] & 0xff))) {

                    // Rows are matched by mac, so a row rebuilt by a later Refresh with the same
                    // mac is still found.
                    for (Map map : devices) {
                        if (map.get("device_mac").equals(mac)) {
                            map.put("device_state", R.drawable.s_local);
                            String state = openSdkPackaging.getDeviceState(map.get("device_mac").toString());
                            map.put("device_state", dorlaliaUtils.getStateDrawable(state));
                            int lock = buf[3];
                            int power = buf[4] & 0x01;
                            map.put("lock", lock);
                            map.put("power", power);
                            map.put("room_temp", (buf[7] & 0xff) + "°C");
                            int set_temp = buf[8] & 0xff;
                            Log.e("RefreshTask", "mac=" + mac);
                            Log.e("RefreshTask", "lock=" + lock);
                            if (power == 0) {
                                map.put("power_on", R.drawable.power_on_off_gray);
                            } else {
                                map.put("power_on", R.drawable.power_on_off);
                            }
                            map.put("set_temp", set_temp + "°C");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On an error code, -7 gives s_remote2 and other codes take the getDeviceState
                // icon, as in RefreshThread.
                for (Map map : devices) {
                    if (map.get("device_mac").equals(mac)) {
                        if (code == -7) {
                            map.put("device_state", R.drawable.s_remote2);
                        } else {
                            String state = openSdkPackaging.getDeviceState(map.get("device_mac").toString());
                            map.put("device_state", dorlaliaUtils.getStateDrawable(state));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置单个设备电源开关
     *
     * @param index 按钮下标
     */
    public void setitemPower(int index) {
        // Runs on a new thread. Row index supplies the current lock and power, and DeviceList at
        // the same index supplies the mac.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int power;
                Map map = devices.get(index);
                int lock = (int) map.get("lock");
                power = (int) map.get("power");

                String Mac = DeviceList.get(index).getMac();
                Log.e("Mac", "Mac=" + Mac);
                Log.e("power", "power=" + power);
                Log.e("lock", "lock=" + lock);

                // Sends the opposite of the row's power, with the row's lock passed along. Power 0
                // sends 1, and any other value sends 0.
                JsonObject out = openSdkPackaging.passThrough(Mac, dorlaliaUtils.CreatData(6, 0, lock, power == 0 ? 1 : 0));
                int code = out.get("code").getAsInt();
                errorCode = code;
                Log.e("code", "code=" + code);
                if (code == 0) {
                    // Only a success rebuilds the rows, on the UI thread. A failure is recorded
                    // only in errorCode.
                    runOnUiThread(() -> Refresh());
                }
            }
        };
        thread.start();
    }

    /**
     * 设置所有的设备电源开关
     *
     * @param switch_val 开关值 1=开，2=关
     */
    public void setAllPower(int switch_val) {
        // Sends switch_val to each device in turn on one background thread and counts the results
        // in succeed and failed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < DeviceList.size(); i++) {
                    String Mac = DeviceList.get(i).getMac();
                    // Row i supplies the lock for DeviceList entry i.
                    Map map = devices.get(i);
                    int lock = (int) map.get("lock");
                    Log.e("setAllPower", "Mac=" + Mac);
                    Log.e("setAllPower", "power=" + switch_val);
                    Log.e("setAllPower", "lock=" + lock);
                    JsonObject out = openSdkPackaging.passThrough(DeviceList.get(i).getMac(), dorlaliaUtils.CreatData(6, 0, lock, switch_val));
                    int code = out.get("code").getAsInt();
                    if (code == 0) {
                        succeed++;
                        Log.e("setAllPower", "成功" + succeed + "台————失败" + failed + "台");
                    } else {
                        failed++;
                    }
                }
                // Hides the progress overlay that the open and close buttons showed, then rebuilds
                // the rows.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    Refresh();
                });
                Log.e("setAllPower", "setAllPower执行结束成功" + succeed + "台————失败" + failed + "台");
                // Posted after the Refresh runnable, so the dialog comes after the rows are
                // rebuilt. The counters are reset only after the text is built; for example, three
                // devices with one failure read 2 and 1.
                runOnUiThread(() -> {
                    Log.e("setAllPower", "setAllPower执行结束:成功" + succeed + "台————失败" + failed + "台");
                    String str = getString(R.string.execution_result) + "\n" + getString(R.string.number_of_successes) + succeed + "\n" + getString(R.string.number_of_failures) + failed;
                    new CustomDialog(mContext).createHint("", str);
                    succeed = 0;
                    failed = 0;
                });
            }
        };
        thread.start();
    }

    /**
     * 注册按键监听
     */
    private void setListener() {
        cancleTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The menu is clickable only while it is open.
        menuBlue.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                if (b) {
                    menuBlue.setClickable(true);
                } else {
                    menuBlue.setClickable(false);
                }
            }
        });

        // Shows the progress overlay, toggles the menu with animation and sends 1 to every device.
        // setAllPower hides the overlay again.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                menuBlue.toggle(true);
                setAllPower(1);
            }
        });
        // Same as open, but sends 2 to every device.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                menuBlue.toggle(true);
                setAllPower(2);
            }
        });

        // The work is posted to the main queue; it probes, refreshes and then stops the spinner.
        mSwipeLayout.setOnRefreshListener(() -> new Handler().post(() -> {
            probe_and_update_List();
            Refresh();
            mSwipeLayout.setRefreshing(false);
        }));

        txt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                probe_and_update_List();
                Refresh();
            }
        });

        main_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(mContext, SettingActivity.class));
            }
        });

        // FLAG true shows the move label and disables swipe refresh. FLAG false shows the edit
        // label and enables it again.
        txt_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DragListView.FLAG == true) {
                    DragListView.FLAG = false;
                    txt_change.setText(R.string.main_change_edit);
                    mSwipeLayout.setEnabled(true);
                } else {
                    DragListView.FLAG = true;
                    txt_change.setText(R.string.main_change_move);
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

        /**
         * @singleClick 单击列表事件
         */
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The chosen device is published through MyApplication statics before it is queried.
            // ControlDeviceActivity starts only after a reply whose checksum matches.
            MyApplication.DeviceList = DeviceList;
            MyApplication.selectedDevice = DeviceList.get(position);
            MyApplication.selectDeviceMac = DeviceList.get(position).getMac();
            MyApplication.selectDeviceName = DeviceList.get(position).getName();
            Handler mHandler = new Handler();
            mHandler.post(() -> {
                // Uses a different fixed request from the row refresh. The posted runnable makes
                // the request on the main thread.
                JsonObject out = openSdkPackaging.passThrough(DeviceList.get(position).getMac(), "010300000016c404");
                Log.e("out", "out=" + out);
                // A nonzero code is turned into a message by SwitchErrorCode and shown instead of
                // opening the control screen.
                errorCode = out.get(DVConstants.CODE).getAsInt();
                if (errorCode == 0) {
                    String recdata = out.get(DVConstants.DATA).getAsString();
                    for (int t = 0; t < recdata.length() / 2; t++) {
                        // MyApplication.ret is filled in place, so it must hold at least half as
                        // many bytes as the reply has characters.
                        MyApplication.ret[t] = (byte) Integer.parseInt(recdata.substring(t * 2, t * 2 + 2), 16);
                    }
                    int crc = MyApplication.Modbus_CRC16(MyApplication.ret, recdata.length() / 2 - 2);
                    //CRC校验对比
                    if (crc == ((MyApplication.ret[recdata.length() / 2 - 1] & 0xff) << 8 | (MyApplication.ret[recdata.length() / 2 - 2] & 0xff))) {
                        startActivity(new Intent(mContext, ControlDeviceActivity.class));
                    } else {
                        new CustomDialog(mContext).createHint(getString(R.string.hint), getString(R.string.control_device_query_fail));
                    }
                } else {
                    new CustomDialog(mContext).createHint(getString(R.string.hint), dorlaliaUtils.SwitchErrorCode(errorCode));
                }
            });
        });

        // Offers modify, lock or unlock, and delete. The middle label follows the current lock: 0
        // shows the lock action and any other value shows unlock.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            String lockSetName = getString(DeviceList.get(position).lock == 0 ? R.string.main_lock : R.string.main_unlock);
            // The firmware version is fetched before the dialog opens and appears in its title
            // after the mac.
            String version = openSdkPackaging.getDeviceFirmware(DeviceList.get(position).getMac());
            String[] items = new String[]{getString(R.string.main_modify), lockSetName, getString(R.string.main_delete)};
            new CustomDialog(mContext).createItems(getString(R.string.main_edit) + DeviceList.get(position).mac + "--" + version, null, items, index -> {
                switch (index) {
                    case 0:
                        LinearLayout modify = (LinearLayout) getLayoutInflater().inflate(R.layout.modify_device_name, null);
                        EditText editText = modify.findViewById(R.id.name);
                        editText.setText(DeviceList.get(position).name);
                        new CustomDialog(mContext).createCustomUI(getString(R.string.main_modify) + "\n" + DeviceList.get(position).mac, null, modify, view1 -> {
                            // Renaming keeps the current lock. Only a code 0 reply changes the
                            // name in DeviceList and history and rebuilds the rows.
                            JsonObject out = openSdkPackaging.ChangeNameOrLock(DeviceList.get(position).mac, editText.getText().toString(), DeviceList.get(position).getLock());
                            int code = out.get(DVConstants.CODE).getAsInt();
                            if (code == 0) {
                                DeviceList.get(position).setName(editText.getText().toString());
                                try {
                                    updateProbeDeviceList(DeviceList.get(position).mac, editText.getText().toString(), false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Refresh();
                            } else {
                                ToastUtils.showToast(mContext, getString(R.string.main_modify_fail));
                            }
                        });
                        break;
                    case 1:
                        new CustomDialog(mContext).createDialog(lockSetName + "\n" + DeviceList.get(position).mac, null, z -> {
                            // Lock 0 becomes 1 and any nonzero value becomes 0. The new value is
                            // sent with the current name and stored only on code 0.
                            int lock = DeviceList.get(position).lock == 0 ? 1 : 0;
                            JsonObject out = openSdkPackaging.ChangeNameOrLock(DeviceList.get(position).mac, DeviceList.get(position).name, lock);
                            int code = out.get(DVConstants.CODE).getAsInt();
                            if (code == 0) {
                                DeviceList.get(position).setLock(lock);
                                Refresh();
                            } else {
                                ToastUtils.showToast(mContext, getString(R.string.fail));
                            }
                        });
                        break;
                    case 2:
                        new CustomDialog(mContext).createDialog(getString(R.string.main_delete) + "\n" + DeviceList.get(position).mac, null, z -> {
                            // The row is removed first and the DeviceList entry last, because the
                            // history update still reads the mac at position from DeviceList.
                            devices.remove(position);
                            adapter.notifyDataSetChanged();
                            try {
                                updateProbeDeviceList(DeviceList.get(position).mac, "", true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            DeviceList.remove(position);
                            // Saved at once, so the deletion persists even if onStop never runs.
                            FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, DeviceList);
                        });
                        break;
                }
            });
            return true;
        });

        ll_probe.setOnClickListener(view -> startActivity(new Intent().setClass(mContext, ProbeDeviceActivity.class)));
        ll_config.setOnClickListener(view -> startActivity(new Intent().setClass(mContext, ConfigDeviceActivity.class)));
        ll_voice.setOnClickListener(view -> startActivity(new Intent().setClass(mContext, SelectAreaActivity.class)));
    }


    /**
     * Rebuilds DeviceList in the order of the given rows, taking for each row the first entry
     * whose mac ends with the row's device_mac. For example, row mac AB matches device mac 01AB.
     * Entries with no matching row are dropped, and a device matched by two rows is added twice.
     */
    @Override
    public void saveResult(ArrayList<Map<String, Object>> list) {
        ArrayList<DeviceInfo> getList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < DeviceList.size(); j++) {
                if (DeviceList.get(j).getMac().endsWith(list.get(i).get("device_mac").toString())) {
                    getList.add(DeviceList.get(j));
                    break;
                }
            }
        }
        // Cleared and refilled rather than reassigned, so MyApplication.DeviceList, which holds
        // the same object, sees the new order.
        DeviceList.clear();
        for (DeviceInfo deviceInfo : getList) {
            DeviceList.add(deviceInfo);
        }
    }

}
