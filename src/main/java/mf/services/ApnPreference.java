/*
 * Draws each APN entry with a radio button whose checked state comes from one static key, so
 * checking any entry moves the mark across the whole list. The key is process-wide: it outlives
 * the screen and is shared by every list that uses these entries.
 */
package mf.services;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * One access point in ApnSettings: title, summary and a radio button (layout mf_apn_pref_layout,
 * id king_radiobutton). The checked key is shared by all entries, so only one shows checked;
 * checking one reports its key (the APN id) to the change listener.
 */
public class ApnPreference extends Preference implements CompoundButton.OnCheckedChangeListener {

	//当前选中的接入点
	private static String checkedKey = null;

	public ApnPreference(Context context) {
		super(context);
		setLayoutResource(context.getResources().getIdentifier("mf_apn_pref_layout", "layout",
				context.getPackageName()));
	}

	/**
	 * Marks this entry as the checked one.
	 */
	public void setChecked() {
		// Only changes the shared key; the button shows the new state at the next bind.
		checkedKey = getKey();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View v = view.findViewById(getContext().getResources().getIdentifier("king_radiobutton", "id",
				getContext().getPackageName()));
		if (v instanceof RadioButton) {
			RadioButton rb = (RadioButton) v;
			// The listener is removed first so that showing the state does not count as a choice.
			rb.setOnCheckedChangeListener(null);
			// An entry with a null key is never shown as checked.
			rb.setChecked(getKey() != null && getKey().equals(checkedKey));
			rb.setEnabled(isSelectable());
			rb.setOnCheckedChangeListener(this);
		}
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Only a new check changes the key; an uncheck has no effect here.
		if (isChecked) {
			checkedKey = getKey();
			callChangeListener(getKey());
			// Rebinds the list, which unchecks the entry checked before.
			notifyChanged();
		}
	}
}
