/*
 * One hot word: its numeric id and its text.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

public class HotWordMoudle extends BaseModel {

    public int wordId;
    public String word;
}
