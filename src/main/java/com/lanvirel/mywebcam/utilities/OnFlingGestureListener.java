/*
 * Turns a touch down/up pair into one of four swipe callbacks. ACTION_DOWN records the start
 * point, and ACTION_UP compares it with the end point against Constants.MIN_DISTANCE. Subclasses
 * supply the four abstract callbacks.
 */
package com.lanvirel.mywebcam.utilities;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnFlingGestureListener implements View.OnTouchListener {

    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
    	boolean handled = false;
    	
    	// Only ACTION_DOWN and ACTION_UP are handled. Other actions, such as moves, leave handled
    	// false.
    	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on DOWN claims the gesture, so the later UP event reaches this
                // listener.
                handled = true;
                break;
                
            case MotionEvent.ACTION_UP:
                mUpX = event.getX();
                mUpY = event.getY();
                // Deltas are start minus end, so a negative value means movement right or down.
                // For example, down at x=50 and up at x=200 gives -150; its magnitude is over 100,
                // so onLeftToRight fires.
                float deltaX = mDownX - mUpX;
                float deltaY = mDownY - mUpY;

                // horizontal swipe detection, takes priority over vertical
                if (Math.abs(deltaX) > Constants.MIN_DISTANCE) {
                	
                    // left or right
                    if (deltaX < 0) { 
                    	// Horizontal is tested first, so a diagonal with both deltas over 100
                    	// fires only a horizontal callback.
                    	onLeftToRight(); 
                    	return true;
                    }
                    
                    if (deltaX > 0) { 
                    	onRightToLeft(); 
                    	return true;
                    }
                }

                // vertical swipe detection
                if (Math.abs(deltaY) > Constants.MIN_DISTANCE) {
                	
                    // top or down
                    if (deltaY < 0) { 
                    	onTopToBottom();
                    	return true;
                    }
                    // Down at y=400 and up at y=250 gives 150, so onBottomToTop fires.
                    if (deltaY > 0) { 
                    	onBottomToTop();
                    	return true;
                    }
                }

                // UP is consumed even when neither delta exceeds 100, as with a tap.
                return true;
        }

        return handled;
    }

    public abstract void onRightToLeft();

    public abstract void onLeftToRight();

    public abstract void onBottomToTop();

    public abstract void onTopToBottom();

}
