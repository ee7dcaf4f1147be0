/*
 * Shows the rooms of the family held in MyApplication.allInfo, each with the number of modules
 * assigned to it, and lets the user add, rename or delete a room. onCreate and onResume copy the
 * room, module and device lists out of that shared family data and rebuild the rows from them. The
 * add button (or an "isAdd" extra) opens the add dialog, and a long press on a row opens a popup
 * leading to the rename or delete dialog. Each dialog puts one action entry in mChangeRoom, shows
 * a progress dialog and starts an AsyncTask that sends the entry with the family id and version.
 * On success a reload task fetches the family data again, stores it back into
 * MyApplication.allInfo and redraws the rows before hiding the progress dialog.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyDeviceInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class RoomListActivity extends AppCompatActivity {

    /**
     * These lists are replaced by the lists of allInfo in onCreate and onResume, so the empty
     * lists created here only matter before onCreate runs.
     */
    private List<BLFamilyRoomInfo> roomInfos = new ArrayList<BLFamilyRoomInfo>();
    private List<BLFamilyModuleInfo> moduleInfos = new ArrayList<BLFamilyModuleInfo>();
    /**
     * One row per room, in roomInfos order, so a row position is also its room's index in
     * roomInfos. The adapter is given this same list object, which initRoomInfos clears and
     * refills in place.
     */
    private List<RoomInfo> mRoomInfoList = new ArrayList<RoomInfo>();
    /**
     * Holds the single room entry of the next manage request. Each dialog clears it before adding
     * its entry, and the task reads it on its background thread.
     */
    private List<BLFamilyRoomInfo> mChangeRoom =  new ArrayList<>();
    private List<BLFamilyDeviceInfo> deviceInfos = new ArrayList<BLFamilyDeviceInfo>();
    private BLFamilyAllInfo allInfo;
    private RecyclerView mRoomListView;
    private FloatingActionButton mAddRoom;
    RoomListAdapter mAdapter;
    private CoordinatorLayout layout;
    Context mContext ;
    String familyId;
    DialogHandler dialogHandler ;
    /**
     * Index of the room the last rename or delete dialog was opened for, or -1 until then.
     * ChangeRoomName reads it when it restores the name after a failed request.
     */
    int selected = -1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_list);
        mContext = this;
        getSupportActionBar().setTitle(getResources().getString(R.string.room_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       dialogHandler = new DialogHandler(mContext);
        // MyApplication.allInfo must already hold the family data when this screen opens, since
        // its family id is read at once.
        allInfo = MyApplication.allInfo;
        familyId = allInfo.getFamilyInfo().getFamilyId();
        roomInfos = allInfo.getRoomInfos();
        moduleInfos = allInfo.getModuleInfos();
        deviceInfos = allInfo.getDeviceInfos();
        initRoomInfos();
        findView();
        setListener();
        // Built after initRoomInfos, so the first rows are already filled in.
        mAdapter = new RoomListAdapter(R.layout.item_room_list, mRoomInfoList);
        mRoomListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row position is passed unchanged; because rows follow roomInfos order, it is
                // also the room's index there.
                Intent intent = new Intent(mContext, RoomDetailActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);

            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                creatPopWindow(position);
                // Returning true marks the long press as handled.
                return true;
            }
        });
        // A caller can ask for the add dialog to open as soon as the list is set up.
        boolean isAdd = getIntent().getBooleanExtra("isAdd",false);
        if (isAdd){
            addDialog();
        }
    }

    @Override
    protected void onResume() {
        // Reads the shared family data again on every return to the screen, so the rows follow any
        // replacement of MyApplication.allInfo made meanwhile. mAdapter already exists here
        // because onCreate runs first.
        allInfo = MyApplication.allInfo;
        familyId = allInfo.getFamilyInfo().getFamilyId();
        roomInfos = allInfo.getRoomInfos();
        moduleInfos = allInfo.getModuleInfos();
        deviceInfos = allInfo.getDeviceInfos();
        initRoomInfos();
        mAdapter.setNewData(mRoomInfoList);
        super.onResume();
    }

    /**
     * Rebuilds mRoomInfoList from roomInfos. For each room, sum counts the modules whose room id
     * equals the room's id; the nested loops over a module's devices only log names and do not
     * change the count. Example: modules in rooms A, A and B give room A a count of 2 and room B a
     * count of 1.
     */
    private void initRoomInfos(){
        mRoomInfoList.clear();
        for (int i = 0 ;i<roomInfos.size();i++){
            int sum = 0;
            BLFamilyRoomInfo info = roomInfos.get(i);
            String id = info.getRoomId();
            for(int j = 0;j<moduleInfos.size();j++){
                Log.e("moduleInfos","moduleInfos = "+moduleInfos.get(j).getName());
                // A module names its devices by did, and a device may have several modules, so
                // the device list is not indexed like the module list.
                List<BLFamilyModuleInfo.ModuleDeviceInfo> devs = moduleInfos.get(j).getModuleDevs();
                for (int k = 0; devs != null && k < devs.size(); k++) {
                    for (BLFamilyDeviceInfo device : deviceInfos) {
                        if (device.getDid().equals(devs.get(k).getDid())) {
                            Log.e("moduleInfos","deviceInfos = "+device.getName());
                        }
                    }
                }
                if (id.equals(moduleInfos.get(j).getRoomId())){
                    sum = sum +1;
                }
            }
            RoomInfo roomInfo =new RoomInfo();
            roomInfo.setDeviceCount(sum);
            roomInfo.setRoomName(info.getName());
            mRoomInfoList.add(roomInfo);
        }
    }


    /**
     * The up arrow, enabled in onCreate, closes the screen; any other item goes to the default
     * handling.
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

    private void findView(){
        layout = (CoordinatorLayout) findViewById(R.id.layout) ;
        mAddRoom = (FloatingActionButton) findViewById(R.id.fabAdd) ;
        mRoomListView = (RecyclerView) findViewById(R.id.room_listview);
        mRoomListView.setLayoutManager(new LinearLayoutManager(mContext));
    }
    private void setListener(){
        mAddRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog();
            }
        });
    }

    /**
     * Asks for a name and sends an "add" entry built on a new room object. The text is taken
     * exactly as typed, so an empty field sends an empty name.
     */
    private void addDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout,null) ;
        EditText homeName = (EditText) layout.findViewById(R.id.homeName) ;
        homeName.setHint(getResources().getString(R.string.roomName));
        builder.setTitle(getString(R.string.creat_room));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChangeRoom.clear();
                BLFamilyRoomInfo info = new BLFamilyRoomInfo();
                info.setName(homeName.getText().toString());
                info.setAction("add");
                mChangeRoom.add(info);
                // show the progress dialog
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                // Runs the request off the main thread. Its onPostExecute either hides the
                // progress dialog or starts the reload that does.
                new AddRoomName().execute();
            }
        }) ;
        builder.setNegativeButton(getString(R.string.cancel),null) ;
        builder.setView(layout) ;
        builder.show() ;
    }
    /**
     * Rename dialog for the room at the given row. The position is saved in selected for the
     * button listener and for ChangeRoomName.
     */
    private void ChangeDialog(final int position){
        selected = position ;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout,null) ;
        EditText homeName = (EditText) layout.findViewById(R.id.homeName) ;
        homeName.setHint(getResources().getString(R.string.roomName));
        builder.setTitle(getString(R.string.Modify_room));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChangeRoom.clear();
                // This is the room object from the shared family data itself, so the new name and
                // the "modify" action are set on it before the request is sent; ChangeRoomName
                // puts the shown name back if the request fails.
                BLFamilyRoomInfo info = roomInfos.get(selected);
                info.setName(homeName.getText().toString());
                info.setAction("modify");
                mChangeRoom.add(info);
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new ChangeRoomName().execute();
            }
        }) ;
        builder.setNegativeButton(getString(R.string.cancel),null) ;
        builder.setView(layout) ;
        builder.show() ;
    }

    /**
     * Asks for confirmation, then sends the room object from the shared data with the action
     * "del". The room stays in roomInfos until a successful reload replaces the lists.
     */
    private void DeleteDialog(final int position){
        selected = position ;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.sure_deleting_room));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChangeRoom.clear();
                BLFamilyRoomInfo info = roomInfos.get(selected);
                info.setAction("del");
                mChangeRoom.add(info);
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new DelRoom().execute();
            }
        }) ;
        builder.setNegativeButton(getString(R.string.cancel),null) ;
        builder.show() ;
    }



    /**
     * Full-screen, focusable popup offering change, delete and cancel for one row. The transparent
     * background together with outside touch lets a tap outside close it. It is shown centred on
     * the CoordinatorLayout field set by findView.
     */
    public void  creatPopWindow(final int  position){
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_room_change,null,false);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView change = (TextView) popView.findViewById(R.id.change);
        TextView delete = (TextView) popView.findViewById(R.id.delete);
        TextView cancel = (TextView) popView.findViewById(R.id.cancle);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the popup closes; the isShowing check avoids dismissing
                // a window that is already gone.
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
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()){
                    window.dismiss();
                }
            }
        });
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAtLocation(layout, Gravity.CENTER,0,0);
    }

    /**
     * Row model holding the room name copied at the last rebuild and the number of modules counted
     * for that room.
     */
    class RoomInfo{
        String roomName ;
        int deviceCount ;

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public int getDeviceCount() {
            return deviceCount;
        }

        public void setDeviceCount(int deviceCount) {
            this.deviceCount = deviceCount;
        }
    }

    /**
     * Reloads the family data for the given id on a background thread. If the call succeeds with
     * at least one entry, the first entry becomes the shared family data, and the room and module
     * lists and the rows are rebuilt from it; deviceInfos is not refreshed here. The progress
     * dialog is hidden whether the call succeeds or fails, including a success with an empty list.
     */
    private class FamilyAllInfoTask extends AsyncTask<String, Void, BLAllFamilyInfoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLAllFamilyInfoResult doInBackground(String... params) {
            return BLFamily.queryAllFamilyInfos(params);
        }

        @Override
        protected void onPostExecute(BLAllFamilyInfoResult result) {
            super.onPostExecute(result);


            if (result.succeed()) {
                if (result.getAllInfos() != null && !result.getAllInfos().isEmpty()) {
                    allInfo = result.getAllInfos().get(0);
                    // Written back so that other screens and the next onResume see the reloaded
                    // data.
                    MyApplication.allInfo = allInfo;
                    roomInfos = allInfo.getRoomInfos();
                    moduleInfos = allInfo.getModuleInfos();
                    initRoomInfos();
                    mAdapter.setNewData(mRoomInfoList);

                }
            } else {
                BLCommonTools.debug(result.getMsg());
            }
            // hide the progress dialog
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }
    }

    /**
     * Sends the "del" entry held in mChangeRoom. On success it starts a full reload, and the end
     * of that reload hides the progress dialog; on failure it hides the dialog itself.
     */
    private class DelRoom extends AsyncTask<Void,Void,BLManageRoomResult>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected BLManageRoomResult doInBackground(Void... params) {
            // Sends the family id and version from the current family data together with the one
            // entry in mChangeRoom.
            return  BLFamily.manageFamilyRooms(allInfo.getFamilyInfo().getFamilyId(), allInfo.getFamilyInfo().getFamilyVersion(), mChangeRoom);
        }

        @Override
        protected void onPostExecute(BLManageRoomResult result) {
            super.onPostExecute(result);

            if (result.succeed()){
                Toast.makeText(mContext, getString(R.string.deletingSuccess), Toast.LENGTH_SHORT).show();
                // Reloads with the familyId read in onCreate or onResume; the reload hides the
                // progress dialog when it ends.
                new FamilyAllInfoTask().execute(familyId);
            }else {
                Toast.makeText(mContext, getString(R.string.deletingError), Toast.LENGTH_SHORT).show();
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }
    /**
     * Same request and flow as DelRoom, using the "add" entry and the add messages.
     */
    private class AddRoomName extends AsyncTask<Void,Void, BLManageRoomResult>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLManageRoomResult doInBackground(Void... params) {
            return  BLFamily.manageFamilyRooms(allInfo.getFamilyInfo().getFamilyId(), allInfo.getFamilyInfo().getFamilyVersion(), mChangeRoom);
        }

        @Override
        protected void onPostExecute(BLManageRoomResult result) {
            super.onPostExecute(result);

            if (result.succeed()){
                Toast.makeText(mContext, getString(R.string.addSuccess), Toast.LENGTH_SHORT).show();
                new FamilyAllInfoTask().execute(familyId);
            }else {
                Toast.makeText(mContext, getString(R.string.addError), Toast.LENGTH_SHORT).show();
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }
    /**
     * Sends the same request as DelRoom, with the "modify" entry and the change messages instead.
     * On failure the room in the shared family data gets back the name its row shows.
     */
    private class ChangeRoomName extends AsyncTask<Void,Void, BLManageRoomResult>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLManageRoomResult doInBackground(Void... params) {
            return  BLFamily.manageFamilyRooms(allInfo.getFamilyInfo().getFamilyId(), allInfo.getFamilyInfo().getFamilyVersion(), mChangeRoom);
        }

        @Override
        protected void onPostExecute(BLManageRoomResult result) {
            super.onPostExecute(result);

            if (result.succeed()){
                Toast.makeText(mContext, getString(R.string.changeSuccess), Toast.LENGTH_SHORT).show();
                new FamilyAllInfoTask().execute(familyId);
            }else {
                // selected indexes both lists. mRoomInfoList still holds the name copied before
                // the edit, because rows are only rebuilt after a successful reload.
                roomInfos.get(selected).setName(mRoomInfoList.get(selected).getRoomName());
                Toast.makeText(mContext, getString(R.string.changeError), Toast.LENGTH_SHORT).show();
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }

    /**
     * Binds each RoomInfo to a row of item_room_list.
     */
    public class RoomListAdapter extends BaseQuickAdapter<RoomInfo, BaseViewHolder> {


        public RoomListAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomInfo item) {
            helper.setText(R.id.room_name,item.getRoomName());
            // The count is appended straight after the str_devices text, with no separator added
            // here; a count of 2 appends "2".
            helper.setText(R.id.device_count,getResources().getString(R.string.str_devices)+item.getDeviceCount());
        }


    }
}
