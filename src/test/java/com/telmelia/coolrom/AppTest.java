/*
 * Robolectric checks on the App singleton: install folders and preferences, the once-per-version
 * copy of bundled files, the APK install intent on new and old SDKs, and billing toasts. They also
 * cover the two-minute cooldown, required permissions and file-size text. Paths that must be
 * disposable come from a TemporaryFolder.
 */
package com.telmelia.coolrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final App app = App.getInstance();

    @Test
    public void installationFolders() throws Exception {
        // The trailing separator matters because MainActivity appends "roms/" directly.
        assertTrue(app.getDefaultInstallationDIR().endsWith("/MaMeArcadeHub/"));
        // A fresh app has no folder set, which is what makes MainActivity fall back to the
        // default.
        assertNull(app.getInstalationDIR());
        app.setInstalationDIR("/games/");
        app.setROMsDIR("/games/roms/");
        assertEquals("/games/", app.getInstalationDIR());
        // The roms folder is kept in shared preferences under PREF_ROMsDIR.
        assertEquals("/games/roms/", app.getSharedPreferences().getString(app.PREF_ROMsDIR, null));

        // The path ends in "/" like real install folders. The call creates saves/ inside it.
        String path = folder.getRoot() + "/hub/";
        assertTrue(app.ensureInstalationDir(path));
        assertTrue(new File(path, "saves").isDirectory());
        // A plain file where the folder should be leaves no room for saves/.
        File blocked = folder.newFile("blocked");
        // The failure comes back as false rather than as an exception.
        assertFalse(app.ensureInstalationDir(blocked + "/"));
    }

    @Test
    public void bundledFilesAreCopiedOncePerVersion() {
        File roms = new File(app.getDefaultInstallationDIR(), "roms");
        app.copyFiles();
        assertTrue(roms.isDirectory());
        assertTrue(new File(app.getDefaultInstallationDIR(), "saves/dont-delete-1.0.bin").exists());
        // delete() removes only an empty folder, so passing here also shows that copyFiles left
        // roms/ empty. The second copy within the same version then copies nothing.
        roms.delete();
        app.copyFiles();
        assertFalse(roms.exists());
    }

    @Test
    public void apkInstallGoesThroughTheFileProvider() {
        File apk = new File(app.getDefaultInstallationDIR(), "update.apk");
        Intent intent = APKManager.getApkInStallIntent(app, apk);
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.telmelia.coolrom.update.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/MaMeArcadeHub/update.apk"));
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Robolectric records the started activity instead of launching it, so its data can be
        // compared with the URI above.
        APKManager.installAPk(app, apk);
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getData());
        assertTrue(APKManager.isPackageInstalled(app.getPackageName(), app.getPackageManager()));
    }

    @Test
    public void apkOnAnOlderDeviceIsReadableButNotWritableByOthers() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            File apk = folder.newFile("update.apk");
            assertEquals(Uri.fromFile(apk), APKManager.getApkInStallIntent(app, apk).getData());
            assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        } finally {
            // Restoring the SDK level keeps the forced value from leaking into later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void removeAdsStaysUnpaidAndBillingTalksThroughToasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.purchaseRemoveAds(activity);
        // In this setup the purchase starts no activity and ads stay enabled.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(app.isAdsRemoved());

        // The error code is shown inside the toast text.
        app.onBillingError(3, null);
        assertEquals("Billing error, with code 3", ShadowToast.getTextOfLatestToast());
        app.onProductPurchased("com.mame.arcadehub.coolrom.removeads", null);
        assertEquals("Success purchased remove ads, restart the app to take effect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coolDownLastsTwoMinutes() {
        app.runCoolDown();
        // Still cooling at 119 seconds and done by 121, so the cooldown ends at two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(app.isCoolDown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.isCoolDown);
    }

    @Test
    public void permissionsMustAllBeGranted() {
        // False until every permission in REQUIREDPERMISSIONS has been granted.
        assertFalse(app.hasRequiredPermissions());
        shadowOf(app).grantPermissions(app.REQUIREDPERMISSIONS);
        assertTrue(app.hasRequiredPermissions());
    }

    @Test
    public void fileSizeText() {
        // Zero gets no unit. 1023 stays in bytes with a grouping comma. 1536/1024 gives "1.5 KB",
        // and 2097152 = 2*1024*1024 gives "2 MB" with no trailing ".0".
        assertEquals("0", app.getFileSize(0));
        assertEquals("1,023 B", app.getFileSize(1023));
        assertEquals("1.5 KB", app.getFileSize(1536));
        assertEquals("2 MB", app.getFileSize(2097152));
    }
}
