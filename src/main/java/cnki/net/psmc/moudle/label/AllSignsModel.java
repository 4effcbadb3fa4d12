/*
 * One label entry; ParentId and StudyId are typed Object, so callers must check their runtime type
 * before they cast or use them.
 */
package cnki.net.psmc.moudle.label;

import cnki.net.psmc.moudle.BaseModel;

public class AllSignsModel extends BaseModel{

    public String Id;
    public Object ParentId;
    public String UserId;
    public String Label;
    public Object StudyId;
    public String PostTime;
}
