/*
 * Shows and edits the signed-in user's profile: avatar, user name, masked phone number and logout.
 * A new avatar comes from the camera or the gallery screen. Either way, the image goes through the
 * system crop screen, is saved as a JPEG under ROOT_PATH, and is uploaded as Base64. All of these
 * steps chain through onActivityResult using the REQUEST_CODE constants. The fields unCroppedFile,
 * unCroppedUri, path and buckets carry state from one step to the next. Logout stops push, posts a
 * logout request, clears stored user data and cookies, and closes the screen.
 */
package cn.nortedex.user.modules.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.Cookie;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ImageUtils;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.UuidUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.gallery.activity.GalerryActivity;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.modules.mine.response.UpAvatarResponse;
import cn.nortedex.user.ui.popup.PhotoPopupWindow;
import cn.nortedex.user.util.ImageLoaderUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class UserInfoSetActivity extends UserBaseActivity {
    private ImageView headIv;
    private View changeNameLL;
    private View changePhoneLL;
    private Button logoutBtn;
    private TextView currentUserNameTv;
    private TextView currentUserNumberTv;
    private PhotoPopupWindow selectPopupWindow;
    private View uploadUserPhotoLL;             //上传照片的按钮

    /**
     * Re-created from storage in setCurrentPhoneNumber, so it reflects changes made by the
     * phone-change screen.
     */
    private UserInfo userInfo;

    /**
     * File names are appended straight onto this value, as in ROOT_PATH + "cropped.jpg", so it
     * must end with a path separator for the files to land inside the directory.
     */
    public static final String ROOT_PATH = UserApplication.getInstance().SDCARD_PATH;
    /**
     * Each code below is matched in onActivityResult, which decides the next step of the flow.
     */
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;     //调用照相机拍照
    public static final int REQUEST_CODE_CROP_PHOTO = 101;         //调用截取头像界面
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 102;       //相册选择照片
    public static final int REQUEST_CODE_USERNAME = 103;           //更改用户名
    public static final int REQUEST_CODE_PHONE = 104;
    /**
     * Null until the gallery first returns a result. After that it is sent back to the gallery so
     * the earlier listing is reused.
     */
    private List<ImageBucket> buckets = null;
    public static final int MAX_PHOTO_NUMBER = 1;                  //最大的照片个数

    /**
     * Set by the camera path (a new empty file) or the gallery path (the chosen image), then read
     * by cropFile through unCroppedUri.
     */
    private File unCroppedFile;                                        //暂存用户选择过的照片
    private Uri unCroppedUri;

    private PFDialog mcDialog;

    /**
     * Holds the cropped file's path after cropping. The gallery branch also sets it briefly to the
     * chosen image, but the crop result overwrites it before doUpAvatar reads it.
     */
    private String path;                                               //保存头像的本地路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_set);
        userInfo = new UserInfo(this);
        initView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The random suffix stored alongside the avatar is replaced after every upload, so the URL
        // changes even when the avatar path stays the same.
        String url = "http://api.tickets.example/user-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom();
        // The display size is 30dp converted to pixels for the current screen density.
        new ImageLoaderUtil<>(this, DisplayUtil.dip2px(mContext, 30))
                .display(url, headIv, ImageLoaderUtil.LoadType.avatarType);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "个人信息");
        headIv = (ImageView) findViewById(R.id.iv_head);
        changeNameLL = findViewById(R.id.ll_change_name);
        changePhoneLL = findViewById(R.id.ll_change_phone);
        logoutBtn = (Button) findViewById(R.id.btn_logout);
        uploadUserPhotoLL = findViewById(R.id.ll_upload_user_photo);
        currentUserNameTv = (TextView) findViewById(R.id.tv_current_user_name);
        currentUserNameTv.setText(userInfo.getUserName());
        currentUserNumberTv = (TextView) findViewById(R.id.tv_current_user_number);
        setCurrentPhoneNumber();

        // The popup's three buttons map to camera capture, gallery pick and cancel, and each one
        // dismisses the popup.
        selectPopupWindow = new PhotoPopupWindow(this) {

            @Override
            public void onTake() {
                getImageFromCamera();
                dismiss();
            }

            @Override
            public void onPick() {
                getImageFromPhotos();
                dismiss();
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
        // 设置弹出窗体背景透明度
        selectPopupWindow.getBackground().setAlpha(60);
    }

    /**
     * Reloads the user from storage and shows the mobile number with its middle digits hidden. If
     * the number is null or shorter than 11 characters, the text is left unchanged.
     */
    private void setCurrentPhoneNumber() {
        userInfo = new UserInfo(this);
        String mobileStr = userInfo.getMobile();
        if (mobileStr != null && mobileStr.length() >= 11) {
            // Keeps the first 3 characters and everything from index 7 onward, so an 11-digit
            // 13812345678 becomes 138****5678.
            currentUserNumberTv.setText("已绑定手机号  " + mobileStr.substring(0, 3) + "****" + mobileStr.substring(7));
        }
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        changeNameLL.setOnClickListener(this);
        changePhoneLL.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        uploadUserPhotoLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_left:
                // Returning RESULT_OK tells the caller the profile may have changed. onBackPressed
                // does the same.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_change_name:
                Intent intent = new Intent(this, ChangeUserNameActivity.class);
                startActivityForResult(intent, REQUEST_CODE_USERNAME);
                break;
            case R.id.ll_change_phone:
                PFDialog modifyPhoneDialog = new PFDialog(this, "确定更换手机号？", "", "确定更换");
                modifyPhoneDialog.setSureListener(new PFDialog.SureListener() {
                    @Override
                    public void onSureClick(View view) {
                        Intent modifyPhoneIntent = new Intent(UserInfoSetActivity.this, ChangeBindPhoneActivity.class);
                        startActivityForResult(modifyPhoneIntent, REQUEST_CODE_PHONE);
                    }
                });
                modifyPhoneDialog.show();
                break;
            case R.id.btn_logout:
                // Kept in a field so that logout() can dismiss it before the activity finishes.
                mcDialog = new PFDialog(this, "确定退出？", "退出登录后将无法查看订单，重新登录后即可查看", "确定", View.VISIBLE);
                mcDialog.setSureListener(new PFDialog.SureListener() {
                    @Override
                    public void onSureClick(View view) {
                        // 停止推送服务
                        JPushInterface.stopPush(getApplicationContext());

                        getUserApplication().isBind = false;
                        // Every callback is empty, so the server's answer is ignored and the local
                        // logout below goes ahead regardless of it.
                        HttpRequest httpRequest = new HttpRequest(UserInfoSetActivity.this, "http://api.tickets.example/user-api/user/logout") {
                            @Override
                            protected void onSuccess(String res) {
                            }

                            @Override
                            protected void onNetworkDown() {

                            }

                            @Override
                            protected void onFailed(BaseResponse response) {

                            }

                            @Override
                            protected void onError(HttpException e) {

                            }

                            @Override
                            protected void onInvalid() {

                            }
                        };
                        httpRequest.addParameter("imei", getUserApplication().getIMEI());
                        httpRequest.post();
                        // Runs right after post() without waiting for the response, clearing the
                        // local session immediately.
                        logout();
                    }
                });
                mcDialog.show();
                break;
            case R.id.ll_upload_user_photo:
                //将Popupwindow弹出
                if (selectPopupWindow != null) {
                    // The popup is anchored to the logout button's window and shown at the bottom,
                    // centred horizontally.
                    selectPopupWindow.showAtLocation((View) findViewById(R.id.btn_logout),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
        // The base handler sees every click after the cases above, including ones the switch does
        // not match.
        super.onClick(v);
    }

    //从相机获取图片
    private void getImageFromCamera() {
        String status = Environment.getExternalStorageState();

        // Camera capture needs mounted external storage. Otherwise only a toast is shown and
        // nothing is launched.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // If the directory doesn't exist, create it
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

            File rootFile = new File(ROOT_PATH);

            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            // The timestamp gives each capture its own file, so earlier uncropped shots are not
            // overwritten.
            unCroppedFile = new File(ROOT_PATH + "uncropped" + System.currentTimeMillis() + ".jpg");
            if (!unCroppedFile.exists()) {
                try {
                    unCroppedFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            unCroppedUri = Uri.fromFile(unCroppedFile);
            // With EXTRA_OUTPUT set, the camera writes into unCroppedFile, so the capture result
            // needs no intent data. cropFile reads unCroppedUri instead.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, unCroppedUri);
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            ToastUtil.showToast(mContext, "请确认已经插入SD卡");
        }
    }

    //从相册获取图片
    private void getImageFromPhotos() {
        // Selections left from an earlier pick are cleared first, so the gallery, which allows
        // MAX_PHOTO_NUMBER images, starts with none chosen.
        deleteAllInBucket();
        Intent getPhotosIntent = new Intent(mContext, GalerryActivity.class);
        getPhotosIntent.putExtra("data", (Serializable) buckets);
        getPhotosIntent.putExtra("number", MAX_PHOTO_NUMBER);
        startActivityForResult(getPhotosIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    //清空图片选择状态
    private void deleteAllInBucket() {
        if (buckets != null) {
            for (ImageBucket buckets_item : buckets) {
                for (ImageItem item : buckets_item.imageList) {
                    item.isSelected = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every step, so the chain simply stops. super is still
        // called below for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAPTURE_CAMEIA:
                    //从相机中获取图片 - 截取图片返回
                    cropFile();
                    break;
                case REQUEST_CODE_CROP_PHOTO:
                    //获取截取图片中的头像
                    Bitmap bitmap = data.getParcelableExtra("data");
                    //生成待保存的文件
                    File file = null;
                    //保存到本地
                    FileOutputStream stream = null;
                    try {
                        // The same file name is used every time, so each crop overwrites the
                        // previous one.
                        file = new File(ROOT_PATH + "cropped.jpg");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        stream = new FileOutputStream(file);

                        // Quality 100 keeps the JPEG at full quality. Size reduction happens later
                        // in doUpAvatar.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null)
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    // The saved file's path is handed to doUpAvatar through the path field.
                    path = file.getPath();
                    doUpAvatar();
                    break;
                case REQUEST_CODE_CHOOSE_PHOTO:
                    //从相册中获取图片
                    new File(ROOT_PATH).mkdirs();
                    // The gallery returns the whole bucket list. The selected item marks the
                    // chosen image, and the list is kept for the next pick.
                    buckets = (List<ImageBucket>) data.getSerializableExtra("result");
                    for (ImageBucket buckets_item : buckets) {
                        for (ImageItem item : buckets_item.imageList) {
                            if (item.isSelected) {
                                path = item.imagePath;

                                unCroppedFile = new File(path);
                                unCroppedUri = Uri.fromFile(unCroppedFile);

                                // The gallery image is cropped in place through its own file URI.
                                // No copy is made under ROOT_PATH.
                                cropFile();
                                break;
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_USERNAME:
                    // This local variable shadows the field. It reloads the name the rename screen
                    // just stored.
                    UserInfo userInfo = new UserInfo(this);
                    currentUserNameTv.setText(userInfo.getUserName());
                    break;
                case REQUEST_CODE_PHONE:
                    // Re-reads storage so the masked number reflects the newly bound phone.
                    setCurrentPhoneNumber();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //截取图片
    private void cropFile() {
        // Asks the system crop action for a square crop (aspect ratio 1:1) scaled to 300x300
        // pixels. The result comes back under REQUEST_CODE_CROP_PHOTO.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(unCroppedUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//Aspect ratio of frame
        intent.putExtra("aspectY", 1);//Aspect ratio of frame
        intent.putExtra("outputX", 300);//The cropped picture output size
        intent.putExtra("outputY", 300);//The cropped picture output size
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    private void doUpAvatar() {
        // Only onSuccess is overridden here, so failures fall back to the default behaviour of
        // HttpRequest.
        HttpRequest httpRequest = new HttpRequest(this, "http://api.tickets.example/user-api/user/uploadAvatar") {
            @Override
            protected void onSuccess(String res) {
                // The server returns the new avatar path. It is stored together with a fresh
                // random suffix, which forces a new display URL.
                UpAvatarResponse result = JSON.parseObject(res, UpAvatarResponse.class);
                UserInfo userInfo = new UserInfo(UserInfoSetActivity.this.mContext);
                userInfo.setAvatar(result.data.avatar);
                userInfo.setAvatarRandom(UuidUtil.generateShortUuid());
                // The header image is reloaded only when a non-empty avatar path came back.
                if (!userInfo.getAvatar().isEmpty()) {
                    String url = "http://api.tickets.example/user-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom();
                    new ImageLoaderUtil<>(UserInfoSetActivity.this, DisplayUtil.dip2px(UserInfoSetActivity.this.mContext, 30))
                            .display(url, headIv, ImageLoaderUtil.LoadType.avatarType);
                }
            }
        };
        // The file saved at path is compressed and encoded as Base64, then sent as a single form
        // parameter.
        String avatarBase64Str = ImageUtils.bitmapToBase64(ImageUtils.compressImageFromFile(path));
        httpRequest.addParameter("avatarBase64Str", avatarBase64Str);
        httpRequest.post();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private void logout() {
        //停止推送服务
        JPushInterface.stopPush(getApplicationContext());

        // Clears cached images, stored user info and cookies, so a later login starts without the
        // old account's data.
        ImageLoaderUtil.clearCache();
        UserInfo userInfo = new UserInfo(this);
        userInfo.clear();
        Cookie cookie = new Cookie(getApplicationContext());
        cookie.clear();

        // 关掉退出确认对话框
        if (mcDialog != null && mcDialog.isShowing()) {
            mcDialog.dismiss();
        }

        // The caller receives RESULT_OK, as with the other exits from this screen.
        setResult(RESULT_OK);
        finish();
    }
}
