/*
 * Scrolls the ancestors of a cached view so that the view comes onto the screen, then answers
 * whether any part of it is visible. runTaskActions posts MakeVisibleRunnable to the view's own
 * queue, so the scrolling and measuring run on the UI thread while the base run() waits for the
 * finished event. The runnable takes candidate containers from ScrollViewsInViewHierarhyFinder,
 * nearest first. It scrolls each one by the gap between the target's center and the container's
 * padded content center, where the view allows scrolling in that direction.
 */
package com.welvitro.playing.v2.objects;

import android.graphics.Rect;
import android.view.View;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;

import java.util.ArrayList;

public class makeVisibleTask extends PlayTask
{
	public makeVisibleTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
	}

	private final class MakeVisibleRunnable implements Runnable
	{
		private final View targetView;

		private MakeVisibleRunnable(View targetView)
		{
			this.targetView = targetView;
		}

		public void run()
		{
			// INVISIBLE or GONE views answer false and are not scrolled.
			if(targetView.getVisibility() != View.VISIBLE)
			{
				mResultsSerialyzer.pushSuccessResult(false,boolean.class.getName());
				mTaskFinishedEvent.set();
				return;
			}
			
			ElementsTree[] trees =  UIWatcher.RebuildUiTree();
			
			UIElement targetUI = MultiTreeHelper.findViewInTrees(targetView, trees);
			
			if(targetUI == null)
			{
				setNotFoundObjectResult();
				mTaskFinishedEvent.set();
				return;
			}
			
			// Positions are refreshed before each screen-rect read, because earlier scrolling
			// moves the target.
			targetUI.updatePosition();
			Rect targetRect = targetUI.getScreenRect();
			
			Rect childAreaRect = null;
			
			UIElement parent = targetUI.getParent();
			
			UIElement rootElem = null;
			
			if(parent == null)
			{
				rootElem = targetUI;
			}
			else
			{
				while(parent != null)
				{
					rootElem = parent;
					parent = parent.getParent();
				}
			}
			
			rootElem.updatePosition();
			rootElem.getScreenRect();
			
			ArrayList<UIElement> potentiallyScrollViews = ScrollViewsInViewHierarhyFinder.findScrollViewsInHierarhy(targetUI);
			

			int scrollCount = potentiallyScrollViews.size();
			
			// Scroll each candidate container so the target moves toward the center of its content area
			for (int i = 0; i < scrollCount; i++)
			{
				UIElement CurrScroll = potentiallyScrollViews.get(i);
			
				CurrScroll.updatePosition();
				
				childAreaRect = new Rect();
				
				getChildAreaRect(CurrScroll, childAreaRect);
				
				// For example, a target center y of 1500 against a content center y of 800 gives
				// 700; scrolling by +700 moves the target up to the center.
				int needScrollX = calcNeedScrollX(targetRect,childAreaRect);
				int needScrollY = calcNeedScrollY(targetRect,childAreaRect);
				
				int finalScrollX = 0;
				int finalScrollY = 0;
				
				// Only the sign of the amount is checked, so the full gap is applied even if the
				// view can scroll just part of it.
				if(CurrScroll.getView().canScrollHorizontally(needScrollX))
				{
					finalScrollX = needScrollX;
				}
				
				if(CurrScroll.getView().canScrollVertically(needScrollY))
				{
					finalScrollY = needScrollY;
				}
				
				if(finalScrollX != 0 || finalScrollY != 0)
				{
					CurrScroll.getView().scrollBy(finalScrollX, finalScrollY);
					
					targetUI.updatePosition();
					
					targetRect = targetUI.getScreenRect();
				}
			}
			
			targetUI.updatePosition();
			targetRect = targetUI.getScreenRect();
			
			Rect necessaryPart = new Rect();
			
			// Gives the part of the view that is visible, in the view's own coordinates; an empty
			// width or height means nothing shows.
			targetView.getLocalVisibleRect(necessaryPart);
			
			int visWidth  = necessaryPart.width();
			int visHeigth = necessaryPart.height();
			
			if(	visWidth <= 0 ||
				visHeigth <= 0)
			{
				mResultsSerialyzer.pushSuccessResult(false,boolean.class.getName());
			}
			else
			{
				
				mResultsSerialyzer.pushSuccessResult(true,boolean.class.getName());
			}
			
			mTaskFinishedEvent.set();
			
		}
		
		protected int calcNeedScrollY(Rect targetRect, Rect windowRect)
		{
			return targetRect.centerY() - windowRect.centerY();
		}

		protected int calcNeedScrollX(Rect targetRect, Rect windowRect)
		{		
			return targetRect.centerX() - windowRect.centerX();
		}

		/**
		 * Shrinks the container's screen rect by its padding; for example, a rect 0..1000 high
		 * with 20 top and 30 bottom padding becomes 20..970.
		 */
		protected void getChildAreaRect(UIElement parentView, Rect childAreaRect)
		{
			Rect parentRect = parentView.getScreenRect();
			
			View v = parentView.getView();
			
			childAreaRect.set(parentRect);
			
			childAreaRect.bottom -= v.getPaddingBottom();
			childAreaRect.top += v.getPaddingTop();
			childAreaRect.left += v.getPaddingLeft();
			childAreaRect.right -= v.getPaddingRight();
			
		}
	}

	@Override
	protected void runTaskActions()
	{
		// A missing object answers not found at once; otherwise the answer comes from the posted
		// runnable.
		Object target = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
		if(target == null)
		{
			setNotFoundObjectResult();
			mTaskFinishedEvent.set();
			return;
		}
		
		View targetView = (View)target;
		
		if(targetView == null)
		{
			return; 
		}
		
		// Posting to the view itself puts the work on the thread that owns it.
		targetView.post(new MakeVisibleRunnable(targetView));
	}
}
