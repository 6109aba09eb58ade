/*
 * Robolectric tests that start the launcher activity and check its start screen, the refusal of a
 * tap and the verdict the scan runnable writes. Each test builds a fresh activity through
 * launch(). The hook test maps a file named XposedBridge.jar into the process and runs the scan
 * beneath an XposedBridge.main frame, so both signs are present at once.
 */
package com.norlefen.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.robv.android.xposed.XposedBridge;

import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

    private static check launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // Fails if the manifest's launcher entry stops resolving to check.
        assertEquals(check.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the views and scan
        // exist.
        return Robolectric.buildActivity(check.class, intent).setup().get();
    }

    @Test
    public void opensTheLauncherActivity() {
        check activity = launch();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reason).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        assertEquals(activity.getString(R.string.check), ((TextView) activity.findViewById(R.id.buttext)).getText().toString());
    }

    @Test
    public void tapIsRefusedByThePackageCheck() {
        check activity = launch();
        // The button stays visible after the refused tap, and a toast is shown.
        activity.findViewById(R.id.button).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void cleanProcessIsReportedClean() {
        check activity = launch();
        // The scan runs directly on the test thread, so no hook frame is on the stack.
        activity.scan.run();
        assertEquals(activity.getString(R.string.uninstalled), activity.result.getText().toString());
        assertEquals(activity.getColor(R.color.green), activity.result.getCurrentTextColor());
    }

    @Test
    public void hooksInMapsAndStackAreReported() throws Exception {
        // Makes Process.myPid() return the JVM's real pid, whose memory mappings will include the
        // file mapped below.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Path dir = Files.createTempDirectory("edxp");
        Path jar = Files.write(dir.resolve("XposedBridge.jar"), new byte[] {1});
        try (RandomAccessFile file = new RandomAccessFile(jar.toFile(), "r")) {
            // The one-byte mapping stays open while the scan runs.
            MappedByteBuffer mapped = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 1);
            check activity = launch();
            // Wrapping the scan puts an XposedBridge.main frame on its stack.
            XposedBridge.main(activity.scan);
            // Reads the byte written above, so the mapping is still in use after the scan.
            assertEquals(1, mapped.get(0));
            assertEquals(activity.getString(R.string.installed), activity.result.getText().toString());
            assertEquals(activity.getColor(R.color.red), activity.result.getCurrentTextColor());
            String reason = activity.reason.getText().toString();
            assertTrue(reason, reason.contains("Xposed JAR found"));
            assertTrue(reason, reason.contains("EdXposed JAR found"));
            assertTrue(reason, reason.contains("Xposed Activated on this Devices"));
        } finally {
            Files.delete(jar);
            Files.delete(dir);
        }
    }
}
