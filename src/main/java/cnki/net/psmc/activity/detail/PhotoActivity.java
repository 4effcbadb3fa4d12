/*
 * Hosts the gallery picker supplied by BaseGalleryActivity and exchanges photo lists with other
 * screens through EventBus. A sticky EventEntry with id 0x20 supplies the preselected photos, and
 * getSelectPhotos hands them back to the gallery. A finished pick posts an EventEntry with id
 * 0x10, while a camera shot posts the bare PhotoEntry; either way the screen then closes.
 * Registration happens in onCreate and is undone in onDestroy.
 */
package cnki.net.psmc.activity.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseGalleryActivity;
import cnki.net.psmc.moudle.EventEntry;

import com.net.cnki.wrllibrary.util.choosePhoto.Configuration;
import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 系统相册
 */

public class PhotoActivity extends BaseGalleryActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView completeTv;

    /**
     * Stays null until a sticky EventEntry with id 0x20 arrives; the gallery reads it through
     * getSelectPhotos.
     */
    private List<PhotoEntry> mSelectedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Registered before the fragment is attached, so a pending sticky event can fill
        // mSelectedPhotos first.
        EventBus.getDefault().register(this);

        initView();

        attachFragment(R.id.gallery_root);
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);

        completeTv = (TextView) findViewById(R.id.complete_tv);
        completeTv.setOnClickListener(this);
    }

    @Override
    public Configuration getConfiguration() {
        // Enables a camera tile and preview and caps one selection at four photos.
        return new Configuration.Builder()
                .hasCamera(true)//是否有拍照功能
                .hasShade(true)//相册弹出框是否有黑色背景尘
                .hasPreview(true)//是否有预览功能
                .setSpaceSize(4)//网格布局，间隔大小
                .setPhotoMaxWidth(120)//网格布局中图片的最大大小
                .setCheckBoxColor(0xff3f51b5)//设置复选框颜色
                .setDialogHeight(-2)//相册弹出框高度
                .setDialogMode(-1)//相册弹出框，宽度
                .setMaximum(4)//一次最多选择多少图片
                .setTip(null)//点击添加按钮时获得的提示信息，如果不需要设置为null
                .setAblumsTitle(null)//相册弹出框顶部的标题的内容，如果不需要设置为null
                .build();
    }

    @Override
    public List<PhotoEntry> getSelectPhotos() {
        return mSelectedPhotos;
    }

    @Override
    public void onPhotoClick(PhotoEntry entry) {
    }

    @Override
    public void onAlbumChanged(String ablumName) {

    }

    @Override
    public void onSelectedCountChanged(int count) {
        // The count is shown only when at least one photo is picked: 3 gives 完成(3), while 0 gives
        // plain 完成.
        if (count > 0) {
            completeTv.setText("完成(" + count + ")");
        } else {
            completeTv.setText("完成");
        }
    }

    @Override
    public void onTakePhoto(PhotoEntry entry) {
        EventBus.getDefault().post(entry);

        finish();
    }

    @Override
    public void onChoosePhotos(List<PhotoEntry> photos) {
        EventBus.getDefault().post(new EventEntry(photos, 0x10));

        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void photosMessageEvent(EventEntry event) {
        // Events with other ids, such as the 0x10 this screen posts itself, are ignored.
        if (event.id == 0x20) {
            mSelectedPhotos = event.photos;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.complete_tv:
                // Hands the current selection on through the base class's sendPhotos.
                sendPhotos();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the register call in onCreate, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
