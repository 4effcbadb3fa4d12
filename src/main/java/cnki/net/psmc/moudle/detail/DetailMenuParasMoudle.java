/*
 * One paragraph entry with ids, an OrderNum, a Type and its text in ParaContent, all public and
 * unset by default.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class DetailMenuParasMoudle extends BaseModel {
    public String ReferId;
    public String UserId;
    public String LiteratureId;
    public String PostTime;
    public int OrderNum;
    public String Id;
    public String CatalogId;
    public String ParaDataId;
    public String ParaId;
    public int Type;
    public String ParaContent;
}
