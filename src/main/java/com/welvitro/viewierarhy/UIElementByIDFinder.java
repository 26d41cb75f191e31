package com.welvitro.viewierarhy;

public class UIElementByIDFinder {

	/**
	 * Searches for each dotted segment below the previous match. The result is kept only if its
	 * own anchor path equals the whole id exactly.
	 */
	public static UIElement findByIDInTree(ElementsTree uiTree,String elementID)
	{
		UIElement result=uiTree.getRoot();
		if(result==null)
			return null;
		String[] elementPath=elementID.split("\\.");
		byNameChecker checker=new byNameChecker(elementPath[0]);
		for(int i=0;i<elementPath.length;i++)
		{
			checker.setName(elementPath[i]);
			// The first segment may be the root itself. Later ones are searched below the previous
			// match, the direct children first, so equal consecutive segments ("NO_ID.NO_ID")
			// descend instead of matching the previous node again, and a direct child wins over a
			// namesake deeper in an earlier sibling.
			UIElement parent=result;
			result=i==0?UIElementFinder.flatFindUIElement(parent,checker):null;
			for(int c=0;c<parent.getChildren().size() && result==null;c++)
				if(checker.checkElem(parent.getChildren().get(c)))
					result=parent.getChildren().get(c);
			for(int c=0;c<parent.getChildren().size() && result==null;c++)
				result=UIElementFinder.flatFindUIElement(parent.getChildren().get(c),checker);
			if(result==null)
				break;
		}
		if(result!=null)
		{
			String resultPath=result.getPathToAnchor();
			if(!elementID.equals(resultPath))
				result=null;
		}
		return result;
	}
}
