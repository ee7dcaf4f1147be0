/*
 * Robolectric tests of RoomListActivity, which lists the rooms of the family in
 * MyApplication.allInfo with a device count for each room. The activity is built without an
 * intent, so allInfo must be set first. The tests add a room with fabAdd, and rename or delete
 * rooms through the long-press popup. They check the adapter rows, the toasts and the family
 * reloaded from BLFamily.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyAllInfo;

@RunWith(RobolectricTestRunner.class)
public class RoomListActivityTest {
    /**
     * These fields are filled by open() or the test and read by popup and the assertions.
     */
    private String familyId;
    private RoomListActivity activity;
    private RecyclerView list;

    /** Kitchen with one device, Hall with none, as the family screen hands them over. */
    private void open() {
        signIn();
        familyId = family("Home", "Kitchen", "Hall");
        device(familyId, 0, "Fridge");
        // The screen reads only this shared field, so it is set before the build.
        MyApplication.allInfo = load(familyId);
        activity = Robolectric.buildActivity(RoomListActivity.class).setup().get();
        list = activity.findViewById(R.id.room_listview);
    }

    /** Long-presses the row and taps the popup's action. */
    private void popup(int row, int action) {
        rows(list).get(row).performLongClick();
        // The action view belongs to the most recent PopupWindow the application has shown.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(action).performClick();
    }

    @Test
    public void showsEachRoomWithItsDeviceCountAndAddsARoom() {
        open();
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Kitchen", text(rows.get(0), R.id.room_name));
        // Kitchen counts Fridge; Hall has nothing.
        assertEquals("Devices: 1", text(rows.get(0), R.id.device_count));
        assertEquals("Devices: 0", text(rows.get(1), R.id.device_count));

        activity.findViewById(R.id.fabAdd).performClick();
        enterName(alert(), "Den");
        // The new room is appended, so the list grows to 3 and Den sits at index 2, both on screen
        // and in BLFamily.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Den", text(rows(list).get(2), R.id.room_name));
        assertEquals("Den", load(familyId).getRoomInfos().get(2).getName());
        assertEquals(activity.getString(R.string.addSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesARoom() {
        open();
        popup(1, R.id.change);
        enterName(alert(), "Lobby");
        waitUntil(() -> "Lobby".equals(text(rows(list).get(1), R.id.room_name)));
        assertEquals("Lobby", load(familyId).getRoomInfos().get(1).getName());
    }

    @Test
    public void deletesAnEmptyRoomButNotOneWithDevices() {
        open();
        // Hall has no devices, so its delete goes through and one room remains.
        popup(1, R.id.delete);
        yes(alert());
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, load(familyId).getRoomInfos().size());

        // Kitchen still holds Fridge, so the delete is refused. An error toast appears, the busy
        // dialog closes, and the room stays both in BLFamily and in the list.
        popup(0, R.id.delete);
        yes(alert());
        waitUntil(() -> activity.getString(R.string.deletingError).equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the closing dialog are awaited separately, because neither one implies the
        // other.
        waitUntil(() -> !activity.dialogHandler.isShowing());
        assertEquals(1, load(familyId).getRoomInfos().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedAddOrRenameClosesTheBusyDialog() {
        open();
        // The new account no longer owns the family, so both requests fail.
        signIn(); // another account: the cloud knows the family no more
        activity.findViewById(R.id.fabAdd).performClick();
        enterName(alert(), "Den");
        // A failed add must still dismiss the busy dialog, or the next popup would open over it.
        waitUntil(() -> !activity.dialogHandler.isShowing());
        popup(1, R.id.change);
        enterName(alert(), "Lobby");
        waitUntil(() -> !activity.dialogHandler.isShowing());
    }

    @Test
    public void showsARoomWhoseDeviceHasTwoModules() {
        signIn();
        familyId = family("Home", "Kitchen");
        device(familyId, 0, "Fridge");
        BLFamilyAllInfo all = load(familyId);
        // a second module on the Fridge's did, with no device record of its own
        BLFamily.addModuleToFamily(all.getModuleInfos().get(0), all.getFamilyInfo(), null, null);
        // The family is reloaded so that allInfo includes the second module.
        MyApplication.allInfo = load(familyId);
        activity = Robolectric.buildActivity(RoomListActivity.class).setup().get();
        // The count follows modules, not device records: one record with two modules shows
        // "Devices: 2".
        assertEquals("Devices: 2", text(rows(activity.findViewById(R.id.room_listview)).get(0), R.id.device_count));
    }
}
