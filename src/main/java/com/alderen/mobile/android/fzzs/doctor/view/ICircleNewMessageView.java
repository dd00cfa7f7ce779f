/*
 * Asks a view showing new circle messages to refresh its items.
 */
package com.alderen.mobile.android.fzzs.doctor.view;

public interface ICircleNewMessageView {
    void updateItems();
}
