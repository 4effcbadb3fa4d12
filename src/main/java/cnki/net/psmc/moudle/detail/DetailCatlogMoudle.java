/*
 * One catalog entry with Level, OrderNum and an untyped ParentId, plus a Paras list of paragraph
 * records.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class DetailCatlogMoudle  extends BaseModel {
    public Object SourceId;
    public int OrderNum;
    public Object NoteSigns;
    public String LiteratureId;
    public String Id;
    public String PostTime;
    public String CataTitle;
    public int MarkCount;
    public Object RootChapterId;
    public Object Content;
    public String CatalogHinfo;
    public Object FileCode;
    public int Type;
    public Object TagName;
    public String UserId;
    public int Level;
    public Object ParentId;
    /**
     * Paras is null until assigned; nothing here sorts or links the entries.
     */
    public ArrayList<DetailMenuParasMoudle> Paras;
}
