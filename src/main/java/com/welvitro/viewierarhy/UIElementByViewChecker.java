/*
 * Matches a node only when its view is the very same object passed to the constructor.
 */
package com.welvitro.viewierarhy;

import android.view.View;

class UIElementByViewChecker implements UIElementFinder.UIElementChecker{
	
	protected View mView;
	
	public UIElementByViewChecker(View view)
	{
		mView=view;
	}

	@Override
	public boolean checkElem(UIElement node) {
		return (node.getView()==mView);
	}
	
}
