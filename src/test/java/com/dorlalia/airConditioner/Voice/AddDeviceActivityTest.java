/*
 * Tests the add-device screen opened from the account home screen. It offers LAN devices, the
 * user's families and then the chosen family's rooms as dialogs, and on submit adds the device to
 * the family under the typed name. openFromAccountMain waits for the family list first, because
 * the family dialog has nothing to show before it arrives. A family's rooms load only after the
 * family is chosen, so tests wait on roomInfos or allInfo before picking a room.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorlalia.airConditioner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.family.params.BLFamilyAllInfo;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    /** Opens the add screen from the account main screen, once the family list has arrived. */
    private AddDeviceActivity openFromAccountMain() {
        AccountMainActivity main = Robolectric.setupActivity(AccountMainActivity.class);
        main.findViewById(R.id.add_device).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        waitUntil(() -> !add.mFamilyList.isEmpty());
        return add;
    }

    @Test
    public void addsTheChosenLanDeviceToTheChosenRoom() {
        signIn();
        String familyId = family("Home", "Kitchen", "Hall");
        AddDeviceActivity add = openFromAccountMain();
        add.findViewById(R.id.chooseDevice).performClick();
        // The device name is taken from the dialog before picking, so it can be compared with the
        // saved device record later.
        String deviceName = (String) alert().getListView().getAdapter().getItem(1);
        pick(alert(), 1);
        add.findViewById(R.id.chooseHouse).performClick();
        pick(alert(), 0);
        waitUntil(() -> add.roomInfos.size() == 2);
        add.findViewById(R.id.chooseRoom).performClick();
        pick(alert(), 1);
        ((EditText) add.findViewById(R.id.editName)).setText("Hall AC");
        add.findViewById(R.id.submit).performClick();
        // Submission is asynchronous. The confirmation dialog appears when it has finished, and
        // answering yes ends the screen with result 999.
        waitUntil(() -> alert() != null);
        yes(alert());
        assertEquals(999, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // The family's stored data then holds one module with the typed name, in the second room
        // (Hall), wrapping the picked device by its did.
        BLFamilyAllInfo all = load(familyId);
        assertEquals("Hall AC", all.getModuleInfos().get(0).getName());
        assertEquals(all.getRoomInfos().get(1).getRoomId(), all.getModuleInfos().get(0).getRoomId());
        assertEquals(deviceName, all.getDeviceInfos().get(0).getName());
        assertEquals(add.bldnaDevice.getDid(), all.getModuleInfos().get(0).getModuleDevs().get(0).getDid());
    }

    @Test
    public void refusesAnEmptyNameAndEachMissingChoice() {
        signIn();
        String familyId = family("Home", "Kitchen");
        AddDeviceActivity add = openFromAccountMain();
        EditText name = add.findViewById(R.id.editName);

        // Checks run in a fixed order: name, then device, then family, then room. Each step fills
        // one more field and expects the next message.
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.fill_name_first), ShadowToast.getTextOfLatestToast());
        name.setText("AC");
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.fill_device_first), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.chooseDevice).performClick();
        pick(alert(), 0);
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.fill_family_first), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.chooseHouse).performClick();
        pick(alert(), 0);
        waitUntil(() -> add.roomInfos.size() == 1);
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.fill_room_first), ShadowToast.getTextOfLatestToast());
        // None of the refused submissions created a module in the family.
        assertEquals(0, load(familyId).getModuleInfos().size());
    }

    @Test
    public void offersTheRoomsOfANewlyChosenFamilyOnlyOnceTheyHaveLoaded() {
        signIn();
        family("Home", "Kitchen");
        family("Villa", "Attic");
        AddDeviceActivity add = openFromAccountMain();
        add.findViewById(R.id.chooseHouse).performClick();
        pick(alert(), 0);
        // Waits until the first family's information has loaded.
        waitUntil(() -> add.allInfo != null);
        // Villa is chosen and the room button tapped before Villa's rooms arrive
        add.findViewById(R.id.chooseHouse).performClick();
        // The second family is chosen by clicking its list row directly.
        alert().getListView().performItemClick(null, 1, 1);
        add.findViewById(R.id.chooseRoom).performClick();
        // Before the new family's rooms arrive, tapping the room button shows no dialog instead of
        // the previous family's rooms.
        assertNull(alert());
        waitUntil(() -> add.roomInfos != null);
        add.findViewById(R.id.chooseRoom).performClick();
        assertEquals("Attic", alert().getListView().getAdapter().getItem(0));
    }
}
