package cnki.net.psmc.util;

import cnki.net.psmc.moudle.study.StudyDetailItemModel;

/**
 * One date group: the date string and, in arrival order,
 * the recent study items of that day (StudyNearlyFragment).
 */
public class NearlyTimeItem extends TimeItem<StudyDetailItemModel> {
}
