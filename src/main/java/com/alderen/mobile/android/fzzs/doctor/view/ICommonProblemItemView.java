/*
 * Contract for a common-problem list view. It lets the caller refresh, remove, move to top or swap
 * single entries, show or hide a progress indicator, and look up the entries directly above and
 * below a given one.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;

public interface ICommonProblemItemView {

    void refreshItem(CommonProblemEntity item);

    void removeItem(CommonProblemEntity item);

    void moveToTop(CommonProblemEntity item);

    void moveItem(CommonProblemEntity itemA, CommonProblemEntity itemB);

    void showProgress();

    void dismissProgress();

    CommonProblemEntity getAboveItem(CommonProblemEntity item);

    CommonProblemEntity getBelowItem(CommonProblemEntity item);

}
