/*
 * Forwards hardware key presses to the loaded page as synthetic DOM keyboard events, injected by
 * loading javascript: URLs into this WebView. onKeyDown maps a fixed set of Android key codes to
 * DOM codes, sends a keydown to the page, then either consumes the press or also passes it to
 * default WebView handling, depending on a static flag on MActivity.
 */
package com.selsarix.sky.ccapi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class CcWebView extends WebView {
	static String	TAG			= "CCWEBVIEW";

	public CcWebView(Context context) {
		super(context);

	}

	public CcWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}


	public CcWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
	// Translates Android key codes to DOM key codes and dispatches a keydown event to the page
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
 {
		// -99 marks a key with no mapping.
		int domKeyCode = -99;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			domKeyCode = 38;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			domKeyCode = 40;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			domKeyCode = 37;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			domKeyCode = 39;
			break;
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			// Android's KEYCODE_0 through KEYCODE_9 are 7 to 16, so subtracting 7 and adding 0x30
			// gives DOM codes 48 to 57; for example KEYCODE_5 (12) becomes 53.
			domKeyCode = keyCode + 0x30 - 0x07;
			break;
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_NUM:
			domKeyCode = 0x08;
			break;
		case KeyEvent.KEYCODE_BACK:
			domKeyCode = 0x1b;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			domKeyCode = 13;
			break;
		case KeyEvent.KEYCODE_NUMPAD_0:
		case KeyEvent.KEYCODE_NUMPAD_1:
		case KeyEvent.KEYCODE_NUMPAD_2:
		case KeyEvent.KEYCODE_NUMPAD_3:
		case KeyEvent.KEYCODE_NUMPAD_4:
		case KeyEvent.KEYCODE_NUMPAD_5:
		case KeyEvent.KEYCODE_NUMPAD_6:
		case KeyEvent.KEYCODE_NUMPAD_7:
		case KeyEvent.KEYCODE_NUMPAD_8:
		case KeyEvent.KEYCODE_NUMPAD_9:
			// Android numpad digits are 144 to 153 (0x90 onward), so KEYCODE_NUMPAD_3 (147)
			// becomes 99, within the DOM numpad range 96 to 105.
			domKeyCode = keyCode + 0x60 - 0x90;
			break;
		}
		
		
		if ( domKeyCode != -99)
		{	
			// The script builds a bubbling, cancelable event, sets keyCode after initEvent and
			// dispatches it on document.
			String command = "javascript:(function d(el, type) {var evt = document.createEvent('Event');evt.initEvent(type,true,true);evt.keyCode = "+ domKeyCode + ";el.dispatchEvent(evt);} )(document, 'keydown');";
			this.loadUrl(command);
			
			// When MActivity.bnetconnect is false the key also gets the WebView's default
			// handling; when true the press is consumed here.
			if ( !MActivity.bnetconnect)
			{
				return super.onKeyDown(keyCode, event);
			}
			else
			{
				return true;
			}
		}
		else
		{
			// Unmapped keys skip super and report the press as not handled.
			return false;
		}
	}
	
	/**
	 * Sends a keydown or keyup, chosen by bDown, to document.body, setting both which and keyCode
	 * before initEvent.
	 */
	private void simulateKeyEvent(String sID, int nKeyCode, boolean bDown)
	{
		Log.d(TAG, "simulateKeyEvent('" + sID + "', " + nKeyCode + ", " + bDown + ")");
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("javascript:(function(){");
		sb.append("var ev=document.createEvent('HTMLEvents');");
		sb.append("ev.which=ev.keyCode=").append(nKeyCode).append(";");
		sb.append("ev.initEvent('").append(bDown ? "keydown" : "keyup").append("',true, true);");
		sb.append("document.body.dispatchEvent(ev);");
		sb.append("})()");
		
		this.loadUrl(sb.toString());
	}

	
}
