/*
 * Empty fragment whose only addition is a factory returning a new instance.
 */
package cnki.net.psmc.fragment.folder;

import cnki.net.psmc.fragment.base.BaseFragment;

public class FolderDigestTitleFragment extends BaseFragment {

    public static FolderDigestTitleFragment getInstance() {
        return new FolderDigestTitleFragment();
    }
}
