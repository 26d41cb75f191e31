/*
 * Fills the longID and shortID properties of every descendant of a root element; the root itself
 * is never given them. Each level's children are all resolved before recursion moves into each
 * child.
 */
package com.welvitro.viewierarhy;

import android.content.res.Resources;
import android.view.View;

import java.util.Properties;

public class UitreeIdResolver {
	
	static final String NAME_SEPARATOR = ".";
	public void setIdsforUITree(UIElement root)
	{
		setIdPropertyForChildren( root);
	}
	
	private void setIdPropertyForChildren( UIElement uiElt)
	{
		 int uiCnt = uiElt.getChildren().size();
		 int i =0;
		 for ( i=0; i<uiCnt; i++)
		 {
			 getProperties(uiElt.getChildren().get(i));
		 }
		 for (  i=0; i<uiCnt; i++)
		 {
			 setIdPropertyForChildren( uiElt.getChildren().get(i));
		 }
	}
	
	
	/**
	 * longID is the view's resource name, "NO_ID" if the view has no id, or its class name if the
	 * lookup fails; if getResources returns null both ids stay empty. Always returns true.
	 */
	public boolean getProperties( UIElement uiEl)
	{
        IdSet idSet = new IdSet();

        Properties outProperties = uiEl.getProperties();
        View view = uiEl.getView();
            int id = view.getId();
            try {
                Resources r = view.getResources();
                if (r != null) {
                    if (id != View.NO_ID) {
                        idSet.longID = r.getResourceName(view.getId());
                    } else {
                        idSet.longID = "NO_ID";
                    }
                }

            } catch (Resources.NotFoundException e) {
                idSet.longID = view.getClass().getName();
            }
            getSimpleIDS(view, idSet);
        outProperties.put("longID", idSet.longID);
        outProperties.put("shortID",  idSet.shortID);
		return true;
	}
	
	protected void getSimpleIDS(View view, IdSet idSet)
	{
        if( !idSet.longID.isEmpty())
        {
            idSet.shortID = cutIdNamespace(idSet.longID);
        }
	}
	
	protected String cutIdNamespace(String fullIdName)
	{
		 // For "com.app:id/ok" this returns "ok"; with no '/', lastIndexOf gives -1 and the whole
		 // string is returned.
		 return fullIdName.substring(fullIdName.lastIndexOf('/')+1, fullIdName.length());
	}
	
	class IdSet
	{
        String shortID;
		String longID;
		IdSet()
		{
            shortID = "";
            longID ="";
		}
	}

    /**
     * True for ids such as "com.app:id/ok"; false for "android:id/..." framework ids, "NO_ID",
     * class names and empty strings.
     */
    public static boolean isIdAnchor(String longID)
    {
        return !longID.isEmpty() && longID.contains(":id/") && !longID.contains("android:id/");
    }
}
