/*
 * Wraps the children of a popup's container in a TouchInterceptorView tagged with a fixed id.
 * patchView finds the container through findparentToPatch, skips it if already tagged, and
 * patchViewGroup then moves the children under the new view.
 */
package com.welvitro.EventInterceptor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ViewPatcher {

    /**
     * Id given to every inserted interceptor; any other view with this id would also be treated as
     * already patched.
     */
    static final int INTERCEPTOR_ID = 2013;

    static void patchView(ViewGroup viewGroup) {
        ViewGroup vg = findparentToPatch(viewGroup);

        // Skipped when no container is found or it already carries INTERCEPTOR_ID.
        if (vg != null && !isInterceptorView(vg)) {
            patchViewGroup(vg);
        }

    }


    public static boolean isInterceptorView(View view) {
        return view.getId() == INTERCEPTOR_ID;
    }


    // walks down first children until a known menu/dialog child class is found; null when a
    // first child that is no ViewGroup ends the walk first
    protected static ViewGroup findparentToPatch(ViewGroup viewGroup) {
        boolean parentOfNeededViews = false;
        ViewGroup vg = null;
        while (parentOfNeededViews == false && viewGroup != null) {
            // Every child is checked even after a match, and later matches overwrite vg. For
            // example, a ViewStub after an IconMenuView makes the content container the result.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                String childClassName = child.getClass().getSimpleName();
                if (childClassName.equalsIgnoreCase("IconMenuView")) {
                    parentOfNeededViews = true;
                    vg = viewGroup;
                    Log.d("PARENT", "BY_ICON_MENU_VIEW");
                }
                if (childClassName.equalsIgnoreCase("WeightedLinearLayout")) {
                    parentOfNeededViews = true;
                    vg = viewGroup;
                    Log.d("PARENT", "BY_ICON_MENU_VIEW");
                }

                if (childClassName.equalsIgnoreCase("ExpandedMenuView")) {
                    parentOfNeededViews = true;
                    vg = viewGroup;
                    Log.d("PARENT", "BY_EXPANDED_VIEW");
                }
                if (childClassName.equalsIgnoreCase("ViewStub")) {
                    parentOfNeededViews = true;
                    // Picks the android.R.id.content descendant rather than this group. If there
                    // is none, vg is null, and since the loop still ends, null is returned.
                    vg = (ViewGroup) viewGroup.findViewById(android.R.id.content);
                    Log.d("PARENT", "BY_CONTENT_ID");
                }
            }
            if (parentOfNeededViews == false)
                viewGroup = viewGroup.getChildAt(0) instanceof ViewGroup ? (ViewGroup) viewGroup.getChildAt(0) : null;
        }

        return vg;
    }

    // moves all children of vg into a new TouchInterceptorView
    protected static void patchViewGroup(ViewGroup vg) {
        // Children are captured before removeAllViews empties the group.
        View[] children = new View[vg.getChildCount()];
        int i;

        for (i = 0; i < children.length; i++)
            children[i] = vg.getChildAt(i);

        vg.removeAllViews();

        TouchInterceptorView tiv = new TouchInterceptorView(vg.getContext());
        tiv.setId(INTERCEPTOR_ID);
        // The interceptor fills its parent, so it covers the whole area the old children occupied.
        tiv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vg.addView(tiv);

        // Children are re-added in their original order, keeping their drawing and touch order.
        for (i = 0; i < children.length; i++)
            tiv.addView(children[i]);

    }
}
