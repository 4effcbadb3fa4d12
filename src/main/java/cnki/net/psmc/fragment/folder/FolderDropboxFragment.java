/*
 * Shows the folders and files returned by RequestCenter.getAllFolders in a RecyclerView, each row
 * with a folder or file icon, a name, a post time and a checkbox. The fragment implements
 * OnFileStateChanged and passes itself to the adapter, which hands it to each holder. A checkbox
 * change calls onSelect, which updates selectList and shows the control bar while anything is
 * selected. The holder reads selectList when it binds, so a recycled row shows the tick of the
 * model it now holds.
 */
package cnki.net.psmc.fragment.folder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.folder.AllFoldersModel;
import cnki.net.psmc.moudle.folder.DropBoxModel;
import cnki.net.psmc.network.http.RequestCenter;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.util.ArrayList;

public class FolderDropboxFragment extends BaseFragment implements OnFileStateChanged {

    private Button btnAdd, btnUpload;
    private LinearLayout linearControl;
    private RecyclerView recyclerView;
    private DropboxAdapter dropboxAdapter;
    /**
     * Models ticked by the user; rebuilt empty with each view, and checked with contains and
     * remove as rows bind or change.
     */
    private ArrayList<DropBoxModel> selectList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_drop_box, container, false);
        btnAdd = view.findViewById(R.id.btn_drop_box_add);
        btnUpload = view.findViewById(R.id.btn_drop_box_upload);
        linearControl = view.findViewById(R.id.linear_drop_box_control);
        recyclerView = view.findViewById(R.id.recycler_view_drop_box);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Created before getData so it exists when the first rows bind and query it.
        selectList = new ArrayList<>();
        getData();
        return view;
    }


    void getData() {
        // Both string arguments are empty, so the call runs with no filter values; a failure
        // leaves the list with no adapter and says so in a toast.
        RequestCenter.getAllFolders("", "", new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ArrayList<DropBoxModel> list = ((AllFoldersModel) responseObj).data;
                // A new adapter for each reply wraps the returned list directly, with the fragment
                // as the selection listener.
                dropboxAdapter = new DropboxAdapter(mContext, list, FolderDropboxFragment.this);
                recyclerView.setAdapter(dropboxAdapter);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSelect(DropBoxModel dropBoxModel, boolean isSelrct) {
        if (isSelrct) {
            selectList.add(dropBoxModel);
        } else {
            selectList.remove(dropBoxModel);
        }
        if (selectList.size() > 0) {
            linearControl.setVisibility(View.VISIBLE);
        } else {
            linearControl.setVisibility(View.GONE);
        }
    }


    /**
     * Maps positions in the returned list to holders and passes the same listener to every bind.
     */
    private class DropboxAdapter extends RecyclerView.Adapter<DropboxHolder> {

        private LayoutInflater inflater;
        private ArrayList<DropBoxModel> list;
        private OnFileStateChanged onFileStateChanged;

        private DropboxAdapter(Context context, ArrayList<DropBoxModel> list, OnFileStateChanged onFileStateChanged) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.onFileStateChanged = onFileStateChanged;
        }

        @Override
        public DropboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_drop_box, parent, false);
            return new DropboxHolder(view);
        }

        @Override
        public void onBindViewHolder(DropboxHolder holder, int position) {
            holder.bindData(list.get(position), onFileStateChanged);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Non-static so that bindData can read the fragment's selectList.
     */
    class DropboxHolder extends RecyclerView.ViewHolder {

        private TextView textName, textDate, textSize;
        private ImageView imageFolder, imageFile;
        private CheckBox checkBox;

        private DropboxHolder(View itemView) {
            super(itemView);
            imageFolder = itemView.findViewById(R.id.image_drop_box_folder);
            imageFile = itemView.findViewById(R.id.image_drop_box_file);
            textName = itemView.findViewById(R.id.text_drop_box_name);
            textDate = itemView.findViewById(R.id.text_drop_box_date);
            textSize = itemView.findViewById(R.id.text_drop_box_size);
            checkBox = itemView.findViewById(R.id.check_drop_box);
        }

        private void bindData(DropBoxModel model, OnFileStateChanged onFileStateChanged) {
            textName.setText(model.title);
            textDate.setText(model.postTime);
            // type 0 is drawn as a folder with no size view; any other value is drawn as a file
            // with its size view shown.
            if (model.type == 0) {
                imageFolder.setVisibility(View.VISIBLE);
                imageFile.setVisibility(View.GONE);
                textSize.setVisibility(View.GONE);
            } else {
                imageFolder.setVisibility(View.GONE);
                imageFile.setVisibility(View.VISIBLE);
                textSize.setVisibility(View.VISIBLE);
            }

            // The previous bind's listener is dropped first, so showing this model's tick does not
            // change selectList; the new one reports changes for the model bound now.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectList.contains(model));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                    onFileStateChanged.onSelect(model, isSelect);
                }
            });
        }
    }

}
