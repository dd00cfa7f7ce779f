/*
 * Callbacks for a circle list view: redraw one entity, drop it, or redraw everything.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;

public interface ICircleItemView {

    void refreshItem(CircleEntity item);

    void removeItem(CircleEntity item);

    void refreshAll();

}
