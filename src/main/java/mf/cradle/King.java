/*
 * Hosts one page per activity instance. It passes each lifecycle, menu and input callback to the
 * KFMinister that kingDispatch returns for this activity and its intent.
 */
package mf.cradle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import mf.KFMinister;

/**
 * The activity every page runs in. It only forwards its callbacks to the KFMinister that hosts
 * the page (KFMinister.kingDispatch builds both from the intent).
 */
public class King extends Activity {

	private KFMinister mm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// null: the page could not be built and the activity is already finishing
		mm = KFMinister.kingDispatch(this, getIntent());
		if (mm != null) {
			mm.kOnCreate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mm != null) {
			mm.konResume();
		}
	}

	/** Removes the page from the registry, then loses focus and unbinds the services. */
	@Override
	protected void onDestroy() {
		if (mm != null) {
			// kFinish runs before kFinalize, and both run before super.onDestroy, so the page
			// leaves the registry while the activity is still valid.
			mm.kFinish();
			mm.kFinalize();
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return mm.kCreateDialog(id);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mm.kDispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The activity's own dispatch runs first, and its result is handed to the minister, whose
		// answer is what gets returned.
		return mm.kDispatchTouchEvent(ev, super.dispatchTouchEvent(ev));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mm.kCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		mm.kContextItemSelected(item);
		// Always reports the item as handled, whatever the minister did with it.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mm.kCreateOptionsMenu(menu);
		// Returning true lets the menu be shown after the minister has had its chance to add to
		// it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mm.kOptionsItemSelected(item);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mm.onActivityResult(requestCode, resultCode, data);
	}
}
