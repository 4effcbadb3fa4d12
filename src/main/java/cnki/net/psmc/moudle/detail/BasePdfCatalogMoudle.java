/*
 * Holds a list of PDF catalog entries together with a menuType string.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class BasePdfCatalogMoudle extends BaseModel {
    public ArrayList<DetailPdfCatlogMoudle> catalogs;
    public String menuType;
}
