/*
 * Search condition with an optional type and an optional selection flag.
 */
package cnki.net.psmc.moudle.search;

import cnki.net.psmc.moudle.BaseModel;

public class ConditionMoudle extends BaseModel {
    public String condition;
    public String type;
    /**
     * Boxed Boolean: the one-argument and no-argument constructors leave it null, so unboxing it
     * after those constructors throws NullPointerException.
     */
    public Boolean isSelected;

    public ConditionMoudle(String cond){
      this.condition=cond;
    }
    public ConditionMoudle(){

    }

    public ConditionMoudle(String condition, String type, boolean isSelected) {
        this.condition = condition;
        this.type = type;
        this.isSelected = isSelected;
    }
}
