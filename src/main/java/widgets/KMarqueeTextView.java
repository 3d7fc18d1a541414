/*
 * Changes only the focus answer of a plain TextView; every constructor passes straight through.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text (king_title in mf_frame). A marquee runs only while its view is focused, so this
 * view always reports focus and a long title keeps scrolling.
 */
public class KMarqueeTextView extends TextView {

	public KMarqueeTextView(Context context) {
		super(context);
	}

	public KMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Answers true whatever the real focus is, so another view can hold input focus while this one
	 * keeps scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
