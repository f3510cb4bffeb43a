/*
 * Walks one signed-in user through the personal details screen. First it saves with nothing
 * changed, then with a new nickname, sex and birthday, and with a head picture taken from the
 * gallery and cropped. Robolectric does not run the gallery or crop activities, so the test
 * answers their intents with receiveResult and writes the cropped image itself to the file the
 * crop intent names. After saving it checks the user's entry in ShopServer.state and the user kept
 * in preferences, then opens the screen again to see the uploaded picture.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtelin.online.data.User;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.service.util.JSONUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** The personal details, with a head picture chosen, cropped, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void detailsAndHeadPictureAreSaved() throws Exception {
        // External storage is reported as mounted before the screen starts, for the head picture's
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int id = AppTestSupport.newUser("13900000020", "secret1");
        AppTestSupport.signIn(id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_user).performClick();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The action bar's right button saves; with no edits it only shows the nothing-changed
        // toast.
        info.getCustomActionBar().getRightView().getChildAt(0).performClick();
        assertEquals("您当前还没有做任何修改~~", ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.text_user_nickname)).setText("新昵称");
        info.findViewById(R.id.radio_girl).performClick();
        info.findViewById(R.id.text_user_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the label reads 1990-03-07.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any work the dialog posted runs before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-03-07", ((TextView) info.findViewById(R.id.text_user_birthday)).getText().toString());

        // a picture from the gallery, which the crop screen writes into the file it is given
        info.findViewById(R.id.user_icon).performClick();
        ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout);
        // The second choice in the picture dialog is the gallery, which starts an ACTION_PICK
        // intent.
        choices.getChildAt(1).findViewById(R.id.tv_top).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with a content Uri makes the screen start the crop intent, whose
        // EXTRA_OUTPUT names the file to fill.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 × 40 JPEG is written there, so the later upload and display have a real image whose
        // size can be checked.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));

        // Saving sends the details and picture; the success toast is awaited because the request
        // completes in the background.
        info.getCustomActionBar().getRightView().getChildAt(0).performClick();
        AppTestSupport.idleUntil(() -> "修改成功~~".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject kept = ShopServer.find(ShopServer.state().getAsJsonArray("users"), id);
        assertEquals("新昵称", kept.get("nickname").getAsString());
        // Choosing the girl radio is stored as sex 1.
        assertEquals(1, kept.get("sex").getAsInt());
        assertEquals("1990-03-07", kept.get("birthday").getAsString());
        // The expected head path is built from the user id.
        assertEquals("/upload/head/" + id + "-1.jpg", kept.get("headshow").getAsString());
        User stored = JSONUtils.fromJson(new PreferenceWrapper(info, "config_user_info").getString("config_user"), User.class);
        assertEquals("/upload/head/" + id + "-1.jpg", stored.getHeadshow());
        // The stored user takes the uploaded head path while keeping the same token as the server
        // row.
        assertEquals(kept.get("token").getAsString(), stored.getToken());

        // the details shown again: the head picture is the one uploaded
        ImageView icon = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get().findViewById(R.id.user_icon);
        AppTestSupport.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == 40);
    }
}
