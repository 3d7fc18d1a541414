/*
 * Shows a read-only text page. The title and body both come from the task bundle carried by the
 * token, and the body uses the shared size K.textSize in dip. Event 23 logs out and leaves the
 * trade page or updates the trade logo.
 */
package elbevex;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

public class KTextInfoHandler extends KingHandler {
	
	public static KTextInfoHandler getKingPeople(KFMinister.KToken token) {
		return new KTextInfoHandler(token);
	}
	
	public KTextInfoHandler(KFMinister.KToken token) {
		super(token);
		// The title is read when the handler is created. The body text is read later in onBind,
		// from the same bundle.
		title=token.task.getString("title");
	}
	private TextView  text_content;
	private String title;
	
	public int getUID() {
		return mm.getResIdentifier("user_text_info", "layout");
	}

	public int getUIType() {
		return 1;
	}

	public void onBind() {
		mm.setTitle(title);
		
		text_content = (TextView) mm.findWidget(mm.getResIdentifier("text_content", "id"));
		text_content.setText(mToken.task.getString("text"));
		text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
	}


	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}



	public void onHandleData(RequestInfo info) {
	}

	public void onHandleEvent(int eventID, Bundle data) {
		// Same logout handling as the other handlers: go home from a trade page, otherwise reset
		// the trade logo.
		if(eventID == 23)
		{
			Sys.loginOut();
			if(mm.nowPageisTradePage())
			{
				mm.home();
			}
			else
				Sys.setTradeFalseLogo2(mm);
		}
	}

	public void onRefreshUI() {
	}

}
