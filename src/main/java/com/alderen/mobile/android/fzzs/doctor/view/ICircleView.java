/*
 * Circle screen contract: refresh animation control, create-refresh flag, reloading items.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

public interface ICircleView {

    void startRefreshAnim();

    void stopRefreshUI();

    void setCreateRefresh(boolean state);

    void updateItems();

    void loadItems();

}
