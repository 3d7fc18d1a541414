package host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: Android's Activity.removeDialog dismisses the managed dialog before forgetting
 * it; Robolectric's only forgets it, which would leave progress dialogs on screen.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int id) {
		// The dialog is looked up before super forgets the id, since it can no longer be found by
		// id afterwards.
		Dialog d = getDialogById(id);
		if (d != null)
			d.dismiss();
		super.removeDialog(id);
	}
}
