/*
 * Computes a view's on-screen bounds from its screen position and measured size.
 */
package com.welvitro.viewierarhy;

import android.graphics.Rect;
import android.view.View;

public class ViewRectGetter {

    public static Rect getViewRect( View targetView)
    {
        Rect rect= new Rect();
        getViewRect(targetView,rect);
        return rect;
    }
    public static void getViewRect( View targetView, Rect outRect)
    {
        if( outRect != null)
        {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            int objectWidth = targetView.getMeasuredWidth();
            int objectHeight = targetView.getMeasuredHeight();

            // A view at (10, 20) measuring 100 by 50 gives the rect (10, 20, 110, 70).
            outRect.set(location[0], location[1], location[0]+objectWidth  , location[1]+objectHeight);
        }
    }
}
