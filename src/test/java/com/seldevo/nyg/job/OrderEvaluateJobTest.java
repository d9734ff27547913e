/*
 * Drives the evaluation screen through the full flow and checks what the fake server stores. The
 * first test opens order 4's detail screen, taps the item's evaluate entry, and sets a rating and
 * some text. It then picks a picture through the album branch of the picture chooser, submits, and
 * checks both the detail screen and the last comment stored for order 4. The second test builds
 * the evaluation screen with a controller and takes a camera picture. It recreates the screen
 * before the camera result arrives and checks that the picture still counts and is uploaded. Both
 * tests use smallPicture, which writes a real PNG to the app cache so the returned Uri points at
 * an existing file.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.OrderDetailActivity;
import com.seldevo.nyg.activity.UserEvaluateActivity;
import com.seldevo.nyg.bean.order.bean.vo.OrderInfoVo;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

/** Evaluate an item of an order waiting for comments, with stars, text and a picture from the album or the camera. */
public class OrderEvaluateJobTest extends AppTestCase {

    @Test
    @Config(qualifiers = "h1000dp")
    public void itemIsEvaluatedWithStarsTextAndAnAlbumPicture() throws Exception {
        loggedIn();
        Bundle extras = new Bundle();
        // The server's order goes through a Gson round trip so that the detail screen receives the
        // app's own parcelable OrderInfoVo, built from the fake server's data; Gson fills the copy
        // by matching field names.
        extras.putParcelable("orderInfo", new Gson().fromJson(new Gson().toJson(server.getOrder(4)), OrderInfoVo.class));
        OrderDetailActivity detail = start(OrderDetailActivity.class, extras);
        waitForText(detail, "陕西猕猴桃");
        shownText(detail, "评价").performClick();
        UserEvaluateActivity evaluate = next(UserEvaluateActivity.class);

        ((RatingBar) evaluate.findViewById(R.id.rtb_comment_score)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_comment_content)).setText("猕猴桃很甜");
        // The picture button opens a chooser dialog. Item 0 is the album branch, which the
        // ACTION_PICK check below confirms.
        evaluate.findViewById(R.id.ib_comment_get_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The intent the screen started for a result is answered with receiveResult, as the album
        // app would answer it, carrying a file Uri to the small PNG.
        Intent album = shadowOf(evaluate).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(evaluate).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(smallPicture())));
        // The counter changes only after the returned picture is accepted, so this reading shows
        // the album result reached the screen.
        assertEquals("1/4", ((TextView) evaluate.findViewById(R.id.tv_comment_image_count)).getText().toString());

        // Submission is asynchronous, so the toast is awaited before the detail screen or the
        // server is checked.
        evaluate.findViewById(R.id.btn_submit_comment).performClick();
        waitForToast("评价成功");
        giveBack(detail, evaluate);
        // On the detail screen the item's evaluate label stands between line breaks in the screen
        // text. When that exact sequence is gone, the kiwi line no longer offers evaluation.
        waitFor("the item to show as evaluated", () -> !screenText(detail).contains("\n评价\n"));

        List<ShopState.Comment> comments = server.getComments(4);
        // The last comment is taken because order 4 already holds comments, such as the one for
        // its already evaluated item.
        ShopState.Comment comment = comments.get(comments.size() - 1);
        // Detail id 5 is the kiwi line of order 4; the second test passes the same id directly as
        // orderDetailId.
        assertEquals(5, comment.detailId);
        assertEquals(4.0f, comment.commentLv, 0.01f);
        assertEquals("猕猴桃很甜", comment.commentCon);
        assertEquals(1, comment.imgs.size());
        // With this last item evaluated, the server now counts the whole order as completed.
        assertTrue(ShopState.isCompleted(server.getOrder(4)));
    }

    @Test
    public void aCameraPictureIsKeptWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        loggedIn();
        Bundle extras = new Bundle();
        extras.putInt("orderId", 4);
        extras.putInt("shopId", 4);
        extras.putInt("orderDetailId", 5);
        // A controller is used instead of start so the same test can recreate the activity later;
        // setup takes it through create, start and resume.
        ActivityController<UserEvaluateActivity> controller = Robolectric.buildActivity(UserEvaluateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserEvaluateActivity.class).putExtras(extras)).setup();
        mediaStore();
        controller.get().findViewById(R.id.ib_comment_get_picture).performClick();
        // Item 1 of the picture chooser is the camera branch, which the ACTION_IMAGE_CAPTURE check
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT Uri that the screen handed to the camera is queried, and its first
        // column is used as a file path. The PNG is copied there, as a camera app would leave its
        // photo.
        Cursor output = controller.get().getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        output.moveToFirst();
        Files.copy(smallPicture().toPath(), new File(output.getString(0)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        output.close();

        // the system recreates the screen while the camera app is in front
        controller.recreate();
        // After recreate, controller.get returns the new instance. The result therefore goes to a
        // screen that did not start the camera itself.
        UserEvaluateActivity evaluate = controller.get();
        // A camera result carries no data intent, so the new instance can find the picture only
        // through the output location chosen before recreation.
        shadowOf(evaluate).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("1/4", ((TextView) evaluate.findViewById(R.id.tv_comment_image_count)).getText().toString());
        evaluate.findViewById(R.id.btn_submit_comment).performClick();
        waitForToast("评价成功");
        List<ShopState.Comment> comments = server.getComments(4);
        assertEquals(1, comments.get(comments.size() - 1).imgs.size());
    }

    /**
     * Writes an 8 by 8 RGB image with one coloured pixel as kiwi.png in the cache directory; each
     * call overwrites the same file.
     */
    private static File smallPicture() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x33AA33);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kiwi.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
