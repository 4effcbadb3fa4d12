/*
 * Shows the signed-in user's profile header, routes to related settings screens and lets the user
 * replace the avatar. Tapping the head image opens a PictureDialog, whose choice is stored in
 * type. permission then checks storage access on API 23+ before doPhotoByType starts either the
 * camera or the system picker. Both paths come back through onActivityResult into crop, which
 * launches a square crop into cropFile; the crop result is compressed, saved and uploaded, and
 * only success caches the new path as the head image. Login state is read from
 * SharedPreferencedManager on create (which asks for a login when logged out) and on every resume
 * (which only refreshes a logged-in header), and signing out clears those same keys.
 */
package cnki.net.psmc.activity.information;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.BindingActivity;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.base.InnerActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.view.PictureDialog;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.util.ImageLoaderManager;

import java.io.File;
import java.util.List;

/**
 * 个人信息模块
 */
public class MainInfomationActivity extends InnerActivity implements View.OnClickListener, PictureDialog.OnClickPcitureAndAlbumListener {

    /**
     * Request codes that onActivityResult compares to tell the camera, album and crop results
     * apart; they must stay distinct from each other and from the 10000 used for login.
     */
    private static final int TAKE_ALBUM_RESULT = 0x2713;//从相册选照片的返回标识
    private static final int TAKE_CAMERA_RESULT = 0x2712;//从相机选照片的返回标识
    private static final int CROP_REQUEST = 0x2718;//裁图返回值

    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 0x271A;//权限申请自定义吗

    private ImageView headView;
    private ImageView backIv;
    private LinearLayout personalLayout;
    private LinearLayout learningLayout;
    private LinearLayout resourceLayout;
    private TextView exitLogin;
    /**
     * Source image path for crop, set by takePhoto to the new camera file or, on API 23+, by the
     * album result.
     */
    private String imageFilePath;
    /**
     * Destination of the current crop; every crop call replaces it with a new timestamped file,
     * and the CROP_REQUEST branch reads it back.
     */
    private File cropFile;
    private PictureDialog pictureDialog;
    private TextView nameTV;
    /**
     * Album URI, kept only on API 22 and below, where crop passes it straight to the cropper
     * instead of a file path.
     */
    private Uri pickPhotoImageUri;
    /**
     * Last PictureDialog choice: 1 starts the camera and 2 the album, per doPhotoByType; any other
     * value does nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avator);
        CommonUtil.setStateBarTranslucent(this);
        initView();
        // Must run after initView because it adjusts backIv, which is only looked up there.
        setHeadLayoutHeight();
        setDataToView();
    }

    private void setDataToView() {
        // When logged out, the login screen is started for result with code 10000 instead of
        // filling the views. onResume also calls this once logged in, so the header reflects login
        // or profile changes made on other screens.
        if (SharedPreferencedManager.getInstance().getBoolean("sso_user_is_login", false)) {
            String headPath = SharedPreferencedManager.getInstance().getString("sso_user_head_file_path", "");
            ImageLoaderManager.getInstance(MainInfomationActivity.this).displayCircleImage(headView, headPath);

            String userName = SharedPreferencedManager.getInstance().getString("sso_user_name", "");
            nameTV.setText(userName);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 10000);
        }
    }

    private void setHeadLayoutHeight() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.head_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Fixes the header at 209dp and pushes the back icon down by the status bar height; this
        // is needed because onCreate makes the status bar translucent, so content draws beneath
        // it.
        layoutParams.height = CommonUtil.dp2px(this, 209);
        relativeLayout.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) backIv.getLayoutParams();
        marginLayoutParams.topMargin = CommonUtil.getStatusBarHeight(this);
        backIv.setLayoutParams(marginLayoutParams);
    }

    private void initView() {
        nameTV = (TextView) findViewById(R.id.sso_name);
        backIv = (ImageView) findViewById(R.id.back);
        backIv.setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.head_image);
        headView.setOnClickListener(this);
        personalLayout = (LinearLayout) findViewById(R.id.personal_info_layout);
        personalLayout.setOnClickListener(this);
        learningLayout = (LinearLayout) findViewById(R.id.learning_layout);
        learningLayout.setOnClickListener(this);
        resourceLayout = (LinearLayout) findViewById(R.id.download_account_layout);
        resourceLayout.setOnClickListener(this);
        exitLogin = (TextView) findViewById(R.id.exit_account_tv);
        exitLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.head_image://更换头像
                pictureDialog = new PictureDialog(MainInfomationActivity.this);
                // The dialog reports the user's choice back through onClickItem.
                pictureDialog.setOnClickPictureAndAlbumListerner(this).show();
                break;
            case R.id.personal_info_layout://个人信息设置
                startActivity(new Intent(this, SetInformationActivity.class));
                break;
            case R.id.learning_layout://绑定学术群
                startActivity(new Intent(this, AcademicInformationActivity.class));
                break;
            case R.id.download_account_layout://管理资源及个人账号
                startActivity(new Intent(this, BindingActivity.class));
                break;
            case R.id.exit_account_tv://退出帐号
                // Sign-out resets every cached login key that setDataToView and the profile
                // screens read, then returns result 10004 to the caller and opens MainActivity.
                SharedPreferencedManager.getInstance().putBoolean("sso_user_is_login", false);
                SharedPreferencedManager.getInstance().putString("sso_user_token", "");
                SharedPreferencedManager.getInstance().putLong("sso_user_login_time", 0);
                SharedPreferencedManager.getInstance().putString("sso_user_name", "");
                SharedPreferencedManager.getInstance().putString("sso_user_head_file_path", "");
                SharedPreferencedManager.getInstance().remove("sso_user_instatnce");
                SharedPreferencedManager.getInstance().remove("oauth_access_token");
                SharedPreferencedManager.getInstance().remove("oauth_access_token_expired");
                setResult(10004);
                finish();
                Intent intent = new Intent(MainInfomationActivity.this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClickItem(int result) {
        //调用相机或者相册
        type = result;
        // The photo action goes through permission, which calls doPhotoByType directly only when
        // storage access is already granted or the API level is below 23.
        permission();

    }

    private void doPhotoByType(int index) {
        if (index == 1) {//相机
            takePhoto();
        } else if (index == 2) {
            pickPhoto();
        }
    }

    private void pickPhoto() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, TAKE_ALBUM_RESULT);
    }

    private void takePhoto() {
        // Nothing happens when external storage is not mounted, since the photo file must be
        // created there.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Uri captureUri = null;
            // Timestamped name of the form temp/<millis>.jpg under external storage, so each shot
            // gets its own file.
            File takePhotoFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
            if (!takePhotoFile.getParentFile().exists()) {
                takePhotoFile.getParentFile().mkdirs();
            }
            // Remembered so crop can read the captured image after the camera returns.
            imageFilePath = takePhotoFile.getPath();
            // From API 23 the file is exposed through CommonUtil.file2Uri; older versions use a
            // plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                captureUri = CommonUtil.file2Uri(this, takePhotoFile);
            } else {
                captureUri = Uri.fromFile(takePhotoFile);
            }
            Intent captureIntent = new Intent();
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            List<ResolveInfo> resolveLists = getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write on the output URI to every app that can handle the capture
            // intent, so whichever camera app runs can write the photo.
            for (ResolveInfo resolveInfo : resolveLists) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(captureIntent, TAKE_CAMERA_RESULT);
        }
    }

    /**
     * 检查 相机、拍照 的权限
     */
    private void permission() {
        // Below API 23 permissions are granted at install time, so the photo action starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStorage = ContextCompat.checkSelfPermission(MainInfomationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStorage != PackageManager.PERMISSION_GRANTED) {
                // Branches on shouldShowRequestPermissionRationale: true leads to the settings
                // prompt, false to a runtime request. Neither branch starts the photo action here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel();
                } else {
                    ActivityCompat.requestPermissions(MainInfomationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                doPhotoByType(type);
            }
        } else {
            doPhotoByType(type);
        }
    }

    /**
     * 提示
     */
    private void showMessageOKCancel() {
        new AlertDialog.Builder(MainInfomationActivity.this)
                .setMessage("请至权限中心打开本应用的相机访问权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On API 9+ this opens the app's details page in system settings; older
                        // versions target the settings activity by class name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName",
                                    getPackageName());
                        }
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }


    /**
     * 上传头像到服务器
     * @param imagePath 要上传是图片的文件
     * @param bitmap    网络请求中存储的bitmap文件 （比原图要小）
     */
    private void uploadHeadImage(final File imagePath, Bitmap bitmap) {
        CommonUtil.ShowColleagueProgressDialog(MainInfomationActivity.this);
        // Uploads a bitmap freshly decoded from the saved file; both callbacks dismiss the
        // progress dialog shown just above.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath.getPath());
        RequestCenter.uploadPortrait(imageBitmap,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CommonUtil.MissProgressDialog();
                        // Only after the server accepts the image does the local path become the
                        // cached head image, so a failed upload leaves the old avatar in place.
                        ImageLoaderManager.getInstance(MainInfomationActivity.this).displayCircleImage(headView, imagePath.getPath());
                        SharedPreferencedManager.getInstance().putString("sso_user_head_file_path", imagePath.getPath());
                        Toast.makeText(MainInfomationActivity.this, "头像更新成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                        CommonUtil.MissProgressDialog();
                        Toast.makeText(MainInfomationActivity.this, "头像更新失败", Toast.LENGTH_SHORT).show();
                    }
                }, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_CAMERA_RESULT://拍照
                // Cropping starts only when the camera reports RESULT_OK; crop(false) reads the
                // imageFilePath that takePhoto set.
                if (resultCode == RESULT_OK) {
                    crop(false);
                }
                break;
            case TAKE_ALBUM_RESULT://选择相册
                if (data != null) {
                    //获取选择图片的路径
                    if (resultCode == RESULT_OK) {
                        // On API 23+ the album URI is turned into a file path, so crop can wrap it
                        // with file2Uri like a camera file; older versions keep the URI itself.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Uri albumPhotoUri = data.getData();
                            imageFilePath = CommonUtil.getPathByUri4kitkat(MainInfomationActivity.this, albumPhotoUri);
                        } else {
                            pickPhotoImageUri = data.getData();
                        }
                        crop(true);

                    }

                }
                break;
            case CROP_REQUEST://剪切
                // Only a crop that reports RESULT_OK with data reads the image the cropper wrote
                // into cropFile.
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // Compresses with CommonUtil.compressImage at 100, saves the result to a
                        // new timestamped file in the external storage root, then uploads that
                        // file.
                        Bitmap compressImageBitmap = CommonUtil.compressImage(BitmapFactory.decodeFile(cropFile.getPath()), 100);
                        File savePhotoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                        CommonUtil.saveBitmapToFile(compressImageBitmap, savePhotoFile);
                        uploadHeadImage(savePhotoFile,compressImageBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainInfomationActivity.this, "头像更新失败", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    private void crop(boolean isAlbum) {
        Uri outputUri = null;
        Uri inputUri = null;
        // Each crop writes to a fresh timestamped file under temp, which the CROP_REQUEST branch
        // later reads.
        cropFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }
        // On API 23+, both input and output go through file2Uri, with the input taken from
        // imageFilePath whether it came from the camera or the album. On older versions, album
        // input is the picked URI and camera input is a file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            outputUri = CommonUtil.file2Uri(MainInfomationActivity.this, cropFile);
            inputUri = CommonUtil.file2Uri(MainInfomationActivity.this, new File(imageFilePath));
        } else {
            outputUri = Uri.fromFile(cropFile);
            if (isAlbum)
                inputUri = pickPhotoImageUri;
            else
                inputUri = Uri.fromFile(new File(imageFilePath));
        }

        // Asks for a square 1:1 crop, scaled to 200x200 and written as JPEG to outputUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//设置横纵宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);//输出图片宽高
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        List<ResolveInfo> resolveLists = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Only the output URI is granted explicitly to each cropper, so it can write the result.
        for (ResolveInfo resolveInfo : resolveLists) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CROP_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name and avatar whenever the screen returns logged in, for example after
        // LoginActivity or SetInformationActivity; the login screen is asked for only on create.
        if (SharedPreferencedManager.getInstance().getBoolean("sso_user_is_login", false)) {
            setDataToView();
        }
    }
}
