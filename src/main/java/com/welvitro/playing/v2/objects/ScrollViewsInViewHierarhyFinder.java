/*
 * Walks from a UI element up to the root and collects, nearest first, each ancestor whose screen
 * rect is shorter or narrower than its direct child's, as candidate scroll containers.
 */
package com.welvitro.playing.v2.objects;

import android.graphics.Rect;

import com.welvitro.viewierarhy.UIElement;

import java.util.ArrayList;

public class ScrollViewsInViewHierarhyFinder
{
	static public ArrayList<UIElement> findScrollViewsInHierarhy(UIElement targetUI)
	{
		UIElement child = targetUI;
		UIElement parent = targetUI.getParent();
		
		ArrayList<UIElement> potentiallyScrollViews = new ArrayList<UIElement>();
		
		while(parent != null)
		{
			Rect viewRect = child.getScreenRect();
			Rect parentRect = parent.getScreenRect();
			
			// Compares each parent with its own child, not with the start element; for example, a
			// 300-high parent around a 900-high child is kept.
			if(parentRect.height() < viewRect.height() || parentRect.width() < viewRect.width())
			{
				potentiallyScrollViews.add(parent);
			}
			
			child = parent;
			parent = parent.getParent();
		};
		
		return potentiallyScrollViews;
	}
}
