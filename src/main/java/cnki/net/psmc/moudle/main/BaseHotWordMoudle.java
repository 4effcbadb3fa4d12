/*
 * Hot-word result envelope that carries both errorMessage and message alongside the error code and
 * the word data.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

public class BaseHotWordMoudle extends BaseModel {

    public int errorCode;
    public String errorMessage;
    public String message;
    public HotWordDataMoudle data;
}
