/*
 * Package-private callback for a file model being ticked or unticked.
 */
package cnki.net.psmc.fragment.folder;

import cnki.net.psmc.moudle.folder.DropBoxModel;

/**
 * 文件选中状态变化
 */
interface OnFileStateChanged {
    void onSelect(DropBoxModel dropBoxModel, boolean isChecked);
}
