/*
 * Four-field holder; instances come only from its constructor.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 选择图片的时候弹出窗的moudle
 */
public class SelectPicMoudle extends BaseModel {
    public String netUrl;
    public String imagePathUrl;
    public String type;
    public boolean isShown;

    /**
     * Stores the arguments in declaration order; isShown is the one primitive, so it never holds
     * null.
     */
    public SelectPicMoudle(String netUrl, String imagePathUrl, String type, boolean isShown) {
        this.netUrl = netUrl;
        this.imagePathUrl = imagePathUrl;
        this.type = type;
        this.isShown = isShown;
    }
}
