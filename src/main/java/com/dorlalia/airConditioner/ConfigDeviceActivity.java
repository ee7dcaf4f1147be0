/*
 * Lets the user send Wi-Fi credentials to nearby devices and records the devices that join in the
 * stored device list. On start, MyThread probes the network into AmassList for about 5 s to build
 * a baseline. onResume checks location and Bluetooth permissions, fills in the SSID and gateway,
 * and, if Bluetooth is on, registers a callback that sets isBleConFig once state 1 is reported.
 * The start button then runs BleConfig, which saves each device reported with state 4, or
 * easyConfig, which starts AfterThread probing into AfterList and, 15 s later, saves what
 * FindingNewDevices finds in AfterList against AmassList. Messages 0x101 and 0x102 on myHandler
 * show and dismiss the loading dialog. The flags cycleAmass, AfterCycle and isByUserCancel are
 * shared between the main thread and the worker threads.
 */
package com.dorlalia.airConditioner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfo;
import cn.com.broadlink.bleconfig.helper.BLEFastconHelper;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.data.FileManager;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.dorlalia.airConditioner.probe_device.ProbeDeviceActivity;
import com.dorlalia.airConditioner.tools.CustomDialog;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;
import com.dorlalia.airConditioner.tools.DialogInter;
import com.dorlalia.airConditioner.tools.ToastUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ConfigDeviceActivity extends AppCompatActivity {
    private Button mBtnEasyConfig;
    private TextView tv_help;
    private EditText mWifiSsid;
    private EditText mWifiPSW;
    private ImageView mSwitchWifi;
    private CheckBox mShowPassword;
    private CheckBox mKeepKey;
    private RelativeLayout mFinish;
    /**
     * Read from NetworkUtil in InitNet each time the screen resumes with location permission, then
     * handed to easyConfig by the start button.
     */
    private String gateway;
    Context mContext = this;
    MyThread mMyThread;
    /**
     * Keeps MyThread's baseline probe looping. It is cleared by the 5 s timer from timeout(), by
     * the start button, by onDestroy and by MyCountDownTimer.onFinish.
     */
    boolean cycleAmass = true;
    /**
     * Keeps AfterThread probing. easyConfig sets it just before starting the thread, and the 15 s
     * check runnable, CancelEasyConfig and onDestroy clear it.
     */
    boolean AfterCycle = true;
    /**
     * Baseline of devices seen before configuring. MyThread replaces it with each probe result,
     * and the 15 s check compares AfterList against it.
     */
    ArrayList<DeviceInfo> AmassList = new ArrayList<DeviceInfo>();
    ArrayList<DeviceInfo> AfterList = new ArrayList<DeviceInfo>();
    AfterThread mAfterThread;
    private Dialog progressbarDialog;
    /**
     * Set only by the dialog's cancel button and reset by each press of start. easyConfig reads it
     * after its broadcast call returns, and BleConfig reads it after starting the device config.
     */
    boolean isByUserCancel = false;
    /**
     * Both stay -100 until a BLE callback reports a value. errCode is only logged, while mBleState
     * drives the checks for state 1 and state 4.
     */
    int errCode = -100;
    int mBleState = -100;
    /**
     * Chooses the BLE path or the broadcast path for the start button, the cancel button and the
     * dismiss listener. Only StartBleSearch's callback sets it, on state 1, and nothing in this
     * class sets it back to false.
     */
    boolean isBleConFig = false;
    /**
     * Count of distinct MACs reported with state 4 during BleConfig. successed holds those MACs,
     * so a device reported twice counts once, and onTimeout shows the count.
     */
    int Number = 0;
    ArrayList<String> successed = new ArrayList<>();
    /**
     * Opened in onCreate on the "keepkey" file, which holds the "iskeep" flag and the saved
     * "password".
     */
    SharedPreferences sharedPreferences;
    /**
     * Request code for the Bluetooth permission request. onRequestPermissionsResult uses it to
     * tell that request apart from the location request.
     */
    private final int REQUEST_PERMISSION_CODE = 0x3E9;
    /**
     * Compared with 5000 by the start button: a reading of 2437 passes, while 5180 shows the Wi-Fi
     * warning and stops the start.
     */
    private int wiFiFrequency;
    /**
     * Created on the main thread with the activity, so its messages run there. Worker threads and
     * callbacks post 0x102 instead of touching the dialog themselves.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x101:

                    Toast.makeText(mContext, getString(R.string.config_device_add_waiting), Toast.LENGTH_SHORT).show();
                    // A new dialog is built for each start, so the listener below is attached to
                    // the dialog that is about to show.
                    creatDialog(getString(R.string.loading_dialog_with_cancle));
                    // Runs on any dismissal, including the 0x102 after a finished run and the
                    // cancel button. The cancel routine for the current mode is called again, and
                    // the 0x102 that CancelEasyConfig posts then finds the dialog already hidden.
                    progressbarDialog.setOnDismissListener(di -> {
                        Log.e("ConfigDeviceActivity", "onDismiss");
                        if (isBleConFig) {
                            CancelBleConfig();
                        } else {
                            CancelEasyConfig();
                        }
                    });
                    progressbarDialog.show();

                    break;
                case 0x102:
                    // Every sender of 0x102 runs either after a start queued 0x101 or behind a
                    // non-null dialog check, so progressbarDialog is set by the time this arrives.
                    if (progressbarDialog.isShowing()) {
                        progressbarDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    DorlaliaUtils dorlaliaUtils;
    /**
     * Holds only the 15 s result checks from easyConfig, so CancelEasyConfig and onDestroy can
     * drop them all with removeCallbacksAndMessages(null).
     */
    Handler easyCHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_device_layout);
        // Must be opened before findView, which reads the saved password from it.
        sharedPreferences = getSharedPreferences("keepkey", Activity.MODE_PRIVATE);
        dorlaliaUtils = new DorlaliaUtils(mContext);
        findView();
        // setListener runs after findView, so the setChecked calls in findView do not fire the
        // "iskeep" listener.
        setListener();

    }

    @Override
    protected void onStart() {
        // Each onStart posts a new 5 s cutoff, but MyThread is created only once per activity
        // instance. On a later start the old thread is kept, and the new timeout just clears
        // cycleAmass again.
        timeout();
        if (mMyThread == null) {
            mMyThread = new MyThread();
            mMyThread.start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the Wi-Fi, Bluetooth or permission screens
        // re-reads the SSID, gateway, frequency and permissions.
        initView();
        Log.e("onResume", "onResume");
        super.onResume();
    }

    /**
     * The Handler binds to the calling thread's looper, the main one here. MyThread checks the
     * flag between 500 ms sleeps, so the baseline gets roughly ten probe rounds, fewer if probes
     * are slow.
     */
    public void timeout() {
        new Handler().postDelayed(() -> cycleAmass = false, 5000);
    }

    public void Aftertimeout() {
        new Handler().postDelayed(() -> AfterCycle = false, 10000);
    }

    /**
     * Registers the listening callback only while Bluetooth is on and permitted. Its state 1
     * report switches all later starts to BLE mode.
     */
    private void StartBleSearch() {
        BLSBLEConfigApi.startBleReceiveService();
        BLEFastconHelper.getInstance().setOnBLEConfigCallback(new OnBLEConfigCallback() {

            @Override
            public void onTimeout() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onConfigResult(BLEConfigCallbackInfo bleConfigCallbackInfo) {
                // errCode is recorded only for the log. Only state 1 changes behaviour.
                errCode = bleConfigCallbackInfo.getErrCode();
                Log.e("errCode", "errCode=" + errCode);
                mBleState = bleConfigCallbackInfo.getState();
                Log.e("mBleState", "mBleState=" + mBleState);
                if (mBleState == 1) {
                    isBleConFig = true;

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends both probe loops and drops a pending 15 s check, so it can't run on a closed screen.
        cycleAmass = false;
        AfterCycle = false;
        easyCHandler.removeCallbacksAndMessages(null);
        BLSBLEConfigApi.stopBleReceiveService();
        // The password is written only while "remember" is ticked and the field is non-empty.
        // Unticked, a saved one is removed. findView reads it back only when "iskeep" is true.
        String password = mWifiPSW.getText().toString();
        if (!mKeepKey.isChecked()) {
            sharedPreferences.edit().remove("password").commit();
        } else if (!password.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password", password);
            editor.commit();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (progressbarDialog != null && progressbarDialog.isShowing()) {
                    if (CancelEasyConfig() != 0) {
                        return true;
                    }
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void findView() {
        mFinish = (RelativeLayout) findViewById(R.id.finish);
        mSwitchWifi = (ImageView) findViewById(R.id.switch_wifi);
        mWifiSsid = (EditText) findViewById(R.id.ssid);
        mWifiPSW = (EditText) findViewById(R.id.password);
        mShowPassword = (CheckBox) findViewById(R.id.pass_show);
        mKeepKey = (CheckBox) findViewById(R.id.pass_remember);
        mBtnEasyConfig = (Button) findViewById(R.id.btn_start);
        tv_help = (TextView) findViewById(R.id.tv_help);
        // The saved password is filled in only while "iskeep" is true. Otherwise the box starts
        // unticked and the field is left empty.
        if (sharedPreferences.getBoolean("iskeep", false)) {
            String password = sharedPreferences.getString("password", "");
            mWifiPSW.setText(password);
            mKeepKey.setChecked(true);
        } else {
            mKeepKey.setChecked(false);
        }

    }

    public void initView() {
        // Both location permissions must be granted on API 23 and later. Below that they are
        // granted at install, so InitNet runs directly.
        int a = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int c = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (a != PackageManager.PERMISSION_GRANTED || c != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.apply_for_permission));
                builder.setMessage(getString(R.string.apply_for_permission2));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives in onRequestPermissionsResult under
                        // REQUESTCODE_PERMISSION_LOCATION, which calls InitNet on a grant.
                        ActivityCompat.requestPermissions(ConfigDeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, DVRequestID.REQUESTCODE_PERMISSION_LOCATION);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mContext, getString(R.string.not_authorized), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            } else {

                InitNet();
            }
        } else {
            InitNet();
        }
    }

    /**
     * Reached only after location permission is granted. It ends by starting the Bluetooth chain,
     * so the order is location, then Wi-Fi details, then Bluetooth permissions, then initBLE.
     */
    private void InitNet() {
        NetworkUtil networkUtil = new NetworkUtil(mContext);
        String SSID = networkUtil.getWIFISSID();
        networkUtil.startScan();
        mWifiSsid.setText(SSID);
        // Underlines the help text on every call. Setting the flag again has no further effect.
        tv_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        gateway = networkUtil.getGateWay();
        wiFiFrequency = networkUtil.getWiFiFrequency();
        initPermission();
    }

    /**
     * With Bluetooth off, the prompt opens the Bluetooth settings on confirm and is shown only
     * once per process, because MyApplication.isFirstIn is cleared first. Afterwards the screen
     * silently stays in broadcast mode.
     */
    public void initBLE() {
        boolean isOpen = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (isOpen) {
            StartBleSearch();
        } else if (MyApplication.isFirstIn) {
            MyApplication.isFirstIn = false;
            new CustomDialog(mContext).createDialog("", getString(R.string.turn_on_Bluetooth), new DialogInter() {

                @Override
                public void callback(boolean result) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                }
            });

        }
    }

    private void initPermission() {
        int permissionA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
        int permissionB = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_ADVERTISE);
        int permissionC = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
        // API 31 and later need all three Bluetooth permissions at runtime. If any is missing, all
        // three are requested and initBLE waits for the result.
        if (Build.VERSION.SDK_INT >= 31) {

            if (permissionA != PackageManager.PERMISSION_GRANTED || permissionB != PackageManager.PERMISSION_GRANTED || permissionC != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_PERMISSION_CODE);
            } else {
                initBLE();
            }
        } else {
            initBLE();
        }
    }

    /**
     * Only grantResults[0] decides each outcome. That is BLUETOOTH_SCAN for the Bluetooth request
     * and ACCESS_FINE_LOCATION for the location request.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                Log.e("蓝牙权限", "蓝牙权限");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBLE();
                } else {
                    Toast.makeText(mContext, getString(R.string.turn_on_Bluetooth), Toast.LENGTH_SHORT).show();
                }
                break;
            case DVRequestID.REQUESTCODE_PERMISSION_LOCATION:
                Log.e("位置权限", "位置权限");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitNet();
                } else {
                    Toast.makeText(mContext, getString(R.string.not_authorized), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called on the start button's worker thread. timeout is in seconds, so the button's 20
     * becomes 20000 ms. Each device is handled in onConfigResult, and onTimeout closes the run
     * with a result dialog.
     */
    public void BleConfig(String ssid, String pass, int timeout) {
        BLSBLEConfigApi.startDeviceConfigWithInfo(new BLEConfigInfo(ssid, pass, ""), timeout * 1000, new OnBLEConfigCallback() {

            @Override
            public void onConfigResult(BLEConfigCallbackInfo callbackInfo) {
                mBleState = callbackInfo.getState();
                Log.e("mBleState", "mBleState=" + mBleState);
                // State 4 is the only state that saves a device. Every such report rewrites the
                // stored list, even for a MAC already counted.
                if (mBleState == 4) {
                    Log.e("mBleState", "进来过");
                    String macLowercase = callbackInfo.getMac();
                    // The raw MAC from the callback is used for counting, and the AddColon form is
                    // used for the stored list.
                    if (!successed.contains(macLowercase)) {
                        successed.add(macLowercase);
                        Number++;
                    }

                    String mac = dorlaliaUtils.AddColon(macLowercase);
                    Log.e("onConfigResult", "mac=" + mac);

                    String key = callbackInfo.getToken();
                    int type = callbackInfo.getType();

                    // New devices get fixed defaults: name "HVAC-HV2", id 1, password 1, lock 0
                    // and subdevice 1. The token from the callback becomes the key.
                    DeviceInfo add = new DeviceInfo();
                    add.setMac(mac);
                    add.setKey(key);
                    add.setType(type + "");
                    add.setName("HVAC-HV2");
                    add.setPassword(1);
                    add.setId(1);
                    add.setLock(0);
                    add.setSubdevice(1);
                    // The stored list is read fresh for each report and written back whole, so
                    // reports in the same run build on one another.
                    ArrayList<DeviceInfo> deviceList = dorlaliaUtils.getDeviceList();

                    // A known MAC updates every entry with that MAC in place, keeping its
                    // position. An unknown MAC is appended.
                    if (isAddBle(mac, deviceList)) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).getMac().equals(mac)) {
                                Log.e("mBleState", "MAC相同");
                                deviceList.get(i).setId(add.getId());
                                deviceList.get(i).setKey(key);
                                deviceList.get(i).setLock(0);
                                deviceList.get(i).setName(add.getName());
                                deviceList.get(i).setPassword(add.getPassword());
                                deviceList.get(i).setSubdevice(add.getSubdevice());
                                deviceList.get(i).setType(add.getType());
                            }
                        }
                        Log.e("mBleState", "MAC相同往下走");
                        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, deviceList);
                    } else {
                        deviceList.add(add);
                        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, deviceList);
                    }
                }

            }

            @Override
            public void onStopped() {
                Log.e("ConfigDeviceActivity", "onStopped");
            }

            @Override
            public void onTimeout() {
                // Dismissal goes through myHandler, and the result dialog through runOnUiThread,
                // because this callback is not assumed to run on the main thread.
                myHandler.sendEmptyMessage(0x102);
                if (Number > 0) {
                    runOnUiThread(() -> {
                        Log.e("ConfigDeviceActivity", "配置成功");
                        // The count is appended to the success text, so three distinct MACs give
                        // the message followed by "3". Either dialog finishes the activity on its
                        // callback.
                        new CustomDialog(mContext).createDialog(getString(R.string.hint), getString(R.string.successfully_added) + Number, new DialogInter() {

                            @Override
                            public void callback(boolean result) {
                                finish();
                            }
                        });

                    });
                } else {
                    runOnUiThread(() -> {
                        Log.e("ConfigDeviceActivity", "配置失败");
                        new CustomDialog(mContext).createDialog(getString(R.string.hint), getString(R.string.config_fail), new DialogInter() {

                            @Override
                            public void callback(boolean result) {
                                finish();
                            }
                        });

                    });
                }
            }
        });
        // Runs once, right after startDeviceConfigWithInfo returns. The toast shows only if the
        // cancel button was pressed before that point.
        runOnUiThread(() -> {
            Log.e("ConfigDeviceActivity", "makeText");
            if (isByUserCancel) {
                Toast.makeText(mContext, R.string.unconfigure, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Linear search that returns true at the first stored entry whose MAC equals selectDeviceMac.
     * selectDeviceMac must not be null, because equals is called on it.
     */
    final boolean isAddBle(String selectDeviceMac, ArrayList<DeviceInfo> DeviceList) {

        boolean vAdd = false;
        for (int i = 0; i < DeviceList.size(); i++) {
            if (selectDeviceMac.equals(DeviceList.get(i).getMac())) {
                //说明这个网络里面,有相同的mac地址，
                vAdd = true;
                break;
            }

        }
        return vAdd;
    }

    /**
     * Same MAC search as isAddBle, used by the easyConfig merge.
     */
    private boolean isAddEasyConfig(String selectDeviceMac, ArrayList<DeviceInfo> DeviceList) {

        boolean vAdd = false;
        for (int i = 0; i < DeviceList.size(); i++) {
            if (selectDeviceMac.equals(DeviceList.get(i).getMac())) {
                //说明这个网络里面,有相同的mac地址，
                vAdd = true;
                break;
            }

        }
        return vAdd;
    }

    /**
     * 广播配网*
     */
    public void easyConfig(String ssid, String pass, String gateway, int easyConfigVersion) {
        // Runs on the start button's worker thread. Nothing below runs until
        // openSdkPackaging.easyConfig returns its result object.
        Log.e("ConfigDeviceActivity", "开始easyConfig");
        JsonObject obj = openSdkPackaging.easyConfig(ssid, pass, null, easyConfigVersion);
        int code = obj.get(DVConstants.CODE).getAsInt();
        obj.get(DVConstants.MSG).getAsString();
        // A cancel during the broadcast returns here, so no 15 s check is scheduled and
        // AfterThread is not started.
        if (isByUserCancel) {
            runOnUiThread(() -> {
                Log.e("ConfigDeviceActivity", "用户手动取消配置");
                ToastUtils.showToast(mContext, getString(R.string.userCancels));
            });
            return;
        }
        // Both branches schedule the same 15 s check. They differ only when it finds no device:
        // code 0 leads to PromptAddError, which offers manual adding, and any other code leads to
        // PromptAddFailed.
        if (code == 0) {
            // easyCHandler belongs to the main looper, so this check and its dialogs run on the
            // main thread even though easyConfig does not.
            easyCHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Ends AfterThread's loop before AfterList is read. A probe round already in
                    // progress may still replace the list.
                    AfterCycle = false;
                    myHandler.sendEmptyMessage(0x102);
                    Log.e("ConfigDeviceActivity", "循环结束");
                    if (AfterList.isEmpty()) {
                        PromptAddError();
                        return;
                    }
                    // An exception inside FindingNewDevices leaves newDevice null, and that leads
                    // to the failure prompt below.
                    ArrayList<DeviceInfo> newDevice = null;
                    try {
                        newDevice = dorlaliaUtils.FindingNewDevices(AfterList, AmassList);
                    } catch (Exception e) {
                        Log.e("ConfigDeviceActivity", "空指针");
                    }
                    if (newDevice != null) {

                        ArrayList<DeviceInfo> deviceList = dorlaliaUtils.getDeviceList();
                        // Known MACs have their id, key, name, password, lock and subdevice
                        // overwritten while their stored type is kept. Unknown ones are appended,
                        // and the list is written once after the loop.
                        for (int i = 0; i < newDevice.size(); i++) {
                            if (isAddEasyConfig(newDevice.get(i).getMac(), deviceList)) {
                                for (DeviceInfo a : deviceList) {
                                    if (newDevice.get(i).getMac().equals(a.getMac())) {
                                        a.setId(newDevice.get(i).getId());
                                        a.setKey(newDevice.get(i).getKey());
                                        a.setName(newDevice.get(i).getName());
                                        a.setPassword(newDevice.get(i).getPassword());
                                        a.setLock(newDevice.get(i).getLock());
                                        a.setSubdevice(newDevice.get(i).getSubdevice());
                                    }
                                }

                            } else {
                                deviceList.add(newDevice.get(i));
                            }
                        }
                        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, deviceList);
                        PromptAddSuccessed();
                    } else {
                        PromptAddError();
                    }
                }
            }, 15000);
            // Set before the thread starts so its loop runs at once. The 15 s runnable, a cancel or
            // onDestroy clears it. A new thread is created only once the last one has ended.
            AfterCycle = true;
            if (mAfterThread == null || !mAfterThread.isAlive()) {
                mAfterThread = new AfterThread();
                mAfterThread.start();
            }

        } else {
            // Same check as the code-0 branch, but every path without a new device ends in
            // PromptAddFailed.
            easyCHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AfterCycle = false;
                    myHandler.sendEmptyMessage(0x102);
                    Log.e("ConfigDeviceActivity", "循环结束");
                    if (AfterList.isEmpty()) {
                        Log.e("doing", "1");
                        PromptAddFailed();
                        return;
                    }
                    ArrayList<DeviceInfo> newDevice = null;
                    try {
                        newDevice = dorlaliaUtils.FindingNewDevices(AfterList, AmassList);
                    } catch (Exception e) {
                        Log.e("ConfigDeviceActivity", "空指针");
                    }
                    if (newDevice != null) {

                        ArrayList<DeviceInfo> deviceList = dorlaliaUtils.getDeviceList();
                        for (int i = 0; i < newDevice.size(); i++) {
                            if (isAddEasyConfig(newDevice.get(i).getMac(), deviceList)) {
                                for (DeviceInfo a : deviceList) {
                                    if (newDevice.get(i).getMac().equals(a.getMac())) {
                                        a.setId(newDevice.get(i).getId());
                                        a.setKey(newDevice.get(i).getKey());
                                        a.setName(newDevice.get(i).getName());
                                        a.setPassword(newDevice.get(i).getPassword());
                                        a.setLock(newDevice.get(i).getLock());
                                        a.setSubdevice(newDevice.get(i).getSubdevice());
                                    }
                                }

                            } else {
                                deviceList.add(newDevice.get(i));
                            }
                        }
                        FileManager.writeObjectToFile(DVConstants.DEVICE_KEY, deviceList);
                        PromptAddSuccessed();
                    } else {
                        PromptAddFailed();
                    }
                }
            }, 15000);
            AfterCycle = true;
            if (mAfterThread == null || !mAfterThread.isAlive()) {
                mAfterThread = new AfterThread();
                mAfterThread.start();
            }
        }

    }

    /**
     * Closes this screen and opens ProbeDeviceActivity, so the user can add the device by hand.
     */
    public void PromptAddError() {
        new CustomDialog(mContext).createDialog(getString(R.string.hint), getString(R.string.add_error_add_manually), new DialogInter() {

            @Override
            public void callback(boolean result) {
                finish();
                startActivity(new Intent().setClass(mContext, ProbeDeviceActivity.class));
            }
        });
    }

    public void PromptAddSuccessed() {
        new CustomDialog(mContext).createDialog(getString(R.string.hint), getString(R.string.successfully_added), new DialogInter() {

            @Override
            public void callback(boolean result) {
                finish();
            }
        });
    }

    public void PromptAddFailed() {
        new CustomDialog(mContext).createDialog(getString(R.string.hint), getString(R.string.config_device_add_fail), new DialogInter() {

            @Override
            public void callback(boolean result) {
                finish();
            }
        });
    }

    /**
     * The stop result from BLSBLEConfigApi is logged and returned. The dismiss listener and the
     * cancel button ignore it.
     */
    public Integer CancelBleConfig() {

        int r = BLSBLEConfigApi.stopDeviceConfig();

        Log.e("ConfigDeviceActivity", "执行取消stopDeviceConfig" + r);

        return r;
    }

    public Integer CancelEasyConfig() {

        // Dismisses the dialog before stopping the broadcast. The message is handled later on the
        // main thread. A pending 15 s check is dropped and AfterThread's loop ends.
        myHandler.sendEmptyMessage(0x102);
        easyCHandler.removeCallbacksAndMessages(null);
        AfterCycle = false;
        JsonObject obj = openSdkPackaging.CancelEasyConfig();
        int code = obj.get(DVConstants.CODE).getAsInt();
        String msg = obj.get(DVConstants.MSG).getAsString();
        Log.e("ConfigDeviceActivity", "执行取消" + msg);

        // Callers read this code: from the back key or the close button, a nonzero result keeps
        // the screen open.
        return code;

    }

    /**
     * Builds the baseline until cycleAmass is cleared. Each round passes the previous list in and
     * keeps the returned one, and a failing probe is logged while the loop goes on.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (cycleAmass) {
                try {
                    AmassList = dorlaliaUtils.probeListAndAmass(AmassList, false);

                } catch (Exception e) {
                    Log.e("ConfigDeviceActivity", "probeListAndAmass空指针");
                }
                try {
                    Thread.sleep(500);
                    Log.e("ConfigDeviceActivity", "MyThread——sleep");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects devices after configuration every 500 ms until the 15 s runnable in easyConfig,
     * a cancel or onDestroy clears AfterCycle.
     */
    class AfterThread extends Thread {
        @Override
        public void run() {
            Log.e("ConfigDeviceActivity", "5秒查找循环开始");

            while (AfterCycle) {
                try {
                    // Same pattern as MyThread, but the result goes to AfterList with the true
                    // flag. The 15 s check reads that list on the main thread.
                    AfterList = dorlaliaUtils.probeListAndAmass(AfterList, true);

                } catch (Exception e) {
                    Log.e("ConfigDeviceActivity", "probeListAndAmass空指针");
                }
                try {
                    Thread.sleep(500);
                    Log.e("ConfigDeviceActivity", "AfterThread——sleep");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setListener() {
        // Same rule as the back key: while the dialog shows, a nonzero cancel code keeps the
        // screen open.
        mFinish.setOnClickListener(v -> {
            if (progressbarDialog != null && progressbarDialog.isShowing()) {
                if (CancelEasyConfig() != 0) {
                    return;
                }
            }
            finish();

        });
        mShowPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Changing the input type puts the cursor back at the start, so the selection is
                // moved to the end of the text.
                mWifiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mWifiPSW.setSelection(mWifiPSW.getText().length());
            } else {
                mWifiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mWifiPSW.setSelection(mWifiPSW.getText().length());
            }
        });

        // Writes "iskeep" as soon as the box changes. The password itself is saved or removed in
        // onDestroy.
        mKeepKey.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (isChecked) {
                        editor.putBoolean("iskeep", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("iskeep", false);
                        editor.commit();
                    }

                });

        mBtnEasyConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checked before any state changes, so a refused start leaves the baseline probe
                // and the flags untouched.
                if (wiFiFrequency > 5000) {
                    new CustomDialog(mContext).createDialog("", getString(R.string.wifi_err_tip), new DialogInter() {

                        @Override
                        public void callback(boolean result) {
                            startActivity(new Intent().setAction("android.net.wifi.PICK_WIFI_NETWORK"));
                        }
                    });
                    return;
                }
                isByUserCancel = false;
                // Ends the baseline probe so AmassList stops changing before the comparison. It is
                // cleared even if the dialog check below then ignores the press.
                cycleAmass = false;
                if (progressbarDialog != null && progressbarDialog.isShowing()) {
                    return;
                }
                // Queued before the worker thread starts, so the dialog is built before any 0x102
                // from this run can arrive.
                myHandler.sendEmptyMessage(0x101);
                String ssid = mWifiSsid.getText().toString();
                String pass = mWifiPSW.getText().toString();
                // Configuration runs off the main thread. The mode is fixed by isBleConFig at this
                // moment, and easyConfig receives version 1.
                new Thread(() -> {
                    if (isBleConFig) {
                        Log.e("ConfigDeviceActivity", "开始蓝牙配置");
                        BleConfig(ssid, pass, 20);
                    } else {
                        Log.e("ConfigDeviceActivity", "开始一键配置");
                        easyConfig(ssid, pass, gateway, 1);
                    }

                }).start();

            }
        });

        tv_help.setOnClickListener(v -> new CustomDialog(mContext).createHint(getString(R.string.config_device_check), getString(R.string.config_device_help_info)));

        mSwitchWifi.setOnClickListener(v -> {
            startActivity(new Intent().setAction("android.net.wifi.PICK_WIFI_NETWORK"));
        });

    }

    /**
     * Builds a new loading dialog with a rotating image and the given text. It is not shown here:
     * the 0x101 handler attaches the dismiss listener and shows it.
     */
    public void creatDialog(String str) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.loading_dialog_with_cancle, null);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);

        ImageView loadingImg = (ImageView) view.findViewById(R.id.img);

        TextView loadingText = (TextView) view.findViewById(R.id.tipTextView);
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(v -> {
            Log.e("ConfigDeviceActivity", "点击了取消按钮");
            // Set before cancelling, so a BleConfig or easyConfig still on the worker thread sees
            // the cancel once its call returns.
            isByUserCancel = true;
            if (isBleConFig) {
                CancelBleConfig();
            } else {
                CancelEasyConfig();
            }
            // This dismissal also fires the 0x101 dismiss listener, so the chosen cancel routine
            // runs a second time.
            progressbarDialog.dismiss();
        });

        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        loadingImg.startAnimation(rotate);
        loadingText.setText(str);
        progressbarDialog = new Dialog(mContext, R.style.loading_dialog);
        // Not cancelable, so back presses and outside touches do not dismiss it. It closes only
        // through the cancel text or a 0x102 message.
        progressbarDialog.setCancelable(false);
        progressbarDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Static, so the timestamp is shared by every instance of this activity.
     */
    private static long lastClickTime;

    /**
     * Returns true for a call within 800 ms after the last accepted one, without moving the
     * timestamp. Calls at 1000, 1500 and 1900 ms give false, true and false, because 1900 is
     * measured from 1000.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A countdown whose only effect is on finish: it ends MyThread's baseline loop by clearing
     * cycleAmass. Ticks do nothing.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            cycleAmass = false;

        }
    }
}
