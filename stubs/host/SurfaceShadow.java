package host;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: Robolectric's SurfaceView never gets a surface (no holder callback, a null
 * lockCanvas). As on a phone, the surface here is created and its size told (surfaceCreated,
 * surfaceChanged) before the view is drawn once it is laid out and shown, told again when the size
 * changes, and destroyed when the view leaves its window; lockCanvas gives a canvas over the view,
 * and the frame last posted is what the screen shows.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	/** The size the callbacks were told; 0 while there is no surface. */
	private int width, height;
	private Drawing frame;
	private final ViewTreeObserver.OnPreDrawListener beforeDraw = () -> {
		update(view.isShown() ? view.getWidth() : 0, view.isShown() ? view.getHeight() : 0);
		return true;
	};

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		ViewTreeObserver o = view.getViewTreeObserver();
		o.addOnPreDrawListener(beforeDraw);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				o.removeOnPreDrawListener(beforeDraw);
				update(0, 0);
			}
		});
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The texts and pictures of the frame last posted, as rows (none before the first). */
	List<String> frame() {
		return frame == null ? List.of() : frame.lines();
	}

	private void update(int w, int h) {
		if (w == width && h == height || (w == 0 || h == 0) && width == 0) {
			return;
		}
		boolean had = width > 0;
		width = w > 0 && h > 0 ? w : 0;
		height = width > 0 ? h : 0;
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			if (width == 0) {
				c.surfaceDestroyed(holder);
				continue;
			}
			if (!had) {
				c.surfaceCreated(holder);
			}
			c.surfaceChanged(holder, PixelFormat.RGB_565, width, height);
		}
	}

	private class Holder extends FakeSurfaceHolder {

		@Override
		public Canvas lockCanvas() {
			return width == 0 ? null : new Drawing(view);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored, and every call gets a canvas over the whole view; on
			// Android the canvas from lockCanvas(Rect) is clipped to that rectangle.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Posting only keeps this canvas as the frame that frame() reads back, while Android
			// sends the buffer on to the display.
			frame = (Drawing) canvas;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}
	}
}
