package cnki.net.psmc.fragment.folder;

import cnki.net.psmc.moudle.folder.AssemblerItemModel;

/**
 * 影响集合页卡变化
 */
public interface OnAssemblerStateChanged {
    /**
     * Called by the adapter when an item's tick changes; the fragment keeps the ticked set.
     */
    void onSelect(AssemblerItemModel articleItemModel,boolean isChecked);
    /**
     * Whether the item is in the ticked set, so a bound row shows its tick.
     */
    boolean isSelected(AssemblerItemModel articleItemModel);
    /**
     * Asks the host to show the bottom delete/cancel bar.
     */
    void onShowMenu();
}
