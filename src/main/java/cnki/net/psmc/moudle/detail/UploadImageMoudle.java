/*
 * Result holder: a state string, an int stateCode, and url, title, original and error strings.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 分片上传的时候moudle
 */
public class UploadImageMoudle extends BaseModel {
    public String state;
    public int stateCode;
    public String url;
    public String title;
    public String original;
    public String error;
}
