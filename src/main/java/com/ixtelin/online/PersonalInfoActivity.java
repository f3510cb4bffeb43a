/*
 * Shows and edits the user's profile: nickname, email, birthday, sex and head photo. It sends the
 * changes to the server. initRegistry copies the stored user into the baseline fields and prepares
 * a temp file, and then onAddImage fills the views from those fields. Edits are collected in
 * nickname, email, newSex, newBirthday and headPath. Saving runs hasChanges and then submitUpdate,
 * and the reply comes back through shouldHandle under request code 554766632. A photo comes from
 * the camera or gallery and then goes through a crop step that writes into tempFile.
 */
package com.ixtelin.online;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.User;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.FileUtils;
import com.ixtelin.online.util.ImageUtils2;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.PhoneFormatUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.util.UploadTask;
import com.ixtelin.online.widget.DatePickerDialogNoStop;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView userIcon;
    private EditText nicknameEdit;
    private EditText emailEdit;
    TextView birthdayView;
    private Button saveButton;
    /**
     * Baseline values as last loaded or saved. hasChanges compares the edits against them, and
     * resetOriginal moves them forward after a successful save.
     */
    private String originalNickname;
    private String originalEmail;
    private String birthday;
    private String headShow;

    private c_2 displayOptions;
    private c_2 defaultOptions;
    private LayoutInflater inflater;
    private RadioGroup sexGroup;
    private RadioButton boyRadio, girlRadio;
    /**
     * Crop output file shared by cropImage (through photoUri), the request 71 result handler and
     * onDestroy. It is null when ImageUtils2.createTempFile returns null.
     */
    private File tempFile;
    Uri photoUri;
    private Uri cameraUri;
    private File cameraFile;
    /**
     * Sex picked in the radio group (0 boy, 1 girl), compared with sex to detect a change.
     */
    private int newSex;
    private int sex;
    private String nickname;
    private String email;
    String newBirthday;
    /**
     * Absolute path of the saved cropped photo. A non-empty value counts as a pending change.
     */
    private String headPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        setTitleWithLeftIcon(getString(R.string.personal_info), R.drawable.icon_nav_back);
        setRightText(R.string.common_save);
        // initRegistry must run first, because onAddImage fills the views from the fields it
        // loads.
        initRegistry();
        onAddImage();
    }

    private void onAddImage() {
        userIcon = (ImageView) findViewById(R.id.user_icon);
        nicknameEdit = (EditText) findViewById(R.id.text_user_nickname);
        nicknameEdit.setSelectAllOnFocus(true);
        birthdayView = (TextView) findViewById(R.id.text_user_birthday);
        emailEdit = (EditText) findViewById(R.id.text_user_email);
        emailEdit.setSelectAllOnFocus(true);
        userIcon.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.sex_RadioGroup);// 选择性别（男，女）
        boyRadio = (RadioButton) findViewById(R.id.radio_boy);
        girlRadio = (RadioButton) findViewById(R.id.radio_girl);
        // The listener is attached before a button is checked below. That check therefore already
        // fires onCheckedChanged and sets newSex from the loaded sex. Any nonzero sex checks the
        // girl button, which gives newSex 1.
        sexGroup.setOnCheckedChangeListener(PersonalInfoActivity.this);

        nicknameEdit.setText(originalNickname);
        birthdayView.setText(birthday);
        emailEdit.setText(originalEmail);
        if (sex == 0) {
            boyRadio.setChecked(true);
        } else {
            girlRadio.setChecked(true);
        }
        LogUtil.error("initView headShow = " + headShow);
        d_2.a().a(getImageUrl(headShow), userIcon, defaultOptions);
    }

    private void initRegistry() {
        // loadUserInfo must come before the reads below, which all take their values from user.
        loadUserInfo();
        originalNickname = user.getNickname();
        birthday = user.getBirthday();
        headShow = user.getHeadshow();
        originalEmail = user.getEmail();
        sex = user.getSex();
        inflater = LayoutInflater.from(this);
        defaultOptions = ImageOptionsFactory.createDefaultOptions(R.drawable.ic_headshow_default);
        displayOptions = ImageOptionsFactory.createOptions(R.drawable.ic_headshow_default, false);

        // photoUri stays null if no temp file can be made, and cropImage then sets no output
        // location.
        tempFile = ImageUtils2.createTempFile();
        if (tempFile != null) {
            photoUri = Uri.fromFile(tempFile);
        }
    }

    @Override
    public void onNavigationAction(int index) {
        if (index == 2) {
            saveInfo();
        } else {
            super.onNavigationAction(index);
        }
    }

    private void saveInfo() {
        // The progress dialog opens only when something changed. handleUpdateResult closes it
        // again.
        if (hasChanges()) {
            showNonCancelableDialog(getString(R.string.msg_mdf_ing));
            submitUpdate();
        }
    }

    private void submitUpdate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", new StringBuilder(String.valueOf(userId)).toString());
        params.put("birthday", newBirthday);
        params.put("sex", new StringBuilder(String.valueOf(newSex)).toString());
        params.put("nickname", nickname);
        params.put("email", email);
        // headPath may be null when only the text fields changed. The request code is matched
        // again in shouldHandle.
        UploadTask task = new UploadTask(this, "/user/update", headPath, params, 554766632);
        task.execute();
    }

    /**
     * Validates the input and reports whether anything differs from the baseline, showing a toast
     * whenever it returns false. It also stores the nickname and email texts that submitUpdate
     * sends. A blank nickname is refused, while the email may be blank or a valid address. Checks
     * stop at the first difference: photo, nickname, sex, email, then birthday. Example: no photo,
     * the same texts and sex, and the picker set to the stored birthday give false and the
     * no-changes toast. A null newBirthday (no date picked) never counts.
     */
    private boolean hasChanges() {
        boolean hasChanges = false;
        nickname = nicknameEdit.getText().toString();
        if (isBlank(nickname)) {
            ToastUtils.show(this, "昵称不能为空");
        } else {
            email = emailEdit.getText().toString();
            if (isBlank(email) || PhoneFormatUtils.isEmail(email)) {
                if (headPath != null && headPath.length() > 0) {
                    hasChanges = true;
                } else if (!nickname.equals(originalNickname)) {
                    hasChanges = true;
                } else if (newSex != sex) {
                    hasChanges = true;
                } else if (email != null && !email.equals(originalEmail)) {
                    hasChanges = true;
                } else if (newBirthday != null && !newBirthday.equals(birthday)) {
                    hasChanges = true;
                } else {
                    ToastUtils.show(this, "您当前还没有做任何修改~~");
                }
            } else {
                ToastUtils.show(this, getString(R.string.toast_email_is_illegal));
            }
        }
        return hasChanges;
    }

    @Override
    public boolean shouldHandle(Message msg) {
        // Only the profile update reply is handled here. Every message, this one included, is
        // still passed to the base class.
        switch (msg.what) {
        case 554766632:
            handleUpdateResult(msg);
            break;
        }
        return super.shouldHandle(msg);
    }

    private void handleUpdateResult(Message msg) {
        dismissDialog();
        // msg.obj holds the reply body as a String. A null bean from parsing is treated as
        // failure.
        MsgBean bean = JSONUtils.fromJson((String) msg.obj, new PersonalInfoTypeToken(this));
        if (bean != null) {
            ToastUtils.show(this, "修改成功~~");
            User result = (User) bean.getResult();
            // The returned user is stored, and resetOriginal then moves the baseline, so a second
            // Save with no edits reports no changes.
            saveUser(result);
            resetOriginal();
        } else {
            ToastUtils.show(this, "提交服务器失败，请稍后再试~~");
        }
    }

    private void resetOriginal() {
        // Clearing headPath stops the same photo from counting as a change again.
        headPath = null;
        originalNickname = nickname;
        originalEmail = email;

        sex = newSex;
        birthday = newBirthday;
    }

    // 更换头像
    private void showPhotoDialog() {
        // 出现底部对话框选择相机和图库
        DialogHelper.showBottomDialog(this, new String[] { getString(R.string.take_photo), getString(R.string.camare) }, null,
                new PhotoDialogListener(this));
    }

    /**
     * Starts the camera under request code 790 and asks it to write into a fresh file through
     * cameraUri. If no file can be created, the intent goes without an output location. Any
     * exception while starting is caught and ignored.
     */
    final void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile = ImageUtils2.createTempFile();
            if (cameraFile != null) {
                cameraUri = Uri.fromFile(cameraFile);
                if (cameraUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                }
            }
            this.startActivityForResult(intent, 790);
        } catch (Exception e) {
        }
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DateSetListener(this);

    private void showDatePicker() {
        // The picker opens at today's date. Calendar.MONTH is zero-based, which is what the dialog
        // constructor takes.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialogNoStop(this, R.style.datepick_style, dateListener, year, month, day).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.user_icon:// 图像
            showPhotoDialog();
            break;
        case R.id.text_user_birthday:
            showDatePicker();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.error("AbstractFragmentActivity", "zhangsan onActivityResult requestCode = " + requestCode + " resultCode = "
                + resultCode);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

            case 790:// 照相获取图像 保存
                // The camera's picture is cropped from cameraUri, the output location openCamera
                // requested.
                cropImage(cameraUri);
                break;
            case 789:// 系统相册获取
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri);
                    }
                }
                break;
            case 71:
                if (data != null && data.getExtras() != null) {

                    try {
                        System.out.println("tempFile = " + tempFile);
                        Bitmap bitmap = ImageUtils2.decodeUri(this, photoUri);
                        if (bitmap != null) {
                            FileOutputStream out = new FileOutputStream(tempFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            d_2.a().a("file://" + tempFile, userIcon, displayOptions);
                            headPath = tempFile.getAbsolutePath();
                        }
                    } catch (FileNotFoundException e) {
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sends the image to the system crop action under request code 71. It asks for a square 400 by
     * 400 result written to photoUri instead of returned in the intent. If no app handles the
     * action, the exception is printed and nothing else happens.
     */
    private void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 4);// 输出是X方向的比例
            intent.putExtra("aspectY", 4);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("return-data", false);

            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            }
            intent.putExtra("noFaceDetection", false);
            startActivityForResult(intent, 71);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tempFile != null) {
            FileUtils.delete(tempFile);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {

        switch (id) {
        case R.id.radio_boy:
            // 0 and 1 match the mapping onAddImage uses when it picks which button to check.
            newSex = 0;
            break;
        case R.id.radio_girl:
            newSex = 1;
            break;
        }
    }
}
