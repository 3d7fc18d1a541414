/*
 * A base for pages that are themselves a View. The constructor and refresh bind the page to the
 * KFMinister carried by a token, and the helpers resolve resources by name through that minister.
 * Callbacks a page has no use for return null or do nothing, so a subclass overrides only what it
 * needs.
 */
package mf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

/**
 * Base of the pages that draw themselves: the worker is the View added to the frame (unless its
 * UI type marks it as a layout page). Same contract as KingHandler.
 */
public abstract class KingView extends View implements IKingHandler {

	protected KFMinister mm;
	protected KFMinister.KToken mToken;
	protected Context mKContext;

	/**
	 * The super call must come first, so the View's context is taken from token.exe directly
	 * rather than from mm.
	 */
	public KingView(KFMinister.KToken token) {
		super(token.exe.pleaseKing());
		mToken = token;
		mm = token.exe;
		mKContext = token.exe.pleaseKing();
	}

	/** Rebinds a reused worker to the new activity; the View keeps its first context. */
	@Override
	public void refresh(KFMinister.KToken token) {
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
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		return null;
	}

	@Override
	public String getStkCode() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Resolves an id from its name through mm, so mm must be bound by the constructor or refresh
	 * before any of these helpers run.
	 */
	public int getID(String res_id) {
		return mm.getResIdentifier(res_id, "id");
	}

	public String getString(String string_id) {
		return mm.getRes().getString(mm.getResIdentifier(string_id, "string"));
	}

	public String[] getStringArray(String array_id) {
		return mm.getRes().getStringArray(mm.getResIdentifier(array_id, "array"));
	}

	public int[] getIntArray(String array_id) {
		return mm.getRes().getIntArray(mm.getResIdentifier(array_id, "array"));
	}
}
