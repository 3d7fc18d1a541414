/*
 * Gives layout pages default no-op callbacks and resource lookups by name through the minister. It
 * keeps the minister, the token and the activity context, all taken from the token, and subclasses
 * override only the calls they need.
 */
package mf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import network.RequestInfo;

/**
 * Base of the pages built from a layout (getUID). The fields are set in the constructor, before
 * any subclass field initializer runs. Resources are looked up by name through the minister, as
 * in elbevex.n.STKListViewKingHandlerAdapter.
 */
public abstract class KingHandler implements IKingHandler {

	protected KFMinister mm;
	protected KFMinister.KToken mToken;
	protected Context mKContext;

	/**
	 * All three fields come from the token, so subclass constructors can use mm and mKContext
	 * right after super.
	 */
	public KingHandler(KFMinister.KToken token) {
		mToken = token;
		mm = token.exe;
		mKContext = token.exe.pleaseKing();
	}

	/** Rebinds a reused worker to the new activity. */
	@Override
	public void refresh(KFMinister.KToken token) {
		// Makes the same assignments as the constructor, so a reused page talks to the new
		// activity.
		mToken = token;
		mm = token.exe;
		mKContext = token.exe.pleaseKing();
	}

	@Override
	public KFMinister.KToken getToken() {
		return mToken;
	}

	/** The frame draws its own title bar. */
	@Override
	public void onPreBind() {
		// requestWindowFeature has to run before setContentView, which is why this call sits in
		// onPreBind.
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		return null;
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
	}

	@Override
	public void onHandleData(RequestInfo info) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// False means no options menu unless a page overrides this method.
		return false;
	}

	@Override
	public String getStkCode() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public int getResID(String name, String type) {
		return mm.getResIdentifier(name, type);
	}

	public int getID(String res_id) {
		return mm.getResIdentifier(res_id, "id");
	}

	/**
	 * Each lookup resolves the name on every call and never caches the result.
	 */
	public String getString(String string_id) {
		return mm.getRes().getString(mm.getResIdentifier(string_id, "string"));
	}

	public String[] getStringArray(String array_id) {
		return mm.getRes().getStringArray(mm.getResIdentifier(array_id, "array"));
	}

	public int[] getIntArray(String array_id) {
		return mm.getRes().getIntArray(mm.getResIdentifier(array_id, "array"));
	}

	/** An integer resource of the given type, e.g. a "dimen" used as a switch. */
	public int getInt(String name, String type) {
		return mm.getRes().getInteger(mm.getResIdentifier(name, type));
	}
}
