/*
 * Note item with nine string fields, so every unset one reads as null.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class NotesByTimeItemModel extends BaseModel {
    public String studyId;
    public String content;
    public String url;
    public String label;
    public String createDate;
    public String sentence;
    public String title;
    public String id;
    public String studyName;
}
