/*
 * Holds five integer counters for the home page summary; any counter that is never set reads as
 * zero.
 */
package cnki.net.psmc.moudle.home;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 首页获取个人空间数据
 */
public class HomeStudyStaticsMoudle extends BaseModel {

    public int noteNum;
    public int taskNum;
    public int creationNum;
    public int creationOverNum;
    public int achievements;
}
