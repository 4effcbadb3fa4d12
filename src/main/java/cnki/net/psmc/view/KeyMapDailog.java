/*
 * Bottom input sheet that shares the caller's photo list by reference. The adapter reads that list
 * directly, so changes made through reloadList, appendPhoto or by the caller show up once the list
 * is refreshed. mRecycleView and contentEt exist only after onCreateDialog has run, so refresh
 * does nothing before that. Every button result goes to the single SendBackListener, which must
 * not be null.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cnki.net.psmc.R;

import com.bumptech.glide.Glide;
import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.io.File;
import java.util.List;

/**
 * Bottom input sheet for a note with up to four photos. It shows the caller's photo list itself
 * (the caller changes that list and refreshes mRecycleView). "添加图片" hands back "addpic", "发送"
 * hands back the typed text and leaves closing to the caller, and a photo's × asks the caller to
 * delete that position.
 */
public class KeyMapDailog extends DialogFragment implements View.OnClickListener {

    /**
     * The cap is checked only when "add picture" is tapped; appendPhoto and reloadList do not
     * enforce it.
     */
    private static final int MAX_PHOTOS = 4;

    public RecyclerView mRecycleView;
    private Context mContext;
    private String hintText;
    private List<PhotoEntry> photos;
    private SendBackListener sendBackListener;
    private EditText contentEt;

    /**
     * The list is stored, not copied, so the caller and the sheet always see the same entries.
     */
    public KeyMapDailog(Context context, String hintText, List<PhotoEntry> photos, SendBackListener sendBackListener) {
        mContext = context;
        this.hintText = hintText;
        this.photos = photos;
        this.sendBackListener = sendBackListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built on the context passed to the constructor rather than on the
        // fragment's own context.
        Dialog dialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_key_map, null);
        dialog.setContentView(view);

        contentEt = (EditText) view.findViewById(R.id.key_map_et);
        contentEt.setHint(hintText);
        view.findViewById(R.id.key_map_pic_tv).setOnClickListener(this);
        view.findViewById(R.id.key_map_send_tv).setOnClickListener(this);
        mRecycleView = (RecyclerView) view.findViewById(R.id.key_map_rv);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecycleView.setAdapter(new PhotoAdapter());

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        // The keyboard opens with the sheet, and the resize mode shrinks the window so the input
        // row stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_map_pic_tv:
                // With four photos already present the tap only shows the "最多添加4张图片" toast and the
                // listener is not called.
                if (photos.size() >= MAX_PHOTOS) {
                    Toast.makeText(mContext, "最多添加" + MAX_PHOTOS + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    sendBackListener.sendBack("addpic");
                }
                break;

            case R.id.key_map_send_tv:
                // The text is trimmed first, so input that is only whitespace counts as empty and
                // shows the hint as a toast instead.
                String content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, hintText, Toast.LENGTH_SHORT).show();
                } else {
                    // The sheet stays open with its text in place; closing it is left to the
                    // caller.
                    sendBackListener.sendBack(content);
                }
                break;
        }
    }

    public List<PhotoEntry> getData() {
        return photos;
    }

    /**
     * Replaces the photos with the ones picked in the gallery.
     */
    public void reloadList(List<PhotoEntry> list) {
        // If the caller passes the very list already held, clear() would empty it before addAll,
        // leaving nothing. That case skips the copy and only refreshes.
        if (list != photos) {
            photos.clear();
            photos.addAll(list);
        }
        refresh();
    }

    public void appendPhoto(PhotoEntry entry) {
        photos.add(entry);
        refresh();
    }

    private void refresh() {
        // Before onCreateDialog the view does not exist yet, and the data change will show when
        // the adapter is first attached.
        if (mRecycleView != null) {
            mRecycleView.getAdapter().notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(mContext).inflate(R.layout.dialog_key_map_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoHolder holder, int position) {
            // Each photo loads from its file path and is centre-cropped into the thumbnail.
            Glide.with(mContext).load(new File(photos.get(position).getPath())).centerCrop().into(holder.photoIv);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects deletions made after
                    // binding. It can be RecyclerView.NO_POSITION while an update is pending, and
                    // it is passed on unchanged.
                    sendBackListener.deleteImage(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count tracks the shared list, so it changes as soon as the caller edits that
            // list, even before a refresh.
            return photos.size();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoIv;
        View deleteView;

        PhotoHolder(View itemView) {
            super(itemView);
            photoIv = (ImageView) itemView.findViewById(R.id.key_map_photo_iv);
            deleteView = itemView.findViewById(R.id.key_map_photo_del_tv);
        }
    }

    public interface SendBackListener {
        void sendBack(String content);

        void deleteImage(int position);
    }
}
