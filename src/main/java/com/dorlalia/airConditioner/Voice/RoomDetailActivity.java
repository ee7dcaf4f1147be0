/*
 * Shows the devices (family modules) of one room from the cached BroadLink family data and lets
 * the user add, rename, delete or move them. onCreate takes the family snapshot from
 * MyApplication.allInfo and a room index from the "position" extra, then initDeviceData filters
 * all modules down to that room into moduleInfos2, which backs the list adapter. A long press
 * opens a popup whose actions lead to dialogs, and each confirmed dialog starts an AsyncTask that
 * calls a BLFamily method off the main thread. Each successful change, and a successful return
 * from AddDeviceActivity, re-queries the family with FamilyAllInfoTask, which replaces the cached
 * snapshot and rebuilds this room's list.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLModuleControlResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;
import com.dorlalia.airConditioner.modbus.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class RoomDetailActivity extends AppCompatActivity {
    Context mContext;
    TextView roomName;
    RecyclerView deviceList;
    /**
     * All rooms of the family; its order matches the room indexes passed in through the "position"
     * extra and the choices shown by MoveDialog.
     */
    private List<BLFamilyRoomInfo> roomInfos = new ArrayList<>();
    private BLFamilyAllInfo allInfo;
    /**
     * Every module of the family, across all rooms, as taken from the current snapshot.
     */
    private List<BLFamilyModuleInfo> moduleInfos = new ArrayList<>();
    /**
     * Modules of the current room only, so a list row index is an index into this list. It is
     * cleared and refilled in place, so the adapter keeps holding this same list object.
     */
    private List<BLFamilyModuleInfo> moduleInfos2 = new ArrayList<>();



    CoordinatorLayout layout;
    DialogHandler dialogHandler;
    DeviceListAdapter mAdapter;
    String familyId;
    String CurrentRoomId;
    /**
     * Index into roomInfos of the room being shown; -1 when the extra is missing, in which case no
     * data is loaded and no adapter is attached.
     */
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        mContext = this;
        getSupportActionBar().setTitle(getResources().getString(R.string.room_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialogHandler = new DialogHandler(mContext);
        // Reads the shared snapshot, so this screen needs MyApplication.allInfo to be set before
        // it starts.
        allInfo = MyApplication.allInfo;
        familyId = allInfo.getFamilyInfo().getFamilyId();
        roomInfos = allInfo.getRoomInfos();
        moduleInfos = allInfo.getModuleInfos();
        findView();
        position = getIntent().getIntExtra("position",-1);
        if (position!=-1){
            initDeviceData();
            mAdapter = new DeviceListAdapter(R.layout.item_module_list,moduleInfos2);
            deviceList.setAdapter(mAdapter);
            // Plain clicks do nothing; actions are reached only through a long press.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });
            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position here is the adapter row passed to the listener, which shadows
                    // the room index field, so the popup works on moduleInfos2.get(row).
                    creatPopWindow(position);
                    return true;
                }
            });

        }

    }

    /**
     * Rebuilds moduleInfos2 from moduleInfos by matching room IDs. For example, with modules in
     * rooms [A, B, A] and the current room A, the list holds modules 0 and 2, so row 1 refers to
     * module 2. It reads the position field, so it must run after that field is set.
     */
    private void initDeviceData() {
        BLFamilyRoomInfo info = roomInfos.get(position);
        roomName.setText(getResources().getString(R.string.room_name)+info.getName());
        CurrentRoomId = info.getRoomId();
        // Clearing first keeps a refresh from appending duplicates to the previous contents.
        moduleInfos2.clear();
        for (int i=0;i<moduleInfos.size();i++){
            if (moduleInfos.get(i).getRoomId().equals(CurrentRoomId)){
                moduleInfos2.add(moduleInfos.get(i));
            }
        }
        // An empty room, on first load or after a refresh that leaves no devices (for instance
        // after deleting or moving the last one), prompts the user to add a device.
        if (moduleInfos2.isEmpty()){

            toAddDeviceDialog();
        }
    }

    /**
     * Offers to open AddDeviceActivity for this room, using the same extras and request code as
     * the floating add button so onActivityResult handles both the same way.
     */
    private void toAddDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.creat_device));
        builder.setMessage(getString(R.string.creat_device_message));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext,AddDeviceActivity.class);
                intent.putExtra("isFromRoom",true);
                intent.putExtra("position",position);
                // Request code 999 is matched in onActivityResult, and "isFromRoom" plus the room
                // index are passed so the add screen can target this room.
                startActivityForResult(intent,999);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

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

    private void findView() {
        layout = (CoordinatorLayout) findViewById(R.id.layout);
        roomName = (TextView) findViewById(R.id.room_name );
        deviceList = (RecyclerView)findViewById(R.id.deviceList);
        deviceList.setLayoutManager(new LinearLayoutManager(mContext));
        // The add button works even when position is -1, and in that case passes -1 on as the room
        // index.
        findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,AddDeviceActivity.class);
                intent.putExtra("isFromRoom",true);
                intent.putExtra("position",position);
                startActivityForResult(intent,999);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh starts only when both the request code and the result code are 999; any other
        // result, such as a cancelled add, leaves the list unchanged.
        if (requestCode == 999&&resultCode==999){
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
            new FamilyAllInfoTask().execute(new String[]{familyId});
        }


    }

    /**
     * Shows a full-screen popup with rename, delete, move and cancel actions for the module at the
     * given row of moduleInfos2. Each action opens its dialog first and then dismisses the popup.
     */
    public void creatPopWindow(int position){
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_device_change, null, false);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView change = (TextView) popView.findViewById(R.id.change);
        TextView delete = (TextView) popView.findViewById(R.id.delete);
        TextView move = (TextView) popView.findViewById(R.id.move);
        TextView cancle = (TextView) popView.findViewById(R.id.cancle);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDialog(position);
                if (window.isShowing()){
                    window.dismiss();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog(position);
                if (window.isShowing()){
                    window.dismiss();
                }
            }
        });
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveDialog(position);
                if (window.isShowing()){
                    window.dismiss();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()){
                    window.dismiss();
                }
            }
        });
        // A background drawable is set together with outside touchability so that touches outside
        // the popup content can dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }
    /**
     * Asks for confirmation before deleting the module at the given row. The module ID is read
     * now, so the request targets the device chosen at the time of the long press.
     */
    private void DeleteDialog(int position){
        BLFamilyModuleInfo info = moduleInfos2.get(position);
        final String moduleId = info.getModuleId();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.delete_device_hint));
        // Not cancelable, so the dialog can be closed only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new DelModuleTask().execute(new String[]{moduleId});

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();


    }
    /**
     * Asks for a new device name and sends the renamed module object to the family.
     */
    private void ChangeDialog(int position){
        final BLFamilyModuleInfo moduleInfo = moduleInfos2.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout,null);
        final EditText homeName = (EditText)dialogView.findViewById(R.id.homeName);
        homeName.setHint(getResources().getString(R.string.Please_enter_the_device_name));
        builder.setTitle(getString(R.string.Modify_device_name));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text, which may be empty, is written straight onto the module object
                // that is shared with the cached family data, before the request is sent.
                moduleInfo.setName(homeName.getText().toString());
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new ModifyModuleFromFamily().execute(new BLFamilyModuleInfo[]{moduleInfo});
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setView(dialogView);
        builder.show();

    }
    /**
     * Room picked in MoveDialog; MoveModuleRoomFromFamily reads this field in the background
     * instead of taking it as a task argument.
     */
    String selectedRoomID;
    /**
     * Lists every room by name and moves the module at the given row into the room the user picks.
     * Stops with a toast when roomInfos is null or empty.
     */
    private void MoveDialog(int position){
        if (roomInfos == null) {
            Toast.makeText(mContext, getResources().getString(R.string.Parameter_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (roomInfos.isEmpty()) {
            Toast.makeText(mContext,getResources().getString(R.string.Please_create_the_room_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are built in roomInfos order, so the index of a tapped item maps straight back to
        // roomInfos.get(i).
        String[] roomNames = new String[roomInfos.size()];
        for (int i = 0; i < roomInfos.size(); i++) {
            roomNames[i] = roomInfos.get(i).getName();
        }
        String moduleId = moduleInfos2.get(position).getModuleId();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(roomNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Set just before the task starts, so the background call sees the room that was
                // tapped.
                selectedRoomID = roomInfos.get(i).getRoomId();
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new MoveModuleRoomFromFamily().execute(new String[]{moduleId});
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();

    }

    /**
     * Queries the family by familyId and, on success, replaces both the shared snapshot and this
     * screen's lists. Every outcome ends by sending the miss message to dialogHandler, which
     * balances the Show sent by each caller.
     */
    private class FamilyAllInfoTask extends AsyncTask<String, Void, BLAllFamilyInfoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLAllFamilyInfoResult doInBackground(String... strings) {
            // Runs on a worker thread; the varargs array is passed through as the list of family
            // IDs.
            return BLFamily.queryAllFamilyInfos(strings);
        }

        @Override
        protected void onPostExecute(BLAllFamilyInfoResult blAllFamilyInfoResult) {
            super.onPostExecute(blAllFamilyInfoResult);
            if (blAllFamilyInfoResult.succeed()) {
                // A successful result with no families leaves the current data untouched.
                if (blAllFamilyInfoResult.getAllInfos() == null || blAllFamilyInfoResult.getAllInfos().isEmpty()) {
                } else {
                    // Only the first returned family is used, since the query is made with a
                    // single family ID.
                    allInfo = blAllFamilyInfoResult.getAllInfos().get(0);
                    // Writing back to MyApplication keeps other screens in step with the refreshed
                    // data.
                    MyApplication.allInfo = allInfo;
                    roomInfos = allInfo.getRoomInfos();
                    moduleInfos = allInfo.getModuleInfos();
                    initDeviceData();
                    // The refilled list is handed back to the adapter so the rows are redrawn.
                    mAdapter.setNewData(moduleInfos2);

                }
            } else {
                // On failure the user can retry; the retry sends Show again and starts a new
                // query, which ends with its own miss.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("刷新失败，请重试");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                        new FamilyAllInfoTask().execute(new String[]{familyId});
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }

    }
    /**
     * Moves one module, given by its ID, into selectedRoomID. The family version is read from the
     * current snapshot when the call runs.
     */
    private class MoveModuleRoomFromFamily extends AsyncTask<String, Void, BLModuleControlResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLModuleControlResult doInBackground(String... str) {
            return BLFamily.moveModuleRoomFromFamily(str[0], selectedRoomID, familyId, allInfo.getFamilyInfo().getFamilyVersion());
        }

        @Override
        protected void onPostExecute(BLModuleControlResult blModuleControlResult) {
            super.onPostExecute(blModuleControlResult);
            // On success miss is not sent here, because the follow-up refresh sends it when it
            // finishes.
            if (blModuleControlResult.succeed()) {
                Toast.makeText(mContext,getResources().getString(R.string.changeSuccess), Toast.LENGTH_SHORT).show();
                new FamilyAllInfoTask().execute(new String[]{familyId});
            } else {
                int error = blModuleControlResult.getError();
                String msg = new switchTool(error,mContext).switchMessage();
                BLCommonUtils.toastShow(mContext, msg);
                // On failure no refresh runs, so miss must be sent here to balance the earlier
                // Show.
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }

    /**
     * Saves a module whose name has already been changed, then refreshes on success or shows the
     * mapped error on failure, in the same way as the move task.
     */
    private class ModifyModuleFromFamily extends AsyncTask<BLFamilyModuleInfo, Void, BLModuleControlResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLModuleControlResult doInBackground(BLFamilyModuleInfo... blFamilyModuleInfos) {
            return BLFamily.modifyModuleFromFamily(blFamilyModuleInfos[0], familyId, allInfo.getFamilyInfo().getFamilyVersion());
        }

        @Override
        protected void onPostExecute(BLModuleControlResult blModuleControlResult) {
            super.onPostExecute(blModuleControlResult);
            if (blModuleControlResult.succeed()) {
                Toast.makeText(mContext, getResources().getString(R.string.changeSuccess), Toast.LENGTH_SHORT).show();
                new FamilyAllInfoTask().execute(new String[]{familyId});
            } else {
                int error = blModuleControlResult.getError();
                String msg = new switchTool(error,mContext).switchMessage();
                BLCommonUtils.toastShow(mContext, msg);
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }
    /**
     * Deletes one module, given by its ID, from the family and follows the same success and
     * failure handling as the other change tasks.
     */
    private class DelModuleTask extends AsyncTask<String, Void, BLModuleControlResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLModuleControlResult doInBackground(String... strings) {
            // The family version comes from allInfo, which each successful refresh replaces, so
            // later requests use the version read in the latest query.
            return BLFamily.delModuleFromFamily(strings[0], familyId, allInfo.getFamilyInfo().getFamilyVersion());
        }

        @Override
        protected void onPostExecute(BLModuleControlResult blModuleControlResult) {
            super.onPostExecute(blModuleControlResult);
            if (blModuleControlResult.succeed()) {
                Toast.makeText(mContext,getResources().getString(R.string.deletingSuccess), Toast.LENGTH_SHORT).show();
                new FamilyAllInfoTask().execute(new String[]{familyId});
            } else {
                int error = blModuleControlResult.getError();
                String msg = new switchTool(error,mContext).switchMessage();
                BLCommonUtils.toastShow(mContext, msg);
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);

            }
        }
    }
    /**
     * Binds each module in moduleInfos2 to one list row that shows only its name.
     */
    public class DeviceListAdapter extends BaseQuickAdapter<BLFamilyModuleInfo,BaseViewHolder>{


        /**
         * Takes a raw List; callers pass moduleInfos2, whose items are BLFamilyModuleInfo.
         */
        public DeviceListAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BLFamilyModuleInfo item) {
            helper.setText(R.id.device_name,item.getName());

        }
    }


}
