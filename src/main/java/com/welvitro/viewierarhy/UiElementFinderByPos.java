/*
 * Hit-tests a screen point against a UIElement tree using each node's cached screen rectangle,
 * counting right and bottom edges as inside and treating a node's padding as part of that node,
 * not of its children.
 */
package com.welvitro.viewierarhy;

import android.graphics.Rect;
import android.view.View;

public class UiElementFinderByPos {

	/**
	 * Descends into the first child, in list order, whose rectangle holds the point, and returns
	 * the deepest such node; a point in the parent's padding or over no child gives the parent,
	 * and a point outside it gives null. Example: a rect of 0,0,100,50 becomes right 101, bottom
	 * 51, so the point 100,50 is inside.
	 */
	public static UIElement findUIElementByPos(UIElement parent,int x,int y)
	{
		UIElement result=null;
		Rect parentScreenRect=parent.getScreenRect();
		parentScreenRect.sort();
		parentScreenRect.bottom++;//cause contains don't check bottom and right border
		parentScreenRect.right++;
		if(parentScreenRect.contains(x, y))
		{
			result=parent;
			Rect paddingRect=parentScreenRect;
			paddingRect.top+=parent.getView().getPaddingTop();
			paddingRect.bottom-=parent.getView().getPaddingBottom();
			paddingRect.left+=parent.getView().getPaddingLeft();
			paddingRect.right-=parent.getView().getPaddingRight();
			paddingRect.sort();
			if(!paddingRect.contains(x, y) || parent.getChildren()==null)
				return result;
			int childrenCount=parent.getChildren().size();
			for(int i=0;i<childrenCount;i++)
			{
				Rect childRect=parent.getChildren().get(i).getScreenRect();
				childRect.sort();
				childRect.bottom++;//cause contains don't check bottom and right border
				childRect.right++;
				if(childRect.contains(x, y))
				{
					result=findUIElementByPos(parent.getChildren().get(i), x, y);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Unlike the finder, tries every child in turn and returns true once any node on a path to the
	 * point has a view equal to interestView; a null interestView gives false.
	 */
	public static boolean checkIfElementUnderPos(UIElement parent,View interestView,int x,int y)
	{
		if(interestView==null)
			return false;
		Rect parentScreenRect=parent.getScreenRect();
		parentScreenRect.sort();
		parentScreenRect.bottom++;//cause contains don't check bottom and right border
		parentScreenRect.right++;
		if(parentScreenRect.contains(x, y))
		{
			View parentView=parent.getView();
			if(interestView.equals(parentView))
				return true;
			Rect paddingRect=parentScreenRect;
			paddingRect.top+=parentView.getPaddingTop();
			paddingRect.bottom-=parentView.getPaddingBottom();
			paddingRect.left+=parentView.getPaddingLeft();
			paddingRect.right-=parentView.getPaddingRight();
			
			if(!paddingRect.contains(x, y) || parent.getChildren()==null)
				return false;
			int childrenCount=parent.getChildren().size();
			for(int i=0;i<childrenCount;i++)
			{
				if(checkIfElementUnderPos(parent.getChildren().get(i),interestView,x,y))
					return true;
			}
		}
		
		return false;
	}
	
}
