/*
 * Lets the user register one locally discovered BroadLink device as a module in a chosen family
 * and room. On every resume it asks BLLocalFamilyManager for the family list, which comes back
 * through queryFamilyBaseInfoList into mFamilyList. Picking a family runs FamilyAllInfoTask, which
 * loads that family's full info into allInfo (also stored in MyApplication.allInfo) and its rooms
 * into roomInfos. Picking a room and a device, then pressing submit, builds the module and device
 * records and runs addModuleToFamily in the background. When started with the isFromRoom extra,
 * the family and room come preset from MyApplication.allInfo instead.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;
import cn.com.broadlink.family.params.BLFamilyDeviceInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLModuleControlResult;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.intferfacer.FamilyListInterface;
import com.dorlalia.airConditioner.Voice.service.BLLocalDeviceManager;
import com.dorlalia.airConditioner.Voice.service.BLLocalFamilyManager;
import com.dorlalia.airConditioner.modbus.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state lives in the fields below and is filled by the three choice dialogs. The submit
 * handler and the background tasks read it.
 */
public class AddDeviceActivity extends AppCompatActivity implements FamilyListInterface {

    CardView mSubmit;
    CardView roomPart;
    Context mContext;
    Button BtnCD, BtnCH, BtnCR;
    DialogHandler dialogHandler;
    EditText mName;
    /**
     * Full info of the family whose rooms are on offer. addModuleToFamily takes its family info
     * from here, not from selectedFamilyID.
     */
    BLFamilyAllInfo allInfo;
    private BLLocalDeviceManager mLocalDeviceManager;
    private List<BLDNADevice> mDevices = new ArrayList<BLDNADevice>();
    BLFamilyDeviceInfo blFamilyDeviceInfo = null;
    BLDNADevice bldnaDevice  =null;
    /**
     * True when the caller passed the isFromRoom extra, meaning family and room are preset rather
     * than chosen.
     */
    boolean isFromRoom;
    /**
     * Both stay null until chosen, and submit refuses to proceed while either is null. Choosing a
     * new family resets the room to null.
     */
    String selectedFamilyID =null , selectedRoomID =null;
    BLFamilyModuleInfo moduleInfo;
    BLModuleControlResult blModuleControlResult;
    /**
     * Replaced only by a non-null list from the family manager callback, so it never becomes null.
     */
    List<BLFamilyBaseInfo> mFamilyList= new ArrayList<>();
    /**
     * Rooms of the family in allInfo; its indexes match the items of the room dialog.
     */
    List<BLFamilyRoomInfo> roomInfos= new ArrayList<>();
    /**
     * Wires the buttons to their dialogs, registers this activity for family-list callbacks and,
     * for the isFromRoom case, fills the family and room from the application-wide family info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        mContext =this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.add_device));
        actionBar.setDisplayHomeAsUpEnabled(true);
        dialogHandler = new DialogHandler(mContext);
        roomPart = findViewById(R.id.roomPart);
        roomPart.setVisibility(View.GONE);
        mName = findViewById(R.id.editName);

        BtnCD = (Button) findViewById(R.id.chooseDevice);
        BtnCD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChooseDeviceDialog();
            }
        });
        BtnCH = (Button) findViewById(R.id.chooseHouse);
        BtnCH.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChooseHouseDialog();
            }
        });

        BtnCR = (Button) findViewById(R.id.chooseRoom);
        BtnCR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChooseRoomDialog();
            }
        });
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks run in a fixed order (name, device, family, room), so only the first
                // missing input is reported.
                String name = mName.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(mContext, getResources().getString(R.string.fill_name_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bldnaDevice==null) {
                    Toast.makeText(mContext, getResources().getString(R.string.fill_device_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedFamilyID==null) {
                    Toast.makeText(mContext, getResources().getString(R.string.fill_family_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedRoomID==null) {
                    Toast.makeText(mContext, getResources().getString(R.string.fill_room_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The module is named with the text field, which defaults to the device name once
                // a device is picked.
                moduleInfo = new BLFamilyModuleInfo();
                moduleInfo.setFamilyId(selectedFamilyID);
                moduleInfo.setName(name);
                moduleInfo.setRoomId(selectedRoomID);
                moduleInfo.setIconPath("");
                moduleInfo.setOrder(1);
                moduleInfo.setFlag(0);
                moduleInfo.setFollowDev(1);
                moduleInfo.setModuleType(3);

                // The module holds exactly one device entry, linking it to the chosen device by
                // its did.
                List<BLFamilyModuleInfo.ModuleDeviceInfo> moduleDevs = new ArrayList<>();
                BLFamilyModuleInfo.ModuleDeviceInfo info = new BLFamilyModuleInfo.ModuleDeviceInfo();
                info.setDid(bldnaDevice.getDid());
                info.setOrder(1);
                info.setContent("");
                moduleDevs.add(info);
                moduleInfo.setModuleDevs(moduleDevs);

                // Device record for the same family and room, with identity, key and password
                // copied from the discovered device.
                blFamilyDeviceInfo= new BLFamilyDeviceInfo();
                blFamilyDeviceInfo.setFamilyId(selectedFamilyID);
                blFamilyDeviceInfo.setRoomId(selectedRoomID);
                blFamilyDeviceInfo.setPid(bldnaDevice.getPid());


                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                cm.setText(bldnaDevice.getPid());
                Toast.makeText(mContext, "复制成功!", Toast.LENGTH_LONG).show();

                Log.e("getPid","" + bldnaDevice.getPid());
                blFamilyDeviceInfo.setDid(bldnaDevice.getDid());
                blFamilyDeviceInfo.setName(bldnaDevice.getName());
                blFamilyDeviceInfo.setMac(bldnaDevice.getMac());
                blFamilyDeviceInfo.setTerminalId(bldnaDevice.getId());
                blFamilyDeviceInfo.setAeskey(bldnaDevice.getKey());
                blFamilyDeviceInfo.setPassword((int)bldnaDevice.getPassword());
                blFamilyDeviceInfo.setType(bldnaDevice.getType());

                // The task runs off the UI thread; the progress dialog shown here is hidden in its
                // onPostExecute whether or not the call succeeds.
                new addModuleToFamily().execute();
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);

            }
        });

        mLocalDeviceManager = BLLocalDeviceManager.getInstance();
        // This initial list is only logged; ChooseDeviceDialog fetches the devices again each time
        // it opens.
        mDevices = mLocalDeviceManager.getLocalDevices();
        Log.e("mDevices","mDevices=" +mDevices.size());
        // Registers this activity so the family manager can deliver lists to
        // queryFamilyBaseInfoList.
        BLLocalFamilyManager.getInstance().setFamilyListInterface(this);
        Intent intent = getIntent();
        isFromRoom=intent.getBooleanExtra("isFromRoom",false);
        // Here allInfo must already hold the family the caller was showing, because roomInfos, the
        // family ID and the room all come from it.
        if(isFromRoom){
            allInfo= MyApplication.allInfo;
            roomInfos = allInfo.getRoomInfos();
            selectedFamilyID =allInfo.getFamilyInfo().getFamilyId();
            BtnCH.setText(allInfo.getFamilyInfo().getFamilyName());
            // position is an index into that family's room list, and the room at it becomes the
            // preselected room.
            int index=intent.getIntExtra("position",-1);
            BLFamilyRoomInfo info = roomInfos.get(index);
            roomPart.setVisibility(View.VISIBLE);
            BtnCR.setText(info.getName());
            selectedRoomID=info.getRoomId();
        }
    }

    /**
     * Requerying on every resume keeps the family dialog in step with the family manager's current
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFamilyListFormCloud();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity without a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the rooms of the loaded family. A pick sets selectedRoomID and the button label but
     * leaves the family unchanged.
     */
    private void ChooseRoomDialog(){
        // roomInfos is null while a newly chosen family loads, when its load failed or found no
        // family, and when getRoomInfos returned null for the loaded family.
        if(roomInfos==null){
            Toast.makeText(mContext, getResources().getString(R.string.Parameter_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if(roomInfos.isEmpty()){
            Toast.makeText(mContext, "请先创建房间", Toast.LENGTH_SHORT).show();
            return;
        }
        // items[i] is the name of roomInfos.get(i), so the clicked index which selects the same
        // room in both.
        final String items[] = new String[roomInfos.size()];
        for(int i=0;i<roomInfos.size();i++){
            items[i]= roomInfos.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedRoomID = roomInfos.get(which).getRoomId();
                BtnCR.setText(items[which]);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),null);
        builder.show();
    }


    /**
     * Rebuilds the device list from the local device manager each time, so devices found since the
     * last open are offered.
     */
    private void ChooseDeviceDialog(){
        mLocalDeviceManager = BLLocalDeviceManager.getInstance();
        mDevices = mLocalDeviceManager.getLocalDevices();
        List<BLDNADevice> mTypeList = new ArrayList<>();
        for(int i=0;i<mDevices.size();i++){

            mTypeList.add(mDevices.get(i));
        }
        // With no devices, a dialog offers a reload; its yes button simply reopens this dialog,
        // which fetches the list again.
        if(mTypeList.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getResources().getString(R.string.click_to_reload));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mLocalDeviceManager = BLLocalDeviceManager.getInstance();
                    mDevices = mLocalDeviceManager.getLocalDevices();
                    ChooseDeviceDialog();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),null);
            builder.show();
            return;
        }
        final String items[] = new String[mTypeList.size()];
        for(int i=0;i<mTypeList.size();i++){
            items[i]= mTypeList.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picking a device also copies its name into the name field, which the user may
                // then edit before submitting.
                bldnaDevice = mTypeList.get(which);
                BtnCD.setText(items[which]);
                mName.setText(items[which]);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),null);
        builder.show();
    }

    /**
     * Lists families from the most recent family-list callback; with none yet, the user is asked
     * to create one.
     */
    private void ChooseHouseDialog(){
        if(mFamilyList==null){
            Toast.makeText(mContext, getResources().getString(R.string.Parameter_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if(mFamilyList.isEmpty()){
            Toast.makeText(mContext, getResources().getString(R.string.Please_create_family), Toast.LENGTH_SHORT).show();
            return;
        }
        final String items[] = new String[mFamilyList.size()];
        for(int i=0;i<mFamilyList.size();i++){
            items[i]= mFamilyList.get(i).getFamilyInfo().getFamilyName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index which maps to the same family in items and mFamilyList, since items was
                // built from it in order.
                selectedFamilyID = mFamilyList.get(which).getFamilyInfo().getFamilyId();
                // a room of the previously chosen family no longer applies, nor do its rooms
                selectedRoomID = null;
                roomInfos = null;
                BtnCH.setText(items[which]);
                roomPart.setVisibility(View.VISIBLE);
                BtnCR.setText(getResources().getString(R.string.Click_to_select_room));
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                // Until this task has loaded the family, the room dialog offers no room, so a
                // chosen room always belongs to the family in allInfo.
                new FamilyAllInfoTask().execute(selectedFamilyID);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),null);
        builder.show();
    }

    /**
     * A null list is only logged, so the previous family list stays in use.
     */
    @Override
    public void queryFamilyBaseInfoList(List<BLFamilyBaseInfo> list) {
        if (list!=null){
            mFamilyList =list;
        }
        else Log.e("size","list=NULL");
    }

    /**
     * Starts the family-list query; results arrive later through queryFamilyBaseInfoList rather
     * than as a return value.
     */
    private void getFamilyListFormCloud(){
        Log.e("size","getFamilyListFormCloud");
        BLLocalFamilyManager.getInstance().queryAllFamilyBaseInfo();

    }
    /**
     * Sends the prepared moduleInfo and blFamilyDeviceInfo to the family service; the submit
     * handler must fill both fields before executing it.
     */
    private class addModuleToFamily extends AsyncTask<Void, Void, BLModuleControlResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLModuleControlResult doInBackground(Void... params) {
            // The fourth argument is passed as null.
            blModuleControlResult = BLFamily.addModuleToFamily(moduleInfo ,allInfo.getFamilyInfo(),blFamilyDeviceInfo ,null);
            blModuleControlResult.getStatus();
            blModuleControlResult.getMsg();
            return blModuleControlResult;
        }

        @Override
        protected void onPostExecute(BLModuleControlResult result) {
            super.onPostExecute(result);
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            // On success the user confirms and the activity closes with result code 999. On
            // failure it stays open so the user can submit again.
            if(result.succeed()){
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.addSuccess));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Intent();
                        setResult(999);
                        finish();
                    }
                });
                builder.show();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.addError));
                builder.setPositiveButton(getString(R.string.yes), null);
                builder.show();
            }

        }
    }
    /**
     * Loads the full info of the family IDs passed to execute; this activity always passes the
     * single selectedFamilyID.
     */
    private class FamilyAllInfoTask extends AsyncTask<String , Void, BLAllFamilyInfoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLAllFamilyInfoResult doInBackground(String... params) {
            // The whole params array is forwarded, so the query covers every ID given to execute.
            return BLFamily.queryAllFamilyInfos(params);
        }

        @Override
        protected void onPostExecute(BLAllFamilyInfoResult result) {
            super.onPostExecute(result);
            if (result.succeed()) {
                // Only the first returned family is used. A successful but empty result leaves
                // allInfo and roomInfos as they were, which keeps roomInfos null after a family
                // change.
                if (result.getAllInfos()!=null&&!result.getAllInfos().isEmpty()){
                    allInfo = result.getAllInfos().get(0);
                    MyApplication.allInfo =allInfo;
                    roomInfos= allInfo.getRoomInfos();
                }
            }else {
                // On failure a retry dialog reruns the load for whatever family is selected at the
                // moment yes is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.click_to_retry));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new FamilyAllInfoTask().execute(selectedFamilyID);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),null);
                builder.show();
            }
            // Runs on both branches, hiding the progress dialog shown when the family was picked.
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }
    }

}
