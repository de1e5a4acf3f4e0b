/*
 * Turns single taps on RecyclerView rows into callbacks carrying the tapped row's view and adapter
 * position. onInterceptTouchEvent looks up the row under each event and, only when there is one,
 * passes the event to a GestureDetector that reports a completed single tap.
 */
package com.welralor.gmapp.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the listener with the row's view and adapter position when a row is tapped. The touch is
 * never consumed, so the rows still get it.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only onSingleTapUp returns true, so the detector reports true for the up event that ends
        // a tap and false for other events.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The position comes from getChildAdapterPosition and can be RecyclerView.NO_POSITION (-1)
        // for a row whose adapter position is not known; the listener receives it unchanged.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false leaves the event with the RecyclerView and its rows, so scrolling and
        // the rows' own click handlers keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
