/*
 * Extends KStkListView, but every event, data and menu callback shown is empty or returns false.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import mf.KFMinister;

import network.RequestInfo;

public class KTrdBjhgQuery extends KStkListView {
	public KTrdBjhgQuery(KFMinister.KToken token) {
		super(token);

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
	}

	@Override
	public void onHandleData(RequestInfo info) {

	}

	@Override
	public int getUID() {
		// Both getUID and getUIType return 0, so this screen names no layout resource of its own.
		return 0;
	}

	@Override
	public int getUIType() {
		return 0;
	}

	@Override
	public void onBind() {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRefreshUI() {
	}

}
