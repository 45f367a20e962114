/*
 * Public-field record that ties a screen Rect, a type, an action and a button ID to an array of
 * KeyMessage objects.
 */
package gsm.android.apps.messageandroidclient;

import android.graphics.Rect;

class KeyTag
{
    public int            		type;
    public int            		action;
    public Rect           		rect;
    public boolean        		isCompound;
    public KeyMessage[] 		keyMsgs;
    public int 					btnID;
}
