/*
 * Robolectric tests of FamilyDetailActivity. Each test signs a new account in, builds a family
 * through BLFamily with FamilyTestSupport, and opens the screen with the family id in the
 * "INTENT_FAMILY_ID" extra. It then runs the main looper with waitUntil until the background load
 * has filled the views. The tests click the rename and room-list rows and check the started
 * intents, the dialogs and MyApplication.allInfo. signIn must come before family, because families
 * are created for the signed-in user.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyDetailActivityTest {

    /**
     * The activity goes through create, start and resume, but the family loads in the background,
     * so the views are still empty on return and callers must wait for the name.
     */
    private FamilyDetailActivity open(String familyId) {
        Intent intent = new Intent().putExtra("INTENT_FAMILY_ID", familyId);
        return Robolectric.buildActivity(FamilyDetailActivity.class, intent).setup().get();
    }

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    private static String shown(FamilyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameRoomAndDeviceCountsAndOpensTheRooms() {
        signIn();
        String id = family("Home", "Kitchen", "Hall");
        device(id, 0, "Fridge");
        FamilyDetailActivity activity = open(id);
        // The name appears only after the background load posts to the main looper, so every later
        // assertion depends on this wait.
        waitUntil(() -> "Home".equals(shown(activity, R.id.family_name_view)));
        // Two rooms were created, so the count reads "2". Only Kitchen holds a device, so the
        // device count is "Devices: 1".
        assertEquals("2", shown(activity, R.id.room_count_view));
        assertEquals("Devices: 1", shown(activity, R.id.device_count_view));

        activity.findViewById(R.id.room_list_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means a missing extra fails the check, so the screen must send
        // isAdd=false itself.
        assertFalse(intent.getBooleanExtra("isAdd", true));
        // Opening the room list leaves this family in the shared MyApplication.allInfo, which
        // RoomListActivity reads.
        assertEquals(id, MyApplication.allInfo.getFamilyInfo().getFamilyId());
    }

    @Test
    public void renameShowsTheNameFromTheCloud() {
        signIn();
        String id = family("Home", "Kitchen");
        FamilyDetailActivity activity = open(id);
        waitUntil(() -> "Home".equals(shown(activity, R.id.family_name_view)));
        // The family_qr_layout row opens the naming dialog that enterName fills in.
        activity.findViewById(R.id.family_qr_layout).performClick();
        enterName(alert(), "Villa");
        waitUntil(() -> "Villa".equals(shown(activity, R.id.family_name_view)));
        // The new name is checked in BLFamily as well as on screen.
        assertEquals("Villa", load(id).getFamilyInfo().getFamilyName());
    }

    @Test
    public void aRejectedRenameClosesTheDialogAndKeepsTheNameAndAFailedLoadOpensNothing() {
        signIn();
        String id = family("Home", "Kitchen");
        FamilyDetailActivity activity = open(id);
        waitUntil(() -> "Home".equals(shown(activity, R.id.family_name_view)));
        // The second signIn registers a new account. The family belongs to the first one, so the
        // rename request fails.
        signIn(); // another account: the cloud knows the family no more
        activity.findViewById(R.id.family_qr_layout).performClick();
        enterName(alert(), "Villa");
        // The failure must dismiss the busy dialog, or waitUntil fails after 5 seconds.
        waitUntil(() -> !activity.dialogHandler.isShowing());
        activity.findViewById(R.id.room_list_layout).performClick();
        // The family loaded earlier is still held, so the room list still opens after the failed
        // rename.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // A rejected rename leaves the cached name as it was.
        assertEquals("Home", MyApplication.allInfo.getFamilyInfo().getFamilyName());

        // Under the new account the load itself fails, so this screen never holds a family.
        FamilyDetailActivity failed = open(id);
        waitUntil(() -> !failed.dialogHandler.isShowing());
        failed.findViewById(R.id.family_qr_layout).performClick();
        // Without a loaded family, the rename row shows no dialog at all.
        assertNull(alert());
        failed.findViewById(R.id.room_list_layout).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void withNoRoomsItOffersToCreateOne() {
        signIn();
        String id = family("Empty");
        FamilyDetailActivity activity = open(id);
        // With zero rooms the screen prompts by itself once the load is done, so the test waits
        // for that dialog.
        waitUntil(() -> alert() != null);
        assertEquals("0", shown(activity, R.id.room_count_view));
        assertEquals(activity.getString(R.string.creat_room_message), message(alert()));
        yes(alert());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default of false means the prompt must pass isAdd=true explicitly.
        assertTrue(intent.getBooleanExtra("isAdd", false));
        // the room list opens with its add dialog
        Robolectric.buildActivity(RoomListActivity.class, intent).setup();
        // The add dialog carries the homeName field, the same name field that enterName fills
        // elsewhere.
        AlertDialog add = alert();
        assertNotNull(add.findViewById(R.id.homeName));
    }
}
