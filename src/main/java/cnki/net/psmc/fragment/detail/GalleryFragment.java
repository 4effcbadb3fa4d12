/*
 * Builds the picker's state once in onCreateView. It reads the host's Configuration and
 * preselection, sizes the grid, scans the picture folders on the calling thread, and reports the
 * album name and starting count. A tap on a photo goes through toggle, which edits the selected
 * list, redraws the grid and reports the new count, and then onPhotoClick reaches the host. The
 * camera tile goes through takePhoto, which leaves its target file in cameraFile for
 * onActivityResult. The adapter reads photos, selected and configuration directly, so changes to
 * them appear only after notifyDataSetChanged.
 */
package cnki.net.psmc.fragment.detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.util.CommonUtil;

import com.bumptech.glide.Glide;
import com.net.cnki.wrllibrary.util.choosePhoto.Configuration;
import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Photo picker grid. Lists the picture files under the public Pictures and DCIM folders, newest
 * first, after a camera tile when the host's Configuration asks for one. Tapping a picture ticks
 * or unticks it, up to Configuration's maximum; the host's preselection is ticked from the start.
 * The host (an OnGalleryAttachedListener activity) gets every change and, from sendPhotos, the
 * final selection. A camera shot is saved in Pictures and handed over at once through onTakePhoto.
 */
public class GalleryFragment extends Fragment {

    /**
     * Request code for the camera app; onActivityResult checks it so that other results are
     * ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x11;
    /**
     * Reported to the host as the album name. Every file from both folders is listed under this
     * one name.
     */
    private static final String ALBUM_NAME = "所有图片";

    /**
     * Implemented by the host activity. getConfiguration and getSelectPhotos are read in
     * onCreateView; the other methods are notifications sent from this fragment.
     */
    public interface OnGalleryAttachedListener {
        Configuration getConfiguration();

        /** The photos to start with ticked, or null. */
        List<PhotoEntry> getSelectPhotos();

        void onPhotoClick(PhotoEntry entry);

        void onAlbumChanged(String ablumName);

        void onSelectedCountChanged(int count);

        void onTakePhoto(PhotoEntry entry);

        void onChoosePhotos(List<PhotoEntry> photos);
    }

    private OnGalleryAttachedListener listener;
    private Configuration configuration;
    /**
     * All scanned photos, newest first. Grid position p maps to photos[p - cameraTiles()].
     */
    private List<PhotoEntry> photos = new ArrayList<>();
    /**
     * Ticked photos, in the order they were ticked. contains and remove match with
     * PhotoEntry.equals, so a preselected entry shows as ticked only if it equals an entry built
     * here from the same path.
     */
    private List<PhotoEntry> selected = new ArrayList<>();
    private GalleryAdapter adapter;
    /**
     * Target file of the last takePhoto call, read back in onActivityResult.
     */
    private File cameraFile;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement OnGalleryAttachedListener.
        listener = (OnGalleryAttachedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        configuration = listener.getConfiguration();
        // A null preselection leaves selected empty.
        if (listener.getSelectPhotos() != null) {
            selected.addAll(listener.getSelectPhotos());
        }

        GridView grid = (GridView) view.findViewById(R.id.gallery_grid);
        // One dp value sets both the gaps between cells and the grid's outer padding. The column
        // width comes from getPhotoMaxWidth, which getView also uses as the cell height.
        int space = CommonUtil.dp2px(getActivity(), configuration.getSpaceSize());
        grid.setColumnWidth(CommonUtil.dp2px(getActivity(), configuration.getPhotoMaxWidth()));
        grid.setHorizontalSpacing(space);
        grid.setVerticalSpacing(space);
        grid.setPadding(space, space, space, space);

        // The folder scan runs synchronously on the calling thread before the grid gets its
        // adapter.
        loadPhotos();
        adapter = new GalleryAdapter();
        grid.setAdapter(adapter);

        listener.onAlbumChanged(ALBUM_NAME);
        // Reports the preselection count so the host can show it before any tap.
        listener.onSelectedCountChanged(selected.size());
        return view;
    }

    /**
     * Hands the current selection to the host.
     */
    public void sendPhotos() {
        // A copy is passed, so the host can keep or change its list without affecting selected.
        listener.onChoosePhotos(new ArrayList<>(selected));
    }

    private void loadPhotos() {
        List<File> files = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts descending by modification time. If b is newer (2000 against 1000), the
                // result is positive and a sorts after b.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        photos.clear();
        for (File file : files) {
            photos.add(new PhotoEntry(file.getPath()));
        }
    }

    /**
     * Adds the image files under dir, subfolders included; hidden entries such as .thumbnails are
     * skipped. A folder that does not exist gives nothing.
     */
    private void collectImages(File dir, List<File> out) {
        // listFiles returns null for a missing or unreadable folder, which ends this branch.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            // Lowercased so that files ending in .JPG or .Png match the extension checks below.
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Subfolders are scanned depth-first into the same list; the order does not matter
                // because loadPhotos sorts afterwards.
                collectImages(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                out.add(file);
            }
        }
    }

    private void toggle(PhotoEntry entry) {
        // Unticking is always allowed, even at the maximum; only adding a photo checks isFull.
        if (selected.contains(entry)) {
            selected.remove(entry);
        } else if (isFull()) {
            // At the maximum nothing changes, and neither the grid nor the count callback is
            // updated. isFull has already shown the toast.
            return;
        } else {
            selected.add(entry);
        }
        adapter.notifyDataSetChanged();
        listener.onSelectedCountChanged(selected.size());
    }

    private boolean isFull() {
        // Shows the limit toast as a side effect. With a maximum of 9 and 9 photos ticked, a tenth
        // tap shows the toast and returns true.
        if (selected.size() >= configuration.getMaximum()) {
            Toast.makeText(getActivity(), "最多只能选择" + configuration.getMaximum() + "张图片", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Starts the camera app, which writes the picture to a new file in Pictures.
     */
    private void takePhoto() {
        // The camera is also refused when the selection is full, with the same toast.
        if (isFull()) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named after the current time in milliseconds, so successive shots get distinct files.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a FileProvider content URI rather than a file path. The
        // write-permission flag lets it write the picture into that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.file2Uri(getActivity(), cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or any other result, nothing is sent. A new shot is not added to photos or
        // selected here; it is only handed to the host.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            listener.onTakePhoto(new PhotoEntry(cameraFile.getPath()));
        }
    }

    private class GalleryAdapter extends BaseAdapter {

        private int cameraTiles() {
            // Returns either 0 or 1; every position check and index offset in the adapter goes
            // through this.
            return configuration.hasCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return photos.size() + cameraTiles();
        }

        @Override
        public Object getItem(int position) {
            // The camera tile has no PhotoEntry, so it returns null.
            return position < cameraTiles() ? null : photos.get(position - cameraTiles());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gallery, parent, false);
                // Set only when a cell is first inflated, and recycled cells keep it. This makes
                // each cell as tall as the column is wide.
                convertView.findViewById(R.id.item_gallery_iv).getLayoutParams().height =
                        CommonUtil.dp2px(getActivity(), configuration.getPhotoMaxWidth());
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_gallery_iv);
            TextView checkTv = (TextView) convertView.findViewById(R.id.item_gallery_check);

            if (position < cameraTiles()) {
                // Cancels any Glide load still aimed at this recycled view, so a late photo cannot
                // replace the camera icon.
                Glide.clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                checkTv.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                });
                return convertView;
            }

            final PhotoEntry entry = photos.get(position - cameraTiles());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(GalleryFragment.this).load(new File(entry.getPath())).centerCrop().into(imageView);
            checkTv.setVisibility(View.VISIBLE);
            // The ticked state is recomputed on every bind because views are recycled.
            if (selected.contains(entry)) {
                checkTv.setText("✓");
                checkTv.setBackgroundColor(configuration.getCheckBoxColor());
            } else {
                checkTv.setText("");
                checkTv.setBackgroundColor(0x66000000);
            }
            // The listener is replaced on every bind so that a recycled cell acts on the entry it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle runs first, so the host's onPhotoClick sees the selection already
                    // updated.
                    toggle(entry);
                    listener.onPhotoClick(entry);
                }
            });
            return convertView;
        }
    }
}
