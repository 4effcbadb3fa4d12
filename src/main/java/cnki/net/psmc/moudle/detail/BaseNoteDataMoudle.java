/*
 * Wraps one list of note records; the list stays null until set.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class BaseNoteDataMoudle extends BaseModel {
    public ArrayList<DetailNoteMoudle> notes;
}
