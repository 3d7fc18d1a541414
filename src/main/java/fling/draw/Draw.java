/*
 * Static helpers that paint onto an Android Canvas: a two-tone divider line with a gradient
 * shading at each end, and text placed inside a horizontal box by alignment. The divider and
 * gradient helpers build their own Paint. The text helpers set size and alignment on the caller's
 * Paint. The boxed drawText works out an anchor x and hands it to the simpler overload.
 */
package fling.draw;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class Draw {

	/**
	 * 画分割线
	 */
	public static void drawDivideLine(Canvas canvas, int x, int y, int w,
			int color_divide1, int color_divide2, int color_effect) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 画第一条线
		paint.setColor(color_divide1);
		canvas.drawLine(x, y, w, y, paint);

		// 画第二条线，向下偏移半个像素
		paint.setColor(color_divide2);
		canvas.drawLine(x, y + 0.5f, w, y + 0.5f, paint);

		// 画阴影效果
		darwEffects(canvas, color_effect, 0, y - 1, w, 2, 1, 72.0f, -90, x, y);
		darwEffects(canvas, color_effect, 0, y - 1, w, 2, 3, 72.0f, 90, x + w, y);
	}

	/**
	 * 画渐变效果
	 */
	public static void darwEffects(Canvas canvas, int color, int x, int y,
			int w, int h, int sx, float sy, int rotate, int tx, int ty) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The gradient runs from color to fully transparent along a unit vector. The matrix below
		// gives it its real length and direction. CLAMP repeats the end colours outside that span.
		Shader mShader = new LinearGradient(0, 0, 0, 1, color, 0x00000000,
				Shader.TileMode.CLAMP);
		paint.setShader(mShader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		Matrix mShadMatrix = new Matrix();
		// Post-concatenation means the order is scale, then rotate, then translate. sx only
		// stretches across the gradient, where the colour does not vary.
		mShadMatrix.setScale(sx, sy);
		mShadMatrix.postRotate(rotate);
		mShadMatrix.postTranslate(tx, ty);
		mShader.setLocalMatrix(mShadMatrix);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * 计算文字的起始位置并画文字
	 */
	public static void drawText(String text, int x, int y, int w,
			int leftPadding, int rightPadding, Paint.Align align, int textSize,
			Canvas canvas, Paint paint) {
		// Paint.Align has only LEFT, CENTER and RIGHT, so every non-null value sets _x; a null
		// align throws in the switch.
		int _x = 0;
		switch (align) {
		case LEFT:
			_x = x + leftPadding;
			break;
		case CENTER:
			_x = x + w / 2;
			break;
		case RIGHT:
			_x = x + w - rightPadding;
			break;
		}
		// Example: x=10, w=100 and CENTER give the anchor 60. Because the same align is set on the
		// paint, the text is centred on that point; RIGHT with rightPadding 5 anchors its end at
		// 105.
		drawText(text, _x, y, textSize, align, canvas, paint);
	}

	/**
	 * 画文字
	 */
	public static void drawText(String text, int x, int y, int textSize,
			Paint.Align align, Canvas canvas, Paint paint) {
		// These settings stay on the caller's paint after return and affect its later uses.
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		canvas.drawText(text, x, y, paint);
	}
}
