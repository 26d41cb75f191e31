/*
 * Builds the UIElement tree for a window by walking its view hierarchy, filling each child's
 * properties with every getter in propertyesGetters and assigning IDs once the tree is complete.
 * The other helpers work on a built tree: collecting EditText elements, and listing a node's
 * children with wrapper layouts flattened away. The set of layout class names that may be
 * flattened is static, shared by all callers, and set to five layout classes when the class loads.
 */
package com.welvitro.viewierarhy;

import RalleRen.CheckablePropertyGetter;
import RalleRen.EditTextPropertyGetter;
import RalleRen.IViewPropertyGetter;
import RalleRen.ListViewPropertyGetter;
import RalleRen.NumberPickerPropertyGetter;
import RalleRen.ProgressBarPropertyGetter;
import RalleRen.TextViewPropertyGetter;
import RalleRen.ViewPropertyGetter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class UIElementEnumerator {
	
	public static enum EnumerateMode{ALL_VIEWS,COMPRESS_MODE1};

	private static HashSet<String> mDroppedViewGroups=new HashSet<String>();
	
	private static IViewPropertyGetter[] propertyesGetters={new ViewPropertyGetter(), new TextViewPropertyGetter(),
		new EditTextPropertyGetter(), new CheckablePropertyGetter(), new ListViewPropertyGetter(),
		new NumberPickerPropertyGetter(), new ProgressBarPropertyGetter()};

	private static UitreeIdResolver idResolver=new UitreeIdResolver();
	
	static	
	{
		setDefaultClipClasses();
	}
	
	/**
	 * Clearing first also drops any names added through addLayoutClassName.
	 */
	public static void setDefaultClipClasses()
	{
		mDroppedViewGroups.clear();
		mDroppedViewGroups.add(AbsoluteLayout.class.getName());
		mDroppedViewGroups.add(FrameLayout.class.getName());
		mDroppedViewGroups.add(RelativeLayout.class.getName());
		mDroppedViewGroups.add(GridLayout.class.getName());
		mDroppedViewGroups.add(LinearLayout.class.getName());
	}
	
	public static void addLayoutClassName(String ClazzName)
	{
		mDroppedViewGroups.add(ClazzName);
	}
	
	public static void removeLayoutClassName(String clazzName)
	{
		mDroppedViewGroups.remove(clazzName);
	}
	
	/**
	 * Exact class match, so FrameLayout subclasses are not wrappers here, while
	 * isInterestSingleChildView accepts them.
	 */
	private static boolean isNonInterestView(View v)
	{
		return (v.getClass().equals(FrameLayout.class));
	}
	
	private static boolean isInterestSingleChildView(View v)
	{
		return (v instanceof FrameLayout);
	}
	
	/**
	 * Compares the exact class name, so a subclass of a listed layout is not dropped.
	 */
	private static boolean isViewCanBeDropped(View v)
	{
		return mDroppedViewGroups.contains(v.getClass().getName());
	}
	
	public static UIElement enumerateUI(Activity activity,EnumerateMode enumMode)
	{	
		View rootView = activity.getWindow().getDecorView();

		return enumerateUI((ViewGroup)rootView,0,enumMode);
	}
	
	public static UIElement enumerateUI(ViewGroup rootViewGroup,int ZOrder,EnumerateMode enumMode)
	{
		ViewGroup rootView=rootViewGroup;
		
		UIElement rootElement=new UIElement(rootView,null);
		// Set before enumeration so every element created below inherits this z-order through the
		// UIElement constructor.
		rootElement.setParentWindowZorder(ZOrder);
		enumerateViewGroup(rootView, rootElement,enumMode);
		idResolver.setIdsforUITree(rootElement);

		return rootElement;
	}
	
	private static boolean checkViewGroupToNeedAddToTree(ViewGroup vg,ViewGroup directParentViewGroup,UIElement parentUIElement,EnumerateMode enumMode)
	{
		return true;
	}
	
	private static void addChildToUIElement(UIElement parentUIElement,View v,ViewGroup directParent,EnumerateMode enumMode)
	{
		if(! (v instanceof ViewGroup))
		{	
			parentUIElement.addChild(v);
		}
		else
		{
	    	ViewGroup childViewGroup=(ViewGroup)v;
	    	if(checkViewGroupToNeedAddToTree(childViewGroup,directParent,parentUIElement,enumMode))
	    	{
	    		parentUIElement.addChild(v);
	    	}
	    	else
	    	{
	    	   	//add children of the skipped view group directly to the parent element
	    		int cchildCount=childViewGroup.getChildCount();
	    		for(int i=0;i<cchildCount;i++)
	    		{
	    			addChildToUIElement(parentUIElement,childViewGroup.getChildAt(i),childViewGroup,enumMode);
	    		}
	    	}
		}
	}
	
	
	/**
	 * Adds every child of this level and fills its properties, then recurses into the children
	 * that are view groups, so a level is complete before any deeper one.
	 */
	private static void enumerateViewGroup(ViewGroup viewGroup,UIElement parentUiELement,EnumerateMode enumMode)
	{
	    final int childCount = viewGroup.getChildCount();
	    int i=0;
	    for (i = 0; i < childCount; i++) 
	    {	
	    	final View v=viewGroup.getChildAt(i);
	    	addChildToUIElement(parentUiELement, v, viewGroup, enumMode);
	    	
	    	
	    	for(int j=0;j<propertyesGetters.length;j++)
	    	{
	    		// Index i matches the i-th view only while each view adds exactly one element to a
	    		// parent that started empty, which holds while checkViewGroupToNeedAddToTree
	    		// returns true.
	    		UIElement currChild=parentUiELement.getChildren().get(i);
	    		propertyesGetters[j].getProperties(currChild.getProperties(), currChild.getView());
	    	}
	    }
	    for (i = 0; i < parentUiELement.getChildren().size(); i++) 
	    {
	    	UIElement currChild=parentUiELement.getChildren().get(i);
	    	View v=currChild.getView();
	    	if(v instanceof ViewGroup)
	    	{
	    		enumerateViewGroup((ViewGroup)v,currChild,enumMode);
	    	}
	    }
	}
	
	
	public static ArrayList<UIElement> EnumerateTextEditors(UIElement rootView)
	{
		ArrayList<UIElement> result=new ArrayList<UIElement>();
		if(rootView!=null)
			findTextEditors(rootView,result);
		return result;		
	}
	
	/**
	 * Direct EditText children are collected before descending, so for root with children E1, G
	 * containing E2, and E3 the order is E1, E3, E2; the start node itself is never tested.
	 */
	private static void findTextEditors(UIElement parentNode, ArrayList<UIElement> result)
	{
		int childrenCount=parentNode.getChildren().size();
		int i=0;
		for(i=0;i<childrenCount;i++)
		{
			UIElement currChild=parentNode.getChildren().get(i);
			if (currChild.getView() instanceof EditText)
				result.add(currChild);
		}
		for(i=0;i<childrenCount;i++)
		{
			UIElement currChild=parentNode.getChildren().get(i);
			findTextEditors(currChild,result);			
		}
	}
	
	/**
	 * Fills childs with the parent's children, which is the whole result in ALL_VIEWS. In
	 * COMPRESS_MODE1 a wrapper child is replaced by its own clipped children, appended at the end:
	 * a FrameLayout parent drops its only child when that child's class is in mDroppedViewGroups,
	 * and any other parent drops each child whose class is exactly FrameLayout. Example: A as a
	 * FrameLayout holding X and Y, then B, becomes A, B, X, Y, and removing index 0 leaves B, X,
	 * Y.
	 */
	public static void EnumerateClippedChilds(UIElement parent,ArrayList<UIElement> childs,EnumerateMode enumMode)
	{
		int i=0;
		childs.clear();
		childs.addAll(parent.getChildren());
		if(enumMode==EnumerateMode.COMPRESS_MODE1)
		{
			
			int childCount=childs.size();
			ArrayList<Integer> toRemoveIndexes=new ArrayList<Integer>();
			
			
			if(isInterestSingleChildView(parent.getView()))
			{
				if(childCount==1 && isViewCanBeDropped(childs.get(0).getView()))
				{
					toRemoveIndexes.add(0);
					ArrayList<UIElement> elemChilds=new ArrayList<UIElement>();
					EnumerateClippedChilds(childs.get(0), elemChilds,enumMode);
					childs.addAll(elemChilds);
				}
			}
			else
			{	
				for(i=0;i<childCount;i++)
				{
					if(isNonInterestView(childs.get(i).getView()))
					{
						
						toRemoveIndexes.add(i);
						ArrayList<UIElement> elemChilds=new ArrayList<UIElement>();
						EnumerateClippedChilds(childs.get(i), elemChilds,enumMode);
						childs.addAll(elemChilds);
						
					}
				}
			}
			if(toRemoveIndexes.size()>0)
			{
				//indexes are ascending, remove from the end so earlier removals don't shift later ones
				for(i=toRemoveIndexes.size()-1;i>=0;i--)
				{
					// Appended entries sit after every recorded index, so those still point at
					// original children; the int, not an Integer, makes remove take an index.
					int currRemoveIndex=toRemoveIndexes.get(i);
					childs.remove(currRemoveIndex);
				}
			}		
		}
		
	}
	
	
}
