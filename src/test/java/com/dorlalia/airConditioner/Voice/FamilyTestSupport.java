package com.dorlalia.airConditioner.Voice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;
import cn.com.broadlink.family.params.BLFamilyDeviceInfo;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyModuleInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;

/**
 * Shared steps of the family screens' tests: a new user signed in the way SignInActivity saves it,
 * families set up in the cloud stand-in, waiting for background tasks, and dialogs.
 */
final class FamilyTestSupport {
    private FamilyTestSupport() {
    }

    /**
     * Registers a new phone account (its code read from the log, as a user of the stand-in does),
     * and saves the signed-in user as SignInActivity does. Returns the account name.
     */
    static String signIn() {
        String phone = "1" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L);
        BLAccount.sendRegVCode(phone);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BLAccount");
        String line = logs.get(logs.size() - 1).msg;
        BLRegistParam param = new BLRegistParam();
        param.setNickname("Tester");
        param.setPhoneOrEmail(phone);
        param.setPassword("secret");
        param.setCode(line.substring(line.length() - 6));
        BLLoginResult r = BLAccount.regist(param, null);
        MyApplication.sdkInit(0, RuntimeEnvironment.getApplication());
        MyApplication.getmBLUserInfoUnits().login(r.getUserid(), r.getLoginsession(), r.getNickname(), r.getIconpath(),
                r.getLoginip(), r.getLogintime(), r.getSex(), null, r.getPhone(), r.getEmail(), r.getBirthday());
        return phone;
    }

    /**
     * Creates a family for the signed-in user with these rooms; returns its id.
     */
    static String family(String name, String... rooms) {
        BLFamily.createDefaultFamily(name, null, null, null);
        List<BLFamilyBaseInfo> list = BLFamily.queryLoginUserFamilyBaseInfoList().getInfoList();
        BLFamilyInfo info = list.get(list.size() - 1).getFamilyInfo();
        List<BLFamilyRoomInfo> add = new ArrayList<>();
        for (String room : rooms) {
            BLFamilyRoomInfo r = new BLFamilyRoomInfo();
            r.setName(room);
            r.setAction("add");
            add.add(r);
        }
        if (rooms.length > 0) {
            BLFamily.manageFamilyRooms(info.getFamilyId(), info.getFamilyVersion(), add);
        }
        return info.getFamilyId();
    }

    /**
     * Puts a device (did made from the name) into the room at roomIndex of the family.
     */
    static void device(String familyId, int roomIndex, String name) {
        BLFamilyAllInfo all = load(familyId);
        BLFamilyModuleInfo module = new BLFamilyModuleInfo();
        module.setName(name);
        module.setRoomId(all.getRoomInfos().get(roomIndex).getRoomId());
        BLFamilyModuleInfo.ModuleDeviceInfo dev = new BLFamilyModuleInfo.ModuleDeviceInfo();
        dev.setDid("did-" + name);
        List<BLFamilyModuleInfo.ModuleDeviceInfo> devs = new ArrayList<>();
        devs.add(dev);
        module.setModuleDevs(devs);
        BLFamilyDeviceInfo device = new BLFamilyDeviceInfo();
        device.setDid("did-" + name);
        device.setName(name);
        BLFamily.addModuleToFamily(module, all.getFamilyInfo(), device, null);
    }

    /**
     * The family as the cloud stand-in holds it now.
     */
    static BLFamilyAllInfo load(String familyId) {
        return BLFamily.queryAllFamilyInfos(new String[]{familyId}).getAllInfos().get(0);
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /**
     * The AlertDialog shown last that is still showing, or null.
     */
    static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Types text into the dialog's name field and presses its positive button.
     */
    static void enterName(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.homeName)).setText(text);
        yes(dialog);
    }

    static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the item at position in a list dialog.
     */
    static void pick(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out and returns its rows.
     */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
