/*
 * Holds the label list that BaseSignModel.Data points to; the list is null until it is assigned.
 */
package cnki.net.psmc.moudle.label;

import java.util.ArrayList;

public class SignDataModel {

    public ArrayList<AllSignsModel> Lables;
}
