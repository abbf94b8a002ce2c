/*
 * Detects the on-screen keyboard opening and closing by comparing the window's visible frame with
 * the root view height after every layout pass, and tells the listener only when the state flips.
 * setKeyboardVisibilityListener reads the first child of the activity's content view, so the
 * activity's layout must already be set. Each call adds another layout listener with its own
 * state.
 */
package com.lorlanix.kosokuryokin;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibility {

    private Activity activity;



    public KeyboardVisibility(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            // The threshold is 100 dp, or 148 dp on Lollipop and later.
            private final int defaultKeyboardHeightDP = 100;
            private final int estimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        estimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // At density 3.0 on Lollipop the threshold is 444 px, so a 1920 px root with a
                // 1000 px visible frame differs by 920 and the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so nothing is reported until the keyboard first
                // appears.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    public static interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
