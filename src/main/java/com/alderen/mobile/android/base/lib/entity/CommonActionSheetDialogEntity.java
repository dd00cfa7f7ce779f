/*
 * Wraps a text so that list widgets showing items through toString display exactly that text.
 */
package com.alderen.mobile.android.base.lib.entity;

/**
 * One line of an action sheet; toString gives the text shown.
 */
public class CommonActionSheetDialogEntity {
    private final String text;

    public CommonActionSheetDialogEntity(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
