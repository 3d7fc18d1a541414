/*
 * Unlike Android's Canvas, the text and bitmap draws overridden here paint nothing into the
 * backing bitmap. They only record what lands inside the clip. Translate and scale are followed,
 * but rotations and other matrix changes are not.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The host's part: a canvas that notes where the texts and bitmaps drawn on it land, through its
 * translate, scale, clip, save and restore, so the screen can be read as text row by row.
 */
class Drawing extends Canvas {

	/** Translation, scale and clip (left, top, right, bottom), in pixels of the view's window. */
	private float[] now;
	private final List<float[]> saved = new ArrayList<>();
	/** What was drawn, by the y of its middle in the window, then by x. */
	private final TreeMap<Integer, TreeMap<Float, String>> rows = new TreeMap<>();
	private final Resources res;

	/** A canvas the size of the view (the screen's, before layout), placed where the view is in its window. */
	Drawing(View v) {
		this(v, v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels,
				v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels);
	}

	private Drawing(View v, int w, int h) {
		super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		res = v.getResources();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		now = new float[] { at[0], at[1], 1, 1, at[0], at[1], at[0] + w, at[1] + h };
	}

	/** The drawn rows, top to bottom, each as "y: items left to right". */
	List<String> lines() {
		List<String> out = new ArrayList<>();
		rows.forEach((y, row) -> out.add(y + ": " + String.join("  ", row.values())));
		return out;
	}

	private void note(float x, float y, String s) {
		float px = now[0] + now[2] * x, py = now[1] + now[3] * y;
		if (px >= now[4] && px <= now[6] && py >= now[5] && py <= now[7] && !s.isEmpty()) {
			rows.computeIfAbsent(Math.round(py), k -> new TreeMap<>()).merge(px, s, (a, b) -> a + b);
		}
	}

	private void text(String s, float x, float y, Paint p) {
		// a row's place is the middle of its letters (y is their baseline), where a finger touches it
		note(x, y - p.getTextSize() * 0.4f, s);
	}

	private void bitmap(Bitmap b, float l, float t, float r, float bottom) {
		int id = shadowOf(b).getCreatedFromResId();
		String name = id > 0 ? res.getResourceEntryName(id) : "bitmap";
		Rect at = new Rect(Math.round(now[0] + now[2] * l), Math.round(now[1] + now[3] * t),
				Math.round(now[0] + now[2] * r), Math.round(now[1] + now[3] * bottom));
		note((l + r) / 2, (t + bottom) / 2, "(image " + name + " " + at.left + "," + at.top + "-" + at.right + ","
				+ at.bottom + ")");
	}

	@Override
	public int save() {
		saved.add(now.clone());
		return saved.size();
	}

	@Override
	public int getSaveCount() {
		return saved.size() + 1;
	}

	@Override
	public void restore() {
		// An unmatched restore is ignored here, where Android's Canvas throws
		// IllegalStateException.
		if (!saved.isEmpty()) {
			now = saved.remove(saved.size() - 1);
		}
	}

	@Override
	public void restoreToCount(int count) {
		// A count below 1 acts as 1 here, where Android's Canvas throws IllegalArgumentException
		// for it.
		while (saved.size() >= Math.max(count, 1)) {
			now = saved.remove(saved.size() - 1);
		}
	}

	@Override
	public void translate(float dx, float dy) {
		now[0] += now[2] * dx;
		now[1] += now[3] * dy;
	}

	@Override
	public void scale(float sx, float sy) {
		now[2] *= sx;
		now[3] *= sy;
	}

	@Override
	public boolean clipRect(float l, float t, float r, float b) {
		now[4] = Math.max(now[4], now[0] + now[2] * l);
		now[5] = Math.max(now[5], now[1] + now[3] * t);
		now[6] = Math.min(now[6], now[0] + now[2] * r);
		now[7] = Math.min(now[7], now[1] + now[3] * b);
		return now[4] < now[6] && now[5] < now[7];
	}

	@Override
	public boolean clipRect(int l, int t, int r, int b) {
		return clipRect((float) l, t, r, b);
	}

	@Override
	public boolean clipRect(Rect r) {
		return clipRect((float) r.left, r.top, r.right, r.bottom);
	}

	@Override
	public boolean clipRect(RectF r) {
		return clipRect(r.left, r.top, r.right, r.bottom);
	}

	@Override
	public void drawText(String s, float x, float y, Paint p) {
		text(s, x, y, p);
	}

	@Override
	public void drawText(String s, int start, int end, float x, float y, Paint p) {
		text(s.substring(start, end), x, y, p);
	}

	@Override
	public void drawText(CharSequence s, int start, int end, float x, float y, Paint p) {
		text(s.subSequence(start, end).toString(), x, y, p);
	}

	@Override
	public void drawText(char[] s, int index, int count, float x, float y, Paint p) {
		text(new String(s, index, count), x, y, p);
	}

	@Override
	public void drawBitmap(Bitmap b, float l, float t, Paint p) {
		bitmap(b, l, t, l + b.getWidth(), t + b.getHeight());
	}

	@Override
	public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
		// The source rectangle is ignored: only the place the bitmap lands is recorded, not which
		// part of it is drawn.
		bitmap(b, dst.left, dst.top, dst.right, dst.bottom);
	}

	@Override
	public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
		bitmap(b, dst.left, dst.top, dst.right, dst.bottom);
	}
}
