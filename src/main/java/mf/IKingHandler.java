/*
 * Defines the calls a page receives, in this order: construction with a token, onPreBind, the
 * content view, onBind, then onRefreshUI on each resume. Events, replies, dialogs and menus are
 * passed in as they occur.
 */
package mf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import network.RequestInfo;

/**
 * A page ("worker") hosted by a King activity. KFMinister builds it by reflection through a
 * public constructor taking a KFMinister.KToken, and drives it through these calls.
 */
public interface IKingHandler {

	/** Layout to inflate when bit 0 of getUIType() is set (or for module 31). */
	public int getUID();

	/** High 16 bits: module id; bit 0: layout page, otherwise the worker itself is the View. */
	public int getUIType();

	/** A registered worker is reused for a new activity with this token. */
	public void refresh(KFMinister.KToken token);

	/** Runs before setContentView. */
	public void onPreBind();

	/** Runs once the page is in the frame and registered. */
	public void onBind();

	/** Runs on every resume of the hosting activity. */
	public void onRefreshUI();

	/**
	 * The token the page is bound to now; refresh replaces it.
	 */
	public KFMinister.KToken getToken();

	/** Events not taken by KingHelper.dispatchEvent. */
	public void onHandleEvent(int eventID, Bundle data);

	/** Dialogs with ids KingHelper does not build; null for none. */
	public Dialog onCreateUserDialog(int id);

	/** A reply to a request this page sent. */
	public void onHandleData(RequestInfo info);

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	/**
	 * Under Android's options menu rule, returning true shows the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu);

	/** The stock code shown by the page, used by the buy/sell and stock events; null for none. */
	public String getStkCode();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
