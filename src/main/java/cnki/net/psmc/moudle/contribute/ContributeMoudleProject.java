/*
 * Pairs one item record with two int counts kept beside it.
 */
package cnki.net.psmc.moudle.contribute;

import cnki.net.psmc.moudle.BaseModel;

public class ContributeMoudleProject extends BaseModel {
    public ContributeMoudle project;
    public int textContent;
    public int documentCount;
}
