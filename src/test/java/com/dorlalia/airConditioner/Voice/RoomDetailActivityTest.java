/*
 * Robolectric tests of RoomDetailActivity, which shows the devices of one room picked by the
 * "position" extra. That extra is an index into the rooms of MyApplication.allInfo. open() builds
 * a two-room family with three devices and caches it before the activity is built. The tests then
 * use the long-press popup on deviceList rows to rename, delete or move a device. They check both
 * the adapter and the family reloaded from BLFamily. Each action completes in the background, so
 * every result is awaited with waitUntil.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.com.broadlink.family.params.BLFamilyAllInfo;

@RunWith(RobolectricTestRunner.class)
public class RoomDetailActivityTest {
    /**
     * These fields are set by open() or by the test itself and shared with popup and the
     * assertions.
     */
    private String familyId;
    private RoomDetailActivity activity;
    private RecyclerView list;

    /** Kitchen (Fridge, Oven) and Hall (Lamp); the screen shows Kitchen. */
    private void open() {
        signIn();
        familyId = family("Home", "Kitchen", "Hall");
        device(familyId, 0, "Fridge");
        device(familyId, 0, "Oven");
        device(familyId, 1, "Lamp");
        // The screen takes its room from this shared field, so the field must be set before the
        // activity is built.
        MyApplication.allInfo = load(familyId);
        // Position 0 selects Kitchen, the first room created.
        activity = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        list = activity.findViewById(R.id.deviceList);
    }

    /**
     * rows lays the list out first so the row exists. The action is then clicked inside the latest
     * PopupWindow the application has shown.
     */
    private void popup(int row, int action) {
        rows(list).get(row).performLongClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(action).performClick();
    }

    @Test
    public void showsTheRoomsDevicesAndRenamesOne() {
        open();
        assertEquals("Room: Kitchen", ((TextView) activity.findViewById(R.id.room_name)).getText().toString());
        // Only Kitchen's two devices are listed; Lamp is in Hall.
        assertEquals(2, rows(list).size());
        assertEquals("Fridge", text(rows(list).get(0), R.id.device_name));
        assertEquals("Oven", text(rows(list).get(1), R.id.device_name));

        popup(0, R.id.change);
        enterName(alert(), "Freezer");
        waitUntil(() -> "Freezer".equals(text(rows(list).get(0), R.id.device_name)));
        // Module 0 is Fridge's, since Fridge was added first.
        assertEquals("Freezer", load(familyId).getModuleInfos().get(0).getName());
    }

    @Test
    public void deletesADeviceWithItsDeviceRecord() {
        open();
        popup(1, R.id.delete);
        yes(alert());
        // The adapter drops from two items to one once the delete has finished.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        BLFamilyAllInfo all = load(familyId);
        // Deleting Oven leaves two of the three modules and two device records. Lamp is the second
        // record, so Oven's record was removed together with its module.
        assertEquals(2, all.getModuleInfos().size());
        assertEquals(2, all.getDeviceInfos().size());
        assertEquals("Lamp", all.getDeviceInfos().get(1).getName());
    }

    @Test
    public void movesADeviceToAnotherRoom() {
        open();
        popup(0, R.id.move);
        // Index 1 of the room list dialog is Hall.
        pick(alert(), 1);
        // Fridge leaves Kitchen, so only Oven remains at row 0.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Oven", text(rows(list).get(0), R.id.device_name));
        BLFamilyAllInfo all = load(familyId);
        // Fridge's module, still at index 0, now carries Hall's room id.
        assertEquals(all.getRoomInfos().get(1).getRoomId(), all.getModuleInfos().get(0).getRoomId());
    }

    @Test
    public void aFailedRenameDeleteOrMoveClosesTheBusyDialog() {
        open();
        // A new account is signed in, so rename, delete and move all fail on the server side.
        signIn(); // another account: the cloud knows the family no more
        popup(0, R.id.change);
        enterName(alert(), "Freezer");
        // Each failing action must close the busy dialog, or waitUntil times out after 5 seconds.
        waitUntil(() -> !activity.dialogHandler.isShowing());
        popup(0, R.id.delete);
        yes(alert());
        waitUntil(() -> !activity.dialogHandler.isShowing());
        popup(0, R.id.move);
        pick(alert(), 1);
        waitUntil(() -> !activity.dialogHandler.isShowing());
    }

    @Test
    public void anEmptyRoomOffersToAddADeviceWhichThenShows() {
        signIn();
        familyId = family("Home", "Kitchen");
        MyApplication.allInfo = load(familyId);
        activity = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        list = activity.findViewById(R.id.deviceList);
        // The prompt for an empty room is already showing when setup returns, so no wait is needed
        // here.
        assertEquals(activity.getString(R.string.creat_device_message), message(alert()));
        yes(alert());
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // The add screen is started for a result with request code 999. The same number comes back
        // later as the result code.
        assertEquals(999, forResult.requestCode);

        // the add screen comes with family and room chosen
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, forResult.intent).setup().get();
        // The family and room chosen on the detail screen arrive preselected on the add screen's
        // buttons.
        assertEquals("Home", ((Button) add.findViewById(R.id.chooseHouse)).getText().toString());
        assertEquals("Kitchen", ((Button) add.findViewById(R.id.chooseRoom)).getText().toString());
        add.findViewById(R.id.chooseDevice).performClick();
        // After the first device type is picked, the name in editName is kept to compare with the
        // row later.
        pick(alert(), 0);
        String name = ((EditText) add.findViewById(R.id.editName)).getText().toString();
        add.findViewById(R.id.submit).performClick();
        // Submit finishes in the background with a dialog. Confirming that dialog sets result code
        // 999 and finishes the add screen.
        waitUntil(() -> alert() != null);
        yes(alert());
        assertEquals(999, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // Robolectric does not deliver the result by itself, so it is handed to the room screen
        // here. The screen then reloads and shows the new device.
        shadowOf(activity).receiveResult(forResult.intent, 999, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(name, text(rows(list).get(0), R.id.device_name));
    }
}
