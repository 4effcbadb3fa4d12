/*
 * One item record; catalog and sourceType are ints, while time is kept as a string.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class AssemblerItemModel extends BaseModel {
    public String id;
    public int catalog;
    public String xmlEditorUrl;
    public String documentInfos;
    public int sourceType;
    public String time;
    public String title;
}
