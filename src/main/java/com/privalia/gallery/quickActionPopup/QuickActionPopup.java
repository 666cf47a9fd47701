/*
 * Builds a PopupWindow whose content is a LinearLayout holding one TextView per added item.
 * addActionItem must be called before show, because show measures the container's current children
 * to place the window. Each row's click handler captures its index and action id when the row is
 * added, calls the click listener and then dismisses the window. That dismissal reaches the
 * dismiss listener through the PopupWindow's own callback.
 */
package com.privalia.gallery.quickActionPopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privalia.gallery.utils.AppUtils;

import java.util.ArrayList;

/**
 * A small popup menu at an anchor view. Its items are listed in a LinearLayout of the given
 * orientation (LinearLayout.HORIZONTAL 0 or VERTICAL 1); a tap reports the item to the listener
 * and closes the popup. Listeners are read when the tap or the dismiss happens, so they may be
 * set after show.
 */
public class QuickActionPopup {

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout container;
    /**
     * Used here so that each new item's index equals the list size before it is added.
     */
    private ArrayList<QuickActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener onActionItemClickListener;
    private OnDismissListener onDismissListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public QuickActionPopup(Context context, int orientation) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(orientation);

        // WRAP_CONTENT lets the window size itself to its rows.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable window takes key events, so the back key closes it; touches outside close it
        // as well.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The elevation is in pixels, converted from 8dp.
        popupWindow.setElevation(AppUtils.DPtoPX(context, 8));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(QuickActionItem actionItem) {
        // pos is the 0-based order of adding, whatever the actionId: the third item added reports
        // pos 2.
        final int pos = actionItems.size();
        final int actionId = actionItem.getActionId();
        actionItems.add(actionItem);

        // This gives 16dp of padding on the sides and 8dp above and below, which is 32 and 16
        // pixels at a density of 2.
        int padding = (int) AppUtils.DPtoPX(context, 16);
        TextView textView = new TextView(context);
        textView.setText(actionItem.getTitle());
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        // A minimum width of 120dp stops short titles from producing a very narrow popup.
        textView.setMinWidth((int) AppUtils.DPtoPX(context, 120));
        if (actionItem.getIcon() != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(actionItem.getIcon(), null, null, null);
            textView.setCompoundDrawablePadding(padding / 2);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs before dismiss, so it is always called ahead of the
                // dismiss listener.
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onItemClick(QuickActionPopup.this, pos, actionId);
                }
                popupWindow.dismiss();
            }
        });
        container.addView(textView);
    }

    /**
     * Shows the popup at the anchor, below it when it fits, otherwise above.
     */
    public void show(View anchor) {
        // The coordinates are screen positions, taken as offsets from the top-left corner because
        // of the TOP | START gravity.
        int[] location = AppUtils.getViewCoordinates(anchor, container);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        onActionItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
