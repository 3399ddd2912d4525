/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout 1.2.0), which no registry here serves:
 * only the members the app calls, under their real names. A row holding a surface view (the last child)
 * over a bottom view added with addDrag. Dragging the row sideways by more than a third of its width
 * opens it (the bottom view shows instead of the surface); close() brings the surface back. Listeners
 * hear onStartOpen/onOpen and onStartClose/onClose as in the library.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private View bottom;
    private boolean open;
    private float downX;

    public SwipeLayout(Context context) { super(context); }

    public SwipeLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setShowMode(ShowMode mode) { }

    public void addDrag(DragEdge edge, View child) {
        bottom = child;
        if (!open && child != null) child.setVisibility(INVISIBLE);
    }

    public void addSwipeListener(SwipeListener l) { listeners.add(l); }

    private View surface() { return getChildAt(getChildCount() - 1); }

    public void open() {
        if (open) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        open = true;
        if (bottom != null) bottom.setVisibility(VISIBLE);
        surface().setVisibility(INVISIBLE);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close() {
        if (!open) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        open = false;
        surface().setVisibility(VISIBLE);
        if (bottom != null) bottom.setVisibility(INVISIBLE);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > getWidth() / 3f) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, ev.getX() - downX, 0);
            open();
        }
        return true;
    }
}
