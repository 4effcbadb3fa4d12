/*
 * Gives every extending model java.io.Serializable and adds no fields.
 */
package cnki.net.psmc.moudle;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
