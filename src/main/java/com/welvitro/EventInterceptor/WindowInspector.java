/*
 * Instance-based tracker of one activity tree and one popup tree. onCurrentActivityChange must run
 * first, because onPopupShown compares against the activity tree's root. onPopupShown builds and
 * activates the topmost window's tree and patches that window through ViewPatcher; onPopupClosed
 * switches back to the activity tree and clears the popup tree.
 */
package com.welvitro.EventInterceptor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElementEnumerator;

public class WindowInspector {

    /**
     * Starts as a separate empty tree until onCurrentActivityChange points it at the activity
     * tree.
     */
    private ElementsTree mActiveUITree = new ElementsTree();
    private ElementsTree mActivityUITree = new ElementsTree();

    private ElementsTree mPopupElementTree = new ElementsTree();

    public ElementsTree getActivElementsTree() {
        return mActiveUITree;
    }

    public void onPopupShown() {
        View[] appViews = AndroidHook.getWindowsViews();
        if (appViews != null) {
            //if we show some alert dialog or popupMenu or DatePickerDialog - last view in list is not our activityView
            if (appViews[appViews.length - 1] != mActivityUITree.getRoot().getView()) {
                ViewGroup rootViewGroup = (ViewGroup) appViews[appViews.length - 1];
                // Index 1 marks the popup as the window above the activity.
                mPopupElementTree.BuildTreeOf(rootViewGroup, 1, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
                setActiveElementTree(mPopupElementTree);
                // Patching comes after the tree build, so the tree reflects the hierarchy before
                // the interceptor is inserted.
                ViewPatcher.patchView(rootViewGroup);

            }
        }
    }

    private void setActiveElementTree(ElementsTree elementTree) {
        this.mActiveUITree = elementTree;
    }

    public void onPopupClosed() {
        setActiveElementTree(mActivityUITree);
        // Cleared so the reused popup tree holds nothing stale until the next popup is built.
        mPopupElementTree.clearTree();
    }

    public void onCurrentActivityChange(Activity currentActivity) {
        mActivityUITree.BuildTreeOf(currentActivity, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
        mActiveUITree = mActivityUITree;
    }
}
