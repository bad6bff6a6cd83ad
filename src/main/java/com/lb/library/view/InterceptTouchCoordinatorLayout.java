package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout whose behaviors (such as a bottom sheet's drag) can be switched off. While
 * setInterceptTouchEvent(true) is in force, touches and nested scrolls go to the children only
 * and never reach the behaviors.
 */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {
    private boolean interceptTouchEvent;

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        if (interceptTouchEvent) {
            return false;
        }
        return super.onStartNestedScroll(child, target, axes, type);
    }
}
