/*
 * Base for objects passed to KWGameBox.registerKWGameBoxChild; its defaults claim no activity
 * result and ignore pause and resume.
 */
package com.vellevel.kwgamebox;

import android.content.Intent;

public class KWGameBoxChild 
{
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	// Returning true stops KWGameBox from offering the result to later children.
    	return false;
    }
    
    public void onPause()
    {
    	
    }
    
    public void onResume()
    {
    	
    }
}
