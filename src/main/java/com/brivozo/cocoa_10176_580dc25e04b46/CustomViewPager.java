package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//페이저리스트를 커스터마이징 함
//스와이프가능여부, 기타 부가기능
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context c, AttributeSet a) {
        super(c, a);
    }

    /**
     * This is the X position of the last ACTION_DOWN, which MOVE events are measured against.
     */
    private float preX;
    //clickListener만 수행하는 offset범위
    private static final int OFF_SET = 10;

    private Boolean isSwipe = true;

    /**
     * When swiping is disabled, touches are not consumed. Exceptions from the ViewPager are
     * swallowed and reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (isSwipe) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index bits, so multi-touch DOWN and MOVE codes still
        // match the cases below.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (isSwipe) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The pager also sees the down, so that it can take over a later move.
                    preX = ev.getX();
                    return super.onInterceptTouchEvent(ev);

                case MotionEvent.ACTION_MOVE:
                    // A horizontal drift of less than 10px either way is not intercepted, so the
                    // child still gets the tap. For example, with preX=100, a move to x=108 passes
                    // through to the child, while x=115 can start a swipe.
                    if (ev.getX() - OFF_SET <= preX && preX < ev
                            .getX() + OFF_SET) {
                        return false;
                    }
                    return super.onInterceptTouchEvent(ev);
            }
        }
        // With swiping off, and for every other action, the pager does not intercept.
        return false;
    }


    //viewPager의 이동을 역 || 정으로 이동가능하게 한다.
    public void setEnable(Boolean enable) {
        isSwipe = enable;
    }
}
