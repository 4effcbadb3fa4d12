/*
 * Holds a count apart from the result list; nothing keeps the two equal.
 */
package cnki.net.psmc.moudle.contribute;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class ContirbuteMoudleData extends BaseModel {
    public int count;
    public ArrayList<ContributeMoudleProject> result;
}
