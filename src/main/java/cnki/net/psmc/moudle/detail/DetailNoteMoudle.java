/*
 * Full note record as a flat set of public fields: ids, offsets, counters, flags and many
 * Object-typed slots.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 详情页面笔记moudle
 */
public class DetailNoteMoudle extends BaseModel {
    public String Id;
    public String ParagraphId;
    public int EndOffset;
    /**
     * Object-typed fields such as TableName, GroupId and Location accept any value, so callers
     * must check the type before casting.
     */
    public Object TableName;
    public String CreateTime;
    public int Type;
    public String AppId;
    /**
     * RepliesNum and ThumbSupNum are plain ints, reading 0 when unset.
     */
    public int RepliesNum;
    public String AuthorId;
    public String SectionId;
    public String RealName;
    /**
     * IsRemoved and IsRecycled are ints, not booleans, so test them by value; HasAuth is a real
     * boolean, false by default.
     */
    public int IsRemoved;
    public boolean HasAuth;
    public int IsRecycled;
    public Object GroupId;
    public String ModifyTime;
    public Object Location;
    public Object Origin;
    public Object Source;
    public String Content;
    public Object NoteExts;
    public String HeadImg;
    public Object LiteratureId;
    /**
     * StartOffset has no check against EndOffset.
     */
    public int StartOffset;
    public int Status;
    public Object ParAuthId;
    public Object ParentId;
    public Object PosId;
    public int SourceType;
    public String Title;
    public Object Comments;
    public String Quote;
    public String ThreadId;
    public Object Format;
    public Object ParentRealName;
    public int ThumbSupNum;
    public int Duration;
    public boolean IsNoteThumbsUp;
    public String FileSourceType;
    public int Importance;
    public Object Extension;
    public int Authority;
    public String SourceId;
    public String ServerModifyTime;
}
