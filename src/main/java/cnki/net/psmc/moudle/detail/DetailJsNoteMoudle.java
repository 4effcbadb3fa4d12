/*
 * Note record with int offsets and type; field names mix upper and lower case and are kept as
 * written.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class DetailJsNoteMoudle extends BaseModel {
    public String AppId;
    public int type;
    public String ThreadId;
    public String Id;
    public String SectionId;
    public String Quote;
    /**
     * StartOffset and EndOffset are unchecked ints, 0 when unset.
     */
    public int StartOffset;
    public String ParagraphId;
    public String SourceId;
    public String title;//所属文献标题
    public String Content;//笔记内容
    public int EndOffset;
}
