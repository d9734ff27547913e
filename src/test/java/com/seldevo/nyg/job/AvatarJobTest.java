/*
 * Exercises changing the profile picture through the album and the camera. It writes real PNG
 * files to external storage and answers the picker intents as the gallery or camera would. It then
 * drives the crop screen and waits for the server and MallApplication.user to hold the new avatar.
 * A second test crops with nobody logged in and expects the login screen.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.CropImageActivity;
import com.seldevo.nyg.activity.UserInfoEditActivity;
import com.seldevo.nyg.activity.UserLoginActivity;
import com.seldevo.nyg.application.MallApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A new profile picture from the album or the camera, cropped and uploaded. */
public class AvatarJobTest extends AppTestCase {

    @Test
    public void changesTheAvatarFromTheAlbumAndFromTheCamera() throws Exception {
        loggedIn();
        UserInfoEditActivity edit = start(UserInfoEditActivity.class, null);

        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/album.png");
        writePng(picture, 120, 80);
        Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42);
        // The media row's DATA column points at the written file, so the app can turn the picked
        // content uri into a file path.
        provide(media, new String[]{MediaStore.Images.Media.DATA}, picture.getAbsolutePath());
        Intent album = choose(edit, 0);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(media));
        String fromAlbum = cropAndUpload(edit);

        mediaStore();
        Intent camera = choose(edit, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the uri passed in EXTRA_OUTPUT, so the test resolves that uri to a
        // path through column 0 and puts the picture there before answering.
        Cursor output = edit.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        output.moveToFirst();
        writePng(new File(output.getString(0)), 80, 120);
        output.close();
        // A capture returns no data intent; the app must find the picture at the output location
        // it chose.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera picture has swapped dimensions from the album one, and its upload must
        // produce a different avatar from the first.
        assertNotEquals(fromAlbum, cropAndUpload(edit));
    }

    @Test
    public void aCroppedPictureWithNobodyLoggedInAsksForTheLogin() throws Exception {
        UserInfoEditActivity edit = start(UserInfoEditActivity.class, null);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/album.png");
        writePng(picture, 60, 60);
        // A plain file uri is passed here instead of a media-store uri.
        shadowOf(edit).receiveResult(choose(edit, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = next(CropImageActivity.class);
        crop.findViewById(R.id.btn_crop_confirm).performClick();
        returnResult(edit, crop);
        next(UserLoginActivity.class);
    }

    /** Taps the avatar and picks album (0) or camera (1); returns the picker's intent. */
    private static Intent choose(UserInfoEditActivity edit, int which) {
        edit.findViewById(R.id.civ_user_info_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    private static String cropAndUpload(UserInfoEditActivity edit) {
        // The old avatar is read first so the wait below ends only once the server holds a changed
        // value.
        String before = server.getUser(USER_NAME).userAvatar;
        CropImageActivity crop = next(CropImageActivity.class);
        crop.findViewById(R.id.btn_crop_confirm).performClick();
        returnResult(edit, crop);
        waitFor("the upload", () -> !server.getUser(USER_NAME).userAvatar.equals(before));
        String avatar = server.getUser(USER_NAME).userAvatar;
        assertTrue(avatar, avatar.startsWith("http://203.0.113.10/upload/avatar_1_"));
        // The upload alone is not enough; the app's in-memory user must also pick up the new
        // avatar.
        waitFor("the app to hold the new avatar", () -> avatar.equals(MallApplication.user.getUserAvatar()));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return avatar;
    }

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The left half gets one colour and the right half another, so the image is not a
                // single flat colour.
                image.setRGB(x, y, x < width / 2 ? 0x4CAF50 : 0xFF9800);
            }
        }
        ImageIO.write(image, "png", file);
    }
}
