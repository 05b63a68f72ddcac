/*
 * A DrawerLayout subclass that, while the left drawer is open, logs when a touch lands
 * horizontally beyond that drawer's width; in every case the interception decision is left to
 * DrawerLayout.
 */
package com.calvovio.evertrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.calvovio.evertrack.logging.Logger;

public class CustomDrawerLayout extends DrawerLayout {

    /**
     * Two-argument constructor, the form Android uses when inflating the view from an XML layout.
     */
    public CustomDrawerLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.debug("CustomDrawerLayout - onInterceptTouchEvent, isDrawerOpen: "+isDrawerOpen(Gravity.LEFT));
        if (isDrawerOpen(Gravity.LEFT)) {

            // Touch X is in pixels relative to this layout's left edge, truncated to an int.
            final int x = (int) event.getX();

            final int[] location = new int[2];

            /// Find the drawer child whose absolute horizontal gravity matches the left edge.
            final int drawerGravity = Gravity.getAbsoluteGravity(Gravity.LEFT, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int childCount = getChildCount();
            View view = null;
            // The first child whose resolved horizontal gravity is left wins. In a right-to-left
            // layout, a child with START gravity resolves to RIGHT and is skipped.
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
                if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == drawerGravity) {
                    view = child;
                    break;
                }
            }

            view.getLocationOnScreen(location);

            final int width = view.getWidth();
            view.getHeight();

            // Example: with a 600 px drawer, x = 700 is logged as outside, but x = 600 is not,
            // since the comparison is strict.
            if (x > width) {
                Logger.debug("CustomDrawerLayout - onInterceptTouchEvent, OutSideClicked");

                return super.onInterceptTouchEvent(event);
            }
            return super.onInterceptTouchEvent(event);
        } else {
            // With the drawer closed, no child lookup is done.
            return super.onInterceptTouchEvent(event);
        }
    }

}
