/*
 * Draws a round progress wheel: a translucent disc, a pie wedge from the top sweeping clockwise by
 * angle degrees, then a thin outline. The three paints are static and built once at class load
 * from application colors, so every instance shares them. setAngle only stores the value, and the
 * new wedge appears on the next draw.
 */
package com.galvidex.coreui.view.rich.gifchat;


import com.pop.messenger.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;


public class GifChatMovieProgressWheelIndicator extends View {

	private static final Paint fillPaint;
	private static final Paint backgroundPaint;
	private static final Paint borderPaint;
	/**
	 * One dp converted to pixels once, when the class loads.
	 */
	private static final float strokeWidth = UIHelper.ScreenUtil.dpToPx(1);

	/**
	 * Sweep in degrees: 0 draws no wedge and 360 fills the whole disc.
	 */
	private float angle;

	static {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint
				.setColor(PingerApplication.getInstance().getResources().getColor(R.color.gif_chat_timer));
		fillPaint.setDither(true);
		fillPaint.setFilterBitmap(true);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(
				PingerApplication.getInstance().getResources().getColor(R.color.gif_chat_gray_transparent));
		backgroundPaint.setDither(true);
		backgroundPaint.setFilterBitmap(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint
				.setColor(PingerApplication.getInstance().getResources()
				.getColor(R.color.gif_chat_black_transparent));
		borderPaint.setFilterBitmap(true);
	}

	public GifChatMovieProgressWheelIndicator(Context context) {
		super(context);
	}

	public GifChatMovieProgressWheelIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifChatMovieProgressWheelIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is inset from the view edges; a 50x50 view gives an oval from (1,1) to (48,48),
		// keeping the outline inside the bounds.
		RectF oval = new RectF(1, 1, this.getWidth() - 2, this.getHeight() - 2);
		canvas.drawOval(oval, backgroundPaint);
		// A start of -90 is the top, and a positive sweep runs clockwise; with useCenter true, an
		// angle of 90 fills the top-right quarter.
		canvas.drawArc(oval, -90, angle, true, fillPaint); // Draws filled
															// indicator.
		canvas.drawOval(oval, borderPaint); // Draws indicator border.
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

}
