/*
 * Finds the first element, searching depth-first from the root, whose view is the given object.
 */
package com.welvitro.viewierarhy;

import android.view.View;

public class UIElementByViewFinder {

	public UIElement findUiElement(View findedView,ElementsTree uiTree)
	{
		return UIElementFinder.flatFindUIElement(uiTree.getRoot(), new UIElementByViewChecker(findedView));
	}
	
}
