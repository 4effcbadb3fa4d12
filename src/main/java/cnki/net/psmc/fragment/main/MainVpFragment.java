/*
 * Shows one page of MainDataMoudle items in a vertical RecyclerView; newInstance puts the list in
 * the arguments, onCreate reads it back, and onCreateView hands it to the adapter.
 */
package cnki.net.psmc.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.main.MyVpFragmentAdapter;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.main.MainDataMoudle;

import java.util.ArrayList;

public class MainVpFragment extends BaseFragment {

    private View view;
    private RecyclerView mRecycleView;
    private MyVpFragmentAdapter adapter;
    private ArrayList<MainDataMoudle> mData = new ArrayList<>();


    public static MainVpFragment newInstance(ArrayList<MainDataMoudle> data) {
        MainVpFragment fragment = new MainVpFragment();
        Bundle bundle = new Bundle();
        // Stored as Serializable so it is restored with the fragment's arguments; "text" is only
        // logged.
        bundle.putSerializable("data", data);
        bundle.putString("text", "123");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mData stays the initial empty list, so the adapter receives an empty
        // list.
        if (getArguments() != null) {
            mData = (ArrayList<MainDataMoudle>) getArguments().getSerializable("data");
            Log.i("TAG", "s=" + getArguments().getString("text") + "  mdata=" + mData.size());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_vp, container, false);

        initView();

        return view;
    }

    private void initView() {
        mRecycleView = (RecyclerView) view.findViewById(R.id.main_vp_fragment_lv);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        // The adapter receives the same list instance read from the arguments.
        adapter = new MyVpFragmentAdapter(mContext, mData);
        mRecycleView.setLayoutManager(manager);
        mRecycleView.setAdapter(adapter);
    }
}
