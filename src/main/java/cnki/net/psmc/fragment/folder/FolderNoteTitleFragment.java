/*
 * Supplies the title-ordered pane that FolderNoteFragment shows when its order checkbox is
 * unchecked; it builds no layout itself and returns whatever BaseFragment's onCreateView gives.
 */
package cnki.net.psmc.fragment.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cnki.net.psmc.fragment.base.BaseFragment;

public class FolderNoteTitleFragment extends BaseFragment {
    public static FolderNoteTitleFragment getInstance(){
        return new FolderNoteTitleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
