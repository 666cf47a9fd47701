/*
 * Dismisses a dialog or popup only when it exists and is showing, so calling either helper twice,
 * before creation or after closing does nothing instead of failing.
 */
package com.privalia.gallery.utils;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Closes dialogs and popups that may already be closed.
 */
public class DialogDismiss {

    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
