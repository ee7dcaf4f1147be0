/*
 * Runs the app end to end under Robolectric with native graphics. The main screen is set up, its
 * probe entry is clicked and the started intent is only consumed. The main screen is then paused
 * and stopped, and the probe screen is built directly. After discovery, each found device is
 * clicked and its dialog confirmed. The main screen is then restarted, laid out at a fixed
 * 480x800, its rows printed and the window drawn into a PNG. The run helper advances both the main
 * looper clock and real time, because the app's background threads need real time to progress.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlalia.airConditioner.MainActivity;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.probe_device.ProbeDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric on the simulated network (system property lan.json, default
 * stubs/lan.json). As on a first run, the devices that the probe screen finds are added to the
 * list; then it prints the main screen's rows and writes target/main-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_probe).performClick();
        // Only removes the intent from the queue; the probe screen below is built without it.
        shadowOf(main.get()).getNextStartedActivity();
        // Puts the main screen in the background, as when another screen covers it, so restart and
        // resume later run its return path.
        main.pause().stop();

        ProbeDeviceActivity probe = Robolectric.buildActivity(ProbeDeviceActivity.class).setup().get();
        ListView found = probe.findViewById(R.id.device_list_view);
        // About two seconds for the probe screen's discovery to fill the list.
        run(2000);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // A null view is passed; position and id are both i.
            found.performItemClick(null, i, i);
            run(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(100);
        }
        probe.finish();

        // Restart then resume runs the main screen's return lifecycle so it shows the newly added
        // devices.
        main.restart().resume();
        run(3000);
        ListView rows = main.get().findViewById(R.id.device_list_view);
        View decor = main.get().getWindow().getDecorView();
        // An explicit measure and layout at 480x800 makes the ListView create row views;
        // getChildCount below counts only the rows laid out, which can be fewer than the adapter
        // count printed.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        System.out.println("Main screen: " + rows.getAdapter().getCount() + " devices");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(text(row, R.id.device_name) + "  " + text(row, R.id.device_mac)
                    + "  set " + text(row, R.id.set_temp) + "  room " + text(row, R.id.room_temp));
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path under the working directory; FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Assumes each id is a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the app's threads and the main looper run for about ms milliseconds. */
    private static void run(long ms) throws InterruptedException {
        // Each 50 ms step runs due main-looper tasks on a 50 ms clock advance, then sleeps 50 real
        // ms. run(2000) is 40 steps, and run(120) rounds up to three steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
