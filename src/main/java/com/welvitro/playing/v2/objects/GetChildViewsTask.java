/*
 * Reports how a view's children changed compared with what the client already knows. After the UI
 * trees are rebuilt, the children are either the clipped children of the cached view named by
 * ObjectID, enumerated in the mode from the first parameter, or the roots of all trees when
 * ObjectID is rootID. runTaskActions splits the client's known ids into new elements and ids no
 * longer present, serializeResult turns both into one XML string, and makeAnswer returns it.
 */
package com.welvitro.playing.v2.objects;

import android.util.Xml;
import android.view.View;

import com.welvitro.EventInterceptor.MultiTreeHelper;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElement;
import com.welvitro.viewierarhy.UIElementEnumerator;
import com.welvitro.viewierarhy.UiElementXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class GetChildViewsTask extends PlayTask
{
	/**
	 * An ObjectID equal to this value asks for the roots of every tree instead of one view's
	 * children.
	 */
	protected static final int rootID = -1;
	
	protected static final String TAG_NODE = "node";
    protected static final String TAG_REMOVED = "removed";
    protected static final String TAG_ADDED = "added";
    protected static final String TAG_ID = "id";
    protected static final String TAG_CHILD = "child";
	
	/**
	 * Filled by runTaskActions before the finish event is set, then returned unchanged by
	 * makeAnswer.
	 */
	private String mInvokeResult = "";

	public GetChildViewsTask(ObjectCommand cmd, IMessageSender messSender)
	{
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions()
	{
	    ArrayList<UIElement> targetElementChilds = new ArrayList<UIElement>();

        ElementsTree fullTrees[] = UIWatcher.RebuildUiTree();
		
		//getting enum mode
		int enumModeOrdinal = Integer.parseInt(mCmd.paramVals.get(0));
		UIElementEnumerator.EnumerateMode enumMode = UIElementEnumerator.EnumerateMode.values()[enumModeOrdinal];
		
		if(mCmd.ObjectID != rootID)
		{
    		Object viewObject = ObjectCache.getDefaultStorage().getCachedObject(mCmd.ObjectID);
    		// If the object is missing, not a View, or not found in the rebuilt trees, the child
    		// list stays empty and every id the client sent comes back as removed.
    		if(viewObject != null && viewObject instanceof View)
    		{
    			View targetView = (View)viewObject;
    			UIElement targetUI = MultiTreeHelper.findViewInTrees(targetView, fullTrees);
    			if(targetUI != null)
    			{
    				UIElementEnumerator.EnumerateClippedChilds(targetUI, targetElementChilds, enumMode);
    			}
    		}
		}
		else
		{
		    //get hidden root nodes of all trees
		    for(int i = 0; i < fullTrees.length; i++)
		    {
		        // Empty tree slots and trees without a root are skipped.
		        if(fullTrees[i] == null)
		            continue;
		        UIElement currRootElem = fullTrees[i].getRoot();
		        if(currRootElem != null)
		            targetElementChilds.add(currRootElem);
		    }
		}
		
		// Every parameter after the mode is the cache id of a child the client already has.
		final int cmdExistedChildCount = mCmd.paramVals.size() - 1;
		ArrayList<Integer> existedChildIds = new ArrayList<Integer>(cmdExistedChildCount);
		for(int i = 0; i < cmdExistedChildCount; i++)
		{
		    int currId = Integer.parseInt(mCmd.paramVals.get(i + 1));
		    existedChildIds.add(currId);
		}
		
		
		final int elementChildCount = targetElementChilds.size();
		//nodes that need to serialize
		ArrayList<UIElement> needToAddNodes = new ArrayList<UIElement>(elementChildCount);
		for(int i = 0; i < elementChildCount; i++)
		{
		    UIElement currentElement = targetElementChilds.get(i);
		    // Worked case: the client sends ids 5 and 7 and the current children have ids 7 and 9;
		    // 7 is matched and dropped from the list, 9 goes to needToAddNodes, and 5 is left over
		    // as removed.
		    int elementIndex = existedChildIds.indexOf(currentElement.getCacheId());
		    if(elementIndex < 0)
		    {
		        needToAddNodes.add(currentElement);
		    }
		    else
		    {
		        // elementIndex is an int, so this removes by position, not by value; one entry
		        // goes per match, so an id sent twice needs two matching children to clear.
		        existedChildIds.remove(elementIndex);
		    }
		}
		

		mInvokeResult = serializeResult(existedChildIds, needToAddNodes);
		
		mTaskFinishedEvent.set();
	}

	@Override
	protected String makeAnswer()
	{
	    // Returns the XML built in runTaskActions as the whole answer.
	    return mInvokeResult;
	}
	
	/**
     *  template 
     *  
     *  <node>
     *      <added>
     *          ...
     *      </added>
     *  
     *      <removed>
     *          <child id = "child id">
     *      </removed>
     *  </node>  
     * 
     *  
     *  <added>..</added>
     *  this tag contain usual XML-formated UIElement disription
     *  
     *  <removed>..</removed> this not-usual serialyzed list (because we
     *  not need to serialyze all node-data).
     *  Each child of this list is a node that is no longer present,
     *  described only by its ID.
     */
    
    protected String serializeResult(ArrayList<Integer> removedChildIds,
                                     ArrayList<UIElement> needToAddNodes)
    {     
        StringWriter serializeWriter = new StringWriter();
        
        StringBuilder answerBuilder = new StringBuilder();
        
        answerBuilder.append('<' + TAG_NODE + '>');
        
        //serialize nodes that need to be added
        answerBuilder.append('<' + TAG_ADDED + '>');
        UiElementXmlSerializer serializer = new UiElementXmlSerializer();
        serializer.SerialyzeNodesWithoutChilds(needToAddNodes, serializeWriter);
        answerBuilder.append(serializeWriter.toString());
        answerBuilder.append("</" + TAG_ADDED + '>');
        
        
        //serialize ids that need to be removed
        StringWriter removedSerializeWriter = new StringWriter();
        XmlSerializer removedSerializer = Xml.newSerializer();
        try
        {
            // No startDocument is written, so this part has no XML declaration and can sit inside
            // the outer node element.
            removedSerializer.setOutput(removedSerializeWriter);
            removedSerializer.startTag(null, TAG_REMOVED);
            for(int i = 0; i < removedChildIds.size(); i++)
            {
                removedSerializer.startTag(null, TAG_CHILD);
                removedSerializer.attribute(null, TAG_ID, String.valueOf(removedChildIds.get(i)));
                removedSerializer.endTag(null, TAG_CHILD);
            }
            removedSerializer.endTag(null, TAG_REMOVED);
            // endDocument closes any open tags and flush moves the text into the StringWriter
            // before it is read.
            removedSerializer.endDocument();
            removedSerializer.flush();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
       
        // Errors above are only printed; whatever text reached the writer is still appended.
        answerBuilder.append(removedSerializeWriter.toString());
        answerBuilder.append("</" + TAG_NODE + '>');
        
        return answerBuilder.toString();
    }
	
}
