/*
 * Holds a Count and an entry list; nothing keeps them equal.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class AbstractMoudle extends BaseModel {
    public int Count;
    public ArrayList<DetailAbstractMoudle> Data;
}
