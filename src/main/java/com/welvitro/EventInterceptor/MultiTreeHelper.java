package com.welvitro.EventInterceptor;

import android.graphics.Rect;
import android.view.View;

import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;
import com.welvitro.viewierarhy.UIElementFinder;

/**
 * Every search runs from the last tree to the first, so later trees take precedence.
 */
public class MultiTreeHelper {

	/**
	 * Null trees are skipped. Returns null when no tree holds v.
	 */
	public static UIElement findViewInTrees(View v, ElementsTree[] trees) {
		UIElement res = null;
		for (int i = trees.length - 1; i >= 0; i--) {
			if (trees[i] != null) {
				res = trees[i].findElementByView(v);
				if (res != null)
					break;
			}
		}
		return res;

	}

	/**
	 * Unlike findViewInTrees, this method requires every entry to be non-null.
	 */
	public static UIElement findViewUnderPos(ElementsTree[] trees, int scrX, int scrY) {
		UIElement res = null;
		for (int i = trees.length - 1; i >= 0; i--) {
			res = trees[i].findElementByScrPos(scrX, scrY);
			if (res != null)
				break;

		}
		return res;
	}

	public static boolean checkIfViewUnderPos(ElementsTree[] trees, View interestView, int scrX, int scrY) {

		for (int i = trees.length - 1; i >= 0; i--) {
			if (trees[i].checkIfViewUnderPos(interestView, scrX, scrY))
				return true;

		}
		return false;
	}
	
	/**
	 * A match must contain the point, have a visible global rect and be VISIBLE itself. The first
	 * match in the highest-index tree is returned.
	 */
	public static UIElement findVisibleViewUnderPos(ElementsTree[] views, final int xx, final int yy){
		UIElement res = null;
		for (int i = views.length - 1; i >= 0; i--) {
			UIElementFinder.UIElementChecker checker = new UIElementFinder.UIElementChecker() {

				@Override
				public boolean checkElem(UIElement elem) {
					boolean res = false;
					Rect tmp = new Rect();
					if (elem == null || elem.getView() == null)
						return false;
					boolean isVisible = elem.getView().getGlobalVisibleRect(tmp);
					if (elem.getScreenRect().contains(xx, yy)  
							&& isVisible && 
							elem.getView().getVisibility() == View.VISIBLE){
						res = true;
					}
					return res;
				}

			};
			res = UIElementFinder.findUIElement(views[i].getRoot(), checker);
			if(res != null)
				break;
		}
		return res;
	}
	

}
