/*
 * Pair of string identifiers carried in the Data field of the add-result envelope.
 */
package cnki.net.psmc.moudle.label;

import cnki.net.psmc.moudle.BaseModel;

public class AddResModule extends BaseModel {
    public String StudyId;
    public String OutSignId;
}
