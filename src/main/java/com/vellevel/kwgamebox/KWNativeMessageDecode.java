/*
 * Parses a string of the form ##id##key##value##key##value## into a message id and key-value
 * elements, the reverse of KWNativeMessageEncode. The constructor runs decode and stores in
 * messageValid whether a leading ## and a non-empty id were found. Each stored text has the escape
 * #_ turned back into #. The typed getters search the elements in order, return the first key that
 * matches, and fall back to null, false, 0 or 0.0f.
 */
package com.vellevel.kwgamebox;

import android.util.Log;

public class KWNativeMessageDecode 
{
	static final String TAG = "KWNativeMessageDecode";
    class MessageElement
    {
    	public String elementId;
    	public String element;
    }
    
    public String messageId;
    /**
     * Grows five slots at a time; only the first messageElementsCount entries hold data.
     */
    MessageElement[] messageElements;
    int messageElementsCount;
    public boolean messageValid;
    
    public KWNativeMessageDecode(String message)
    {
    	messageValid = decode(message);
    }
    
    boolean decode(String message)
    {
    	int searchStartPos = 0;
    	int searchEndPos;
    	
    	if(message.startsWith("##") == false)
    	{
    		return false;
    	}
    	
    	// Read Id
    	searchStartPos = 2;
    	searchEndPos = message.indexOf("##", searchStartPos);
    	// indexOf gives -1 when there is no closing ##, and gives 2 when the id is empty; both
    	// fail.
    	if(searchEndPos <= searchStartPos)
    	{
    		return false;
    	}
    	messageId = removeSeparator(message.substring(searchStartPos, searchEndPos));
    	Log.d(TAG, "Message Id: " + messageId);
    	
    	messageElementsCount = 0;
    	messageElements = new MessageElement[0];
    	while (true) 
    	{
    		// Read Element Id
    		searchStartPos = searchEndPos + 2;
    		// Trace for ##Score##value##42##: the id ends at 7, the key spans 9 to 14, the value
    		// spans 16 to 18, then indexOf from 20 returns -1 and the loop ends with one element.
    		searchEndPos = message.indexOf("##", searchStartPos);
    		// An empty key or value also stops parsing, and text after the last complete pair is
    		// ignored; decode still returns true.
    		if(searchEndPos <= searchStartPos)
    		{
    			break;
    		}
    		String elementId = message.substring(searchStartPos, searchEndPos);
    		
    		// Read Element
    		searchStartPos = searchEndPos + 2;
    		searchEndPos = message.indexOf("##", searchStartPos);
    		if(searchEndPos <= searchStartPos)
    		{
    			break;
    		}
    		String element = message.substring(searchStartPos, searchEndPos);
    		Log.d(TAG, "Element: " + elementId + " = " + element);
    		
    		// Allocate more space
    		if(messageElementsCount == messageElements.length)
    		{
    			// Copies the existing pairs into fresh objects in an array five slots larger, so
    			// capacity goes 0, 5, 10 and so on.
    			MessageElement[] temp;
    			temp = messageElements;
    			messageElements = new MessageElement[messageElementsCount + 5];
    			for(int i = 0; i < messageElementsCount; ++i)
    			{
    				messageElements[i] = new MessageElement();
    				messageElements[i].elementId = temp[i].elementId;
    				messageElements[i].element = temp[i].element;
    			}
    		}
    		
    		// Save this message element
    		messageElements[messageElementsCount] = new MessageElement();
    		messageElements[messageElementsCount].elementId = removeSeparator(elementId);
    		messageElements[messageElementsCount].element = removeSeparator(element);
    		messageElementsCount++;
    	}
    	
    	return true;
    }
    
    String removeSeparator(String str)
    {
    	// Reverses the encoder's escaping of each # as #_.
    	return str.replace("#_", "#");
    }
    
    public String getElementString(String elementId)
    {
    	// If decode failed early, messageElementsCount is still 0, so every lookup returns its
    	// default.
    	for(int i = 0; i < messageElementsCount; ++i)
    	{
    		if(messageElements[i].elementId.equals(elementId) == true)
    		{
    			return messageElements[i].element;
    		}
    	}
    	
    	return null;
    }
    
    public boolean getElementBoolean(String elementId)
    {
    	for(int i = 0; i < messageElementsCount; ++i)
    	{
    		if(messageElements[i].elementId.equals(elementId) == true)
    		{
    			// Only the exact text true counts as true.
    			return messageElements[i].element.equals("true");
    		}
    	}
    	
    	return false;
    }
    
    public int getElementInt(String elementId)
    {
    	for(int i = 0; i < messageElementsCount; ++i)
    	{
    		if(messageElements[i].elementId.equals(elementId) == true)
    		{
    			// Integer.parseInt throws NumberFormatException if the value is not a decimal int.
    			return Integer.parseInt(messageElements[i].element);
    		}
    	}
    	
    	return 0;
    }
    
    public float getElementFloat(String elementId)
    {
    	for(int i = 0; i < messageElementsCount; ++i)
    	{
    		if(messageElements[i].elementId.equals(elementId) == true)
    		{
    			return Float.parseFloat(messageElements[i].element);
    		}
    	}
    	
    	return 0.0f;
    }
}
