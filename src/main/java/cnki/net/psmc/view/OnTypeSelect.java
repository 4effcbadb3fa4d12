package cnki.net.psmc.view;

/**
 * Reports the index picked in a DetailTypeWindow.
 */
public interface OnTypeSelect {
    void onSelect(int index);
}
