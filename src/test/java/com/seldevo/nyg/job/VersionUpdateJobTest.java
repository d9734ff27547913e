/*
 * Tests the update path from the splash screen, with the test server reporting version 2.
 * acceptUpdate starts the splash, waits for the update prompt and presses its positive button. It
 * then returns the DownAPKService intent and checks that the main screen was started too.
 * signedLike makes the package manager report a chosen signature for the APK's storage path. One
 * test matches the app's own signature and expects an install intent for the file. The other
 * mismatches it and expects a failure toast, a deleted file and no activity.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.SplashActivity;
import com.seldevo.nyg.service.DownAPKService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** The version check finds a newer version, the APK is downloaded and handed to the installer. */
public class VersionUpdateJobTest extends AppTestCase {
    /**
     * Arbitrary bytes used as the app's own signature; the two tests differ only in whether an
     * archive's signature equals it.
     */
    private static final Signature APP_SIGNATURE = new Signature(new byte[]{1, 2, 3, 4});

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.setVersionNo(2);
        File apk = signedLike(APP_SIGNATURE);

        Intent download = acceptUpdate();

        assertEquals("http://203.0.113.10/download/nyg.apk", download.getStringExtra("apk_url"));
        Intent install = runDownload(download);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Reading version.txt from the downloaded file checks what was written to that path, not
        // just its name; it must carry the version number set on the server above.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("versionNo=2\n", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void archiveSignedByOthersIsDeletedAndNotInstalled() throws Exception {
        server.setVersionNo(2);
        File apk = signedLike(new Signature(new byte[]{9, 9}));

        Intent download = acceptUpdate();
        // The service is built directly rather than through runDownload, because runDownload waits
        // for a started activity that this case must never produce.
        Robolectric.buildService(DownAPKService.class, download).create().startCommand(0, 1);

        waitForToast("安装包校验失败！");
        assertFalse(apk.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the app, which prompts for the newer version; accepting goes on to the main screen. */
    private Intent acceptUpdate() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:2,是否更新?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper, so the service and activity
        // starts below are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull("no download started", download);
        assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals(MallIndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return download;
    }

    private Intent runDownload(Intent download) {
        Robolectric.buildService(DownAPKService.class, download).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Peeking keeps the intent queued while waiting, so the get below still returns it.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The stand-in APK is unsigned: the package manager reports these signatures for it, and the app's own.
     * The device has a storage card, where the download goes.
     */
    private File signedLike(Signature signature) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed app reports APP_SIGNATURE, while the archive below reports the signature
        // passed in.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_SIGNATURE};
        // The archive info is keyed by this absolute path, and the install intent's data is
        // checked against it, so it must be where the download is written.
        File apk = new File(Environment.getExternalStorageDirectory(), "Seldevo_Mall/download/Mall.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }
}
