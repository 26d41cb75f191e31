/*
 * Holds one window's UIElement tree and the list of its text-editor elements, and answers lookups
 * on them: focused editor, element under a screen point, element by anchor path or by view. Either
 * BuildTreeOf overload replaces the root, collapses a single-child root, then collects the editors
 * from the new root, so lookups always see the latest build.
 */
package com.welvitro.viewierarhy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class ElementsTree {
	public enum WindowType{APP_WINDOW,SUB_WINDOW,APP_ATTACHED_DIALOG};
	public WindowType windowType;
	
	UIElement mRootElement=null;
	ArrayList<UIElement> mTextEditors=null;

	public UIElement getRoot()
	{
		return mRootElement;
	}
	
	/**
	 * Builds from the activity's decor view at window z-order 0; windowType keeps whatever value
	 * it had.
	 */
	public void BuildTreeOf(Activity activity,UIElementEnumerator.EnumerateMode enumMode)
	{
		mRootElement=UIElementEnumerator.enumerateUI(activity, enumMode);
		fixRootElement();
		mTextEditors=UIElementEnumerator.EnumerateTextEditors(mRootElement);
	}
	
	//if root has one child - use him like root node.
	protected void fixRootElement()
	{
		// Only one level is collapsed; nulling the parent makes the path methods stop at the new
		// root. IDs were already assigned by the enumerator over the uncollapsed tree.
		if(mRootElement.getChildren().size()==1)
		{
			mRootElement=mRootElement.mChildren.get(0);
			mRootElement.mParent=null;
		}
	}
	
	public void BuildTreeOf(ViewGroup rootViewGroup,int zOrder,UIElementEnumerator.EnumerateMode enumMode)
	{
		
		ViewGroup.LayoutParams lp=rootViewGroup.getLayoutParams();
		// windowType changes only when the layout params are WindowManager params; a window type
		// outside the three listed cases counts as APP_WINDOW.
		if (lp instanceof WindowManager.LayoutParams)
		{
			WindowManager.LayoutParams wlp=(WindowManager.LayoutParams) lp;
			int winType=wlp.type;
			if (winType>=WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW &&
					winType<=WindowManager.LayoutParams.LAST_APPLICATION_WINDOW)
			{
				windowType=WindowType.APP_WINDOW;
			}
			else if (winType==WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
			{
				windowType=WindowType.SUB_WINDOW;
			}
			else if (winType==WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
			{
				windowType=WindowType.APP_ATTACHED_DIALOG;
			}
			else
				windowType=WindowType.APP_WINDOW;
		}
		
		mRootElement=UIElementEnumerator.enumerateUI(rootViewGroup,zOrder,enumMode);
		fixRootElement();
		mTextEditors=UIElementEnumerator.EnumerateTextEditors(mRootElement);
	}
	
	/**
	 * Returns the first editor, in list order, whose view has focus, or null if none has.
	 */
	public UIElement getFocusedTextEditor()
	{
		UIElement result=null;
		int textEditorsCount=mTextEditors.size();

		for(int i=0;i<textEditorsCount;i++)
		{
			UIElement currEditor=mTextEditors.get(i);
			if (currEditor.getView().isFocused())
			{
				result=currEditor;
				break;
			}
		}
		
		return result;
	}

	//if more than one UIElement on this coordinate - returns most childs view.
	public UIElement findElementByScrPos(int x,int y)
	{
		return UiElementFinderByPos.findUIElementByPos(mRootElement, x, y);
	}
	
	public boolean checkIfViewUnderPos(View interestView,int x,int y)
	{
		return UiElementFinderByPos.checkIfElementUnderPos(mRootElement, interestView, x, y);
	}

	
	public ArrayList<UIElement> getTextEditors()
	{
		return mTextEditors;
	}
	
	public UIElement findElementByAnchor(String id)
	{
		return UIElementByIDFinder.findByIDInTree(this, id);
	}
	
	public UIElement findElementByView(final View view)
	{
		return UIElementFinder.flatFindUIElement(mRootElement, new UIElementFinder.UIElementChecker(){	@Override
			public boolean checkElem(UIElement node) {
				// Matches by equals, whereas UIElementByViewChecker matches by identity.
				return view.equals(node.getView());
			
		}});
	}
	
	public void clearTree()
	{
		mRootElement=null;
	}


}
