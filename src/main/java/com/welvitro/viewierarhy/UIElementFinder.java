package com.welvitro.viewierarhy;

public class UIElementFinder {

	public interface UIElementChecker
	{
		public boolean checkElem(UIElement node);
	}
	
	/**
	 * Descends only while nodes match, going into the first matching child at each level, and
	 * returns the deepest node reached. Returns null if parentNode itself fails.
	 */
	public static UIElement findUIElement(UIElement parentNode,UIElementChecker checker)
	{
		UIElement result=null;
		if(checker.checkElem(parentNode))
		{
			result=parentNode;
			if(parentNode.getChildren()!=null)
			{
				int childrenCount=parentNode.getChildren().size();
				for(int i=0;i<childrenCount;i++)
				{
					UIElement currChild=parentNode.getChildren().get(i);
					if(checker.checkElem(currChild))
					{
						result=findUIElement(currChild,checker);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * trying to find element from current depth level of tree. if not success - goes deeper
	 */
	public static UIElement flatFindUIElement(UIElement parentNode,UIElementChecker checker)
	{
		// Depth-first: each child is tested before its subtree, and that subtree is searched
		// before the next sibling. Returns the first match or null, also for no node (a cleared tree).
		UIElement result=null;
		if(parentNode==null)
			return null;
		if(checker.checkElem(parentNode))
		{
			result=parentNode;
		}
		else
		{
			if(parentNode.getChildren()!=null)
			{
				int childrenCount=parentNode.getChildren().size();
				for(int i=0;i<childrenCount;i++)
				{
					UIElement currChild=parentNode.getChildren().get(i);
					if(checker.checkElem(currChild))
					{
						result=currChild;
						break;
					}
					else
					{
						result=flatFindUIElement(currChild,checker);
						if(result!=null)
							break;
					}
				}
			}
		}
		return result;
	}
	
}
