/*
 * Callback that KWGameBox runs on its Handler for messages whose what equals this handler's
 * registered index.
 */
package com.vellevel.kwgamebox;

import android.os.Message;

public interface KWMessageHandler 
{
	public void handleMessage(Message msg);
}
