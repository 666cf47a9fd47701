/*
 * Turns single taps on RecyclerView items into an onItemClick callback carrying the tapped child
 * view and its adapter position. Touch events are only observed and never consumed, so scrolling
 * and the children's own click handling keep working.
 */
package com.privalia.gallery.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {

        mListener = listener;
        gestureDetector = new GestureDetector(context, new SingleTapListener());

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The null check on childView comes first, so events over empty space never reach the
        // gesture detector.
        if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
            // The adapter position can be RecyclerView.NO_POSITION (-1) for a view that is being
            // removed.
            mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Returning true on tap-up is what makes the detector report a tap to
            // onInterceptTouchEvent.
            return true;
        }
    }
}
