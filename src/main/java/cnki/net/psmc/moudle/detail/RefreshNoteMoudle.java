/*
 * Wraps exactly one note record, null until assigned.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

//刷新笔记层返回的moudle数据
public class RefreshNoteMoudle extends BaseModel {
    public DetailNoteMoudle note;
}
