/*
 * Nine-string value holder filled through its one constructor.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class DetailMoudle extends BaseModel{
    public String filename;
    public String tablename;
    public String dbcode;
    public String taskId;
    public String from;
    public String groupid;
    public String topic;
    public String fileSourceType;
    public String lid;
    /**
     * Copies each argument into the field of the same name; declaring this constructor removes the
     * implicit no-arg one, so code needing that cannot build this type.
     */
    public DetailMoudle( String filename,  String tablename,  String dbcode, String taskId, String from, String groupid, String topic, String fileSourceType, String lid){
        this.filename = filename;
        this.tablename = tablename;
        this.dbcode = dbcode;
        this.taskId = taskId;
        this.from = from;
        this.groupid = groupid;
        this.topic = topic;
        this.fileSourceType = fileSourceType;
        this.lid = lid;
    }
}
