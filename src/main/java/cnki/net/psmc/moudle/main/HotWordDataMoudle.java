/*
 * A page of hot words: the total count and the words in result.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class HotWordDataMoudle extends BaseModel {

    public int totalCount;
    public ArrayList<HotWordMoudle> result;
}
