/*
 * Wraps one view as a node of the UI tree: parent, children, a Properties bag whose longID and
 * shortID keys name the node, a lazily cached screen rectangle and a window z-order inherited from
 * the parent. The path methods climb parent links and join short IDs, and the cache methods look
 * the view up in the default object cache.
 */
package com.welvitro.viewierarhy;

import android.graphics.Rect;
import android.view.View;

import com.welvitro.EventInterceptor.ViewPatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.objectscache.ObjectCacheStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class UIElement{
	
	public static final String LONG_ID_PROPKEY="longID";
	public static final String SHORT_ID_PROPKEY="shortID";

	public String getLongID()
	{
		return mCurrentProperties.getProperty(LONG_ID_PROPKEY);
	}
	
	public String getShortID()
	{
		return mCurrentProperties.getProperty(SHORT_ID_PROPKEY);		
	}
	
	private View mView=null;
	private Properties mCurrentProperties;
	private int mParentWindowZOrder;
	UIElement mParent;
	ArrayList<UIElement> mChildren;
	
	private Rect mUirect;
	
	/**
	 * A child copies its parent's window z-order here, so a root's z-order must be set before its
	 * children are created.
	 */
	public UIElement(View view,UIElement parent)
	{
			mView=view;
			mCurrentProperties=new Properties();
			if(parent!=null)
				mParentWindowZOrder=parent.getParentWindowZorder();
			else
				mParentWindowZOrder=0;
				
			mParent=parent;
			mChildren=new ArrayList<UIElement>();
			mUirect=null;
	}
	
	public void addChild(View v)
	{
		mChildren.add(new UIElement(v,this));
	}
	
	public int getParentWindowZorder()
	{
		return mParentWindowZOrder;
	}
	
	public void setParentWindowZorder(int ZOrder)
	{
		mParentWindowZOrder=ZOrder;
	}
	
	public boolean hasInCache()
	{
		// findCachedObject returns INVALID_ID when the view is not cached.
		return ObjectCache.getDefaultStorage().findCachedObject(mView)!=ObjectCacheStorage.INVALID_ID;
	}
	
	public int attachToCache()
	{
		return ObjectCache.getDefaultStorage().attachObject(mView);
	}
	
	public int getCacheId()
	{
		return ObjectCache.getDefaultStorage().findCachedObject(mView);
	}
	
	public ArrayList<UIElement> getChildren()
	{
		return mChildren;
	}
	
	/**
	 * The rectangle is computed once and kept; callers get a copy they may change, and only
	 * updatePosition refreshes the cached one.
	 */
	public Rect getScreenRect()
	{
		if(mUirect==null)
		{
			mUirect=new Rect();
			calcUiRect(mUirect);
		}
		return new Rect(mUirect);
	}
	
	public Properties getProperties()
	{
		return mCurrentProperties;
	}
	
	public View getView()
	{
		return mView;
	}
	
	protected void calcUiRect(Rect outRect)
	{
		ViewRectGetter.getViewRect(mView, outRect);
	}
	
	/**
	 * Prefixes each ancestor's short ID with a dot until a node's long ID passes isIdAnchor, there
	 * is no further parent, or the next parent is an interceptor view, which is left out.
	 * Ancestors without a short ID add nothing, and one without a long ID is tested by its view's
	 * class name. A node with no long ID of its own gives just its short ID.
	 */
	public String getPathToAnchor()
	{
		StringBuilder pathBuilder=new StringBuilder();
		UIElement currNode=this;
		pathBuilder.insert(0,currNode.getShortID());
		String currLongId=currNode.getLongID();
		while(currLongId!=null &&  !UitreeIdResolver.isIdAnchor(currLongId))
		{
			currNode=currNode.getParent();
			if(currNode==null)
				break;
			if(ViewPatcher.isInterceptorView(currNode.getView()))
				break;
			
			currLongId=currNode.getLongID();
			if(currLongId==null)
				currLongId=currNode.getView().getClass().getSimpleName();
			
			String currShortID=currNode.getShortID();
			if(currShortID!=null)
			{
				pathBuilder.insert(0, ".");
				pathBuilder.insert(0, currNode.getShortID());
			}
		}
		return pathBuilder.toString();
	}
	
	/**
	 * Short IDs from just below the root down to this node, each followed by a backslash: for
	 * root, A, B, node B gives A\B\ and the root gives an empty string.
	 */
	public String getFullPath()
	{
		StringBuilder fullNameSb=new StringBuilder();
		List<String> namesList=new ArrayList<String>();
		UIElement currNode=this;
		while(currNode.mParent!=null)
		{
			namesList.add(currNode.getShortID());
			currNode=currNode.mParent;
		}
		for(int i=namesList.size()-1;i>=0;i--)
		{
			fullNameSb.append(namesList.get(i));
			fullNameSb.append("\\");
		}
		return fullNameSb.toString();
	}
	
	public UIElement getParent()
	{
		return mParent;
	}
	
	public void updatePosition()
	{
		if(mUirect==null)
			mUirect=new Rect();
		calcUiRect(mUirect);
		if(mChildren==null || mChildren.size()==0)
			return;
		for(int i=0;i<mChildren.size();i++)
		{
			mChildren.get(i).updatePosition();
		}
	}
	
	/**
	 * Compares views with equals, so a node counts as part of its own hierarchy.
	 */
	public boolean hasChildInHierarchy(UIElement child)
	{
		if(mView.equals(child.getView()))
		{
			return true;
		}
		for(UIElement item:getChildren())
		{
			if(item.hasChildInHierarchy(child))
				return true;
		}
		return false;
	}

}
