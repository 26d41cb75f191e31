/*
 * Writes a tree or list of UI elements as XML, one "view" element per node, through a single
 * reused pull-parser serializer. Each public entry point points the serializer at the given
 * writer, writes nodes through serializeNode, then ends the document and flushes. Every node
 * records its view's class name, its window z-order, its string properties and an id from the
 * default object cache, which the view is attached to as it is written. SerializeUITree nests
 * children inside their parents, while SerialyzeNodesWithoutChilds writes the given nodes as
 * siblings with no children.
 */
package com.welvitro.viewierarhy;

import android.util.Xml;

import com.welvitro.objectscache.ObjectCache;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class UiElementXmlSerializer implements UITreeSerializer {

    protected final String namespace = null;
    private final String TAG_CLS_NAME = "class";
    private final String TAG_RECT = "rect";
    private final String TAG_VIEW = "view";
    private final String TAG_ANCHOR_ID = "anchorID";
    private final String TAG_CACHE_ID  = "cacheID";
    private final String TAG_WINDOW_Z_ORDER = "windowZOrder";


    /**
     * Shared by every call; each call re-targets it with setOutput, so one instance must not
     * serialize to two writers at once.
     */
    protected XmlSerializer mSerializer;

    public UiElementXmlSerializer(){
        mSerializer = Xml.newSerializer();
    }
    @Override
    public void SerializeUITree( UIElement rootElement, Writer textWriter )
            throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        prepareStream(textWriter);
        // Passing true makes serializeNode recurse, so the whole subtree below the root is written
        // nested inside it.
        serializeNode(rootElement, true);
        finishRecord(mSerializer);
    }

    /**
     * Any serializer or I/O exception is only printed and swallowed, so the caller gets no failure
     * signal and the writer may hold partial output.
     */
    public void SerialyzeNodesWithoutChilds( ArrayList<UIElement> nodes, Writer textWriter )
    {
        try
        {
            prepareStream(textWriter);

            for (int nodeIndex = 0, nodeCount = nodes.size(); nodeIndex < nodeCount; nodeIndex++) {
                serializeNode(nodes.get(nodeIndex), false);
            }

            finishRecord(mSerializer);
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
    }

    protected void prepareStream(Writer writer)throws IllegalArgumentException, IllegalStateException, IOException
    {
        mSerializer.setOutput(writer);
    }

    private void finishRecord(XmlSerializer serializer) throws IOException {
        // endDocument closes any start tags left open and flushes, so output is complete before
        // flush reaches the writer.
        serializer.endDocument();
        serializer.flush();
    }

    protected void serializeNode(UIElement node, boolean serializeChilds) throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        String elementClassName;
        elementClassName = node.getView().getClass().getName();
        mSerializer.startTag(namespace, TAG_VIEW);

        mSerializer.attribute(null,TAG_CLS_NAME , elementClassName);

        // Attaching the view registers it in the default cache; the returned int is written as
        // cacheID.
        int cacheId  =	ObjectCache.getDefaultStorage().attachObject( node.getView());
        mSerializer.attribute(null,TAG_CACHE_ID , Integer.toString(cacheId));

        mSerializer.attribute(null, TAG_WINDOW_Z_ORDER, String.valueOf(node.getParentWindowZorder()));

        // every property except the long id becomes an attribute
        Set<String> propKeys = node.getProperties().stringPropertyNames();
        Iterator<String> keyIterator = propKeys.iterator();
        while(keyIterator.hasNext())
        {
            String key = keyIterator.next();
            if(key != "longID")
            {
                String propValue = node.getProperties().getProperty(key);
                if( propValue != null)
                {
                    mSerializer.attribute(null, key, propValue);
                }
            }
        }

        // Children are started only after all of this node's attributes, because the serializer
        // accepts attributes only right after a start tag.
        if(serializeChilds)
        {
            for (int chIndex = 0; chIndex < node.getChildren().size(); chIndex++) {
                serializeNode(node.getChildren().get(chIndex), serializeChilds);
            }
        }


        mSerializer.endTag(namespace, TAG_VIEW);
    }
}
