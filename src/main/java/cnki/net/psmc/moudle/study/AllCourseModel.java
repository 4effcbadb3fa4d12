/*
 * Reply envelope with a list of CourseItemModel entries plus error code and message.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class AllCourseModel extends BaseModel {
    public ArrayList<CourseItemModel> data;
	public int errorCode;
	public String errorMessage;
}
