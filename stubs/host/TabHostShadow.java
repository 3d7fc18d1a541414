package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost and TabSpec shadows keep the tab specs in a list and
 * add no tab views, while the chat page (iact.view.IactHandler) reads each tab's title from the
 * TabWidget's children. These shadows replace them, so TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
