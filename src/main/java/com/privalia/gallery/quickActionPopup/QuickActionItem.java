/*
 * Immutable description of one popup entry. QuickActionPopup turns it into a text row, passes
 * actionId back to the click listener unchanged and draws the icon, when it is not null, at the
 * row's start.
 */
package com.privalia.gallery.quickActionPopup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: the id reported on a tap, its title and an optional icon.
 */
public class QuickActionItem {

    private int actionId;
    private String title;
    private Drawable icon;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
