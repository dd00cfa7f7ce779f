/*
 * Common-problem screen contract: start or stop refresh animation, update items, load items.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

public interface ICommonProblemView {
    void startRefreshAnim();

    void stopRefreshUI();

    void updateItems();

    void loadItems();

}
