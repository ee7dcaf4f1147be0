/*
 * Shows one family's name, room count and device count, loaded through the BroadLink family SDK by
 * the id passed in the starting intent. Each onResume with an id shows a progress dialog through
 * DialogHandler and runs FamilyAllInfoTask in the background. Its onPostExecute caches the family,
 * room and module data in fields, fills the views, asks to create a room when none exist, and
 * dismisses the dialog. Tapping the QR layout opens a rename dialog that runs ChangeFamilyName,
 * which on success runs the query again. The room layout and the add-room dialog hand the cached
 * data to RoomListActivity through the static MyApplication.allInfo field.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLAllFamilyInfoResult;
import cn.com.broadlink.family.result.BLFamilyInfoResult;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.modbus.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FamilyDetailActivity extends AppCompatActivity {
    /**
     * First entry of the last successful query; null before one succeeds, and left unchanged by a
     * failed query.
     */
    private BLFamilyAllInfo allInfo;
    private LinearLayout mQrLayout;
    private TextView mFamilyNameView;
    private LinearLayout mRoomLayout;
    private TextView mRoomCountView;
    private LinearLayout mDeviceLayout;
    private TextView mDeviceCountView;
    /**
     * Empty placeholders until a successful query replaces them with the SDK's lists.
     */
    private List<BLFamilyRoomInfo> roomInfos = new ArrayList<>();
    private List<BLFamilyModuleInfo> moduleInfos = new ArrayList<>();
    private BLFamilyInfo familyInfo;
    Context mContext;
    /**
     * Null when the intent lacks the "INTENT_FAMILY_ID" extra, in which case onResume never
     * queries and the views stay empty.
     */
    String familyId;
    DialogHandler dialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_detail);
        mContext = this;
        getSupportActionBar().setTitle(getResources().getString(R.string.family_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findView();
        setListener();
        dialogHandler = new DialogHandler(mContext);
        if (getIntent() != null) {
            familyId = getIntent().getStringExtra("INTENT_FAMILY_ID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so counts refresh after returning from RoomListActivity;
        // each resume starts a new task.
        if (familyId != null) {
            // 257: show the progress dialog
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
            new FamilyAllInfoTask().execute(familyId);
        }
    }

    private void findView() {
        mQrLayout = findViewById(R.id.family_qr_layout);
        mFamilyNameView = findViewById(R.id.family_name_view);
        mRoomLayout = findViewById(R.id.room_list_layout);
        mRoomCountView = findViewById(R.id.room_count_view);
        mDeviceLayout = findViewById(R.id.device_list_layout);
        mDeviceCountView = findViewById(R.id.device_count_view);
    }

    private void setListener() {
        mQrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeDialog();
            }
        });
        mRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The family data reaches RoomListActivity through the static
                // MyApplication.allInfo field, not the intent, so it must be set before
                // startActivity. It is null until the first query succeeds, and till then the
                // rooms do not open.
                if (allInfo == null) {
                    return;
                }
                MyApplication.allInfo = allInfo;
                Intent intent = new Intent();
                // false opens the room list for browsing, while the add-room dialog passes true.
                intent.putExtra("isAdd", false);
                intent.setClass(FamilyDetailActivity.this, RoomListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void ChangeDialog() {
        // The rename needs familyInfo, which is null until the first query succeeds.
        if (familyInfo == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        // Whatever text is in the field when the positive button is pressed is sent, including an
        // empty string.
        EditText homeName = view.findViewById(R.id.homeName);
        builder.setTitle(getString(R.string.Change_family_name));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // info is the same object as familyInfo, not a copy, so the cached family info
                // takes the typed name before the server answers; ChangeFamilyName puts the
                // shown name back if the server rejects it.
                BLFamilyInfo info = familyInfo;
                info.setFamilyName(homeName.getText().toString());
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new ChangeFamilyName().execute(info);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setView(view);
        builder.show();
    }

    /**
     * Only called from FamilyAllInfoTask right after allInfo is assigned, so allInfo is not null
     * when the positive button copies it to MyApplication.allInfo.
     */
    private void toAddRoomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.creat_room));
        builder.setMessage(getString(R.string.creat_room_message));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.allInfo = allInfo;
                Intent intent = new Intent();
                // true tells RoomListActivity to start in add mode, unlike the browse click on the
                // room layout.
                intent.putExtra("isAdd", true);
                intent.setClass(mContext, RoomListActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it closes this screen instead of
        // navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FamilyAllInfoTask extends AsyncTask<String, Void, BLAllFamilyInfoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLAllFamilyInfoResult doInBackground(String... strings) {
            // The varargs array is passed through whole; execute(familyId) makes it an array of
            // one id.
            return BLFamily.queryAllFamilyInfos(strings);
        }

        @Override
        protected void onPostExecute(BLAllFamilyInfoResult blAllFamilyInfoResult) {
            super.onPostExecute(blAllFamilyInfoResult);
            // On a null or failed result no field or view changes, so earlier data stays shown,
            // yet the dialog is still dismissed below.
            if (blAllFamilyInfoResult != null && blAllFamilyInfoResult.succeed()) {
                if (blAllFamilyInfoResult.getAllInfos() != null && !blAllFamilyInfoResult.getAllInfos().isEmpty()) {
                    // Only the first family is used; with one id queried the list holds at most
                    // that family.
                    allInfo = blAllFamilyInfoResult.getAllInfos().get(0);
                    familyInfo = allInfo.getFamilyInfo();
                    roomInfos = allInfo.getRoomInfos();
                    moduleInfos = allInfo.getModuleInfos();
                    // For example 3 rooms and 5 modules give "3" in the room count and the
                    // str_devices text followed directly by "5".
                    String roomSize = String.valueOf(roomInfos.size());
                    String moduleSize = String.valueOf(moduleInfos.size());
                    mFamilyNameView.setText(familyInfo.getFamilyName());
                    mRoomCountView.setText(roomSize);
                    mDeviceCountView.setText(getResources().getString(R.string.str_devices) + moduleSize);
                    // Because this runs after each resume's query, a family with no rooms prompts
                    // again every time the screen returns.
                    if (roomInfos.size() == 0) {
                        toAddRoomDialog();
                    }
                }
            } else if (blAllFamilyInfoResult != null) {
                BLCommonTools.debug(blAllFamilyInfoResult.getMsg());
            }
            // 258: dismiss the progress dialog
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }
    }

    private class ChangeFamilyName extends AsyncTask<BLFamilyInfo, Void, BLFamilyInfoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLFamilyInfoResult doInBackground(BLFamilyInfo... params) {
            // Only the first argument is sent; ChangeDialog always passes exactly one object, the
            // cached familyInfo.
            return BLFamily.modifyFamilyInfo(params[0]);
        }

        @Override
        protected void onPostExecute(BLFamilyInfoResult result) {
            super.onPostExecute(result);
            // Status 0 means success; any other value is logged and reported with a toast, and the
            // cached family info gets back the name shown from the last query.
            int status = result.getStatus();
            // The progress dialog shown before the rename stays up on success until the refresh
            // query's onPostExecute dismisses it.
            if (status == 0) {
                // The refresh redraws the name from the server, so the view shows the new name
                // only after this query ends.
                new FamilyAllInfoTask().execute(familyId);
                Toast.makeText(mContext, getString(R.string.changeSuccess), Toast.LENGTH_SHORT).show();
            } else {
                Log.e("status", "status=" + status);
                familyInfo.setFamilyName(mFamilyNameView.getText().toString());
                // The failure branch starts no refresh, so the dialog has to be dismissed here or
                // it would stay on screen.
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
                Toast.makeText(mContext, getString(R.string.changeError), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
