/*
 * Builds the ##id##key##value## string that KWNativeMessageDecode parses, appending one key-value
 * pair to packedMessage for each Pack call. Ids, keys and string values have each # escaped as #_
 * so that text cannot end a field early: for example, id A# with int n=3 gives ##A#_##n##3##.
 */
package com.vellevel.kwgamebox;

public class KWNativeMessageEncode 
{
    public String packedMessage;
    
    public KWNativeMessageEncode(String messageId)
    {
    	packedMessage = "##" + insertSeparator(messageId) + "##";
    }
    
    String insertSeparator(String str)
    {
    	// KWNativeMessageDecode.removeSeparator undoes this.
    	return str.replace("#", "#_");
    }
    
    public void PackElementString(String elementId, String element)
    {
    	packedMessage += insertSeparator(elementId) + "##" + insertSeparator(element) + "##";
    }
    
    public void PackElementBoolean(String elementId, boolean element)
    {
    	if(element == true)
    	{
    		// These exact texts match the decoder's check, which accepts only true.
    		packedMessage += insertSeparator(elementId) + "##" + "true" + "##";	
    	}
    	else
    	{
    		packedMessage += insertSeparator(elementId) + "##" + "false" + "##";	
    	}
    }
    
    public void PackElementInt(String elementId, int element)
    {
    	packedMessage += insertSeparator(elementId) + "##" + Integer.toString(element) + "##";
    }
    
    public void PackElementFloat(String elementId, float element)
    {
    	packedMessage += insertSeparator(elementId) + "##" + Float.toString(element) + "##";
    }
}
