/*
 * Draws a Button whose background, text colour and font come from custom XML attributes. It
 * measures itself against a default size of 220 by 50 dp unless the parent fixes or caps the size.
 * Only the XML constructors read attributes and apply the style. A button built from code alone
 * keeps theme 0 and gets no background or colour set here.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;

import unnamed.FontManager;

public class PButton extends Button {

	/**
	 * Text colour used only for theme 2.
	 */
	private final static int GREY_TEXT_COLOR = Color.parseColor("#727272");

	/**
	 * Set only through readAttributes, from the custom "theme" attribute, which defaults to 1.
	 */
	private int theme;
	private int font;
	private String typeface;

	/**
	 * Default size in pixels, 220 by 50 dp converted with dpToPx.
	 */
	private int widthPx = UIHelper.ScreenUtil.dpToPx(220);
	private int heightPx = UIHelper.ScreenUtil.dpToPx(50);

	public PButton(Context context) {
		super(context);
	}

	public PButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	public PButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {

		// Custom theme and font are read from the app's res-auto namespace, and typeface from the
		// standard android namespace.
		this.theme = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "theme", 1);
		this.font = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "font", FontManager.FontType.REGULAR.getFont());
		this.typeface = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "typeface");

		applyStyle();
	}


	private void applyStyle() {
		// Drawables come from the application's resources rather than the view's own context.
		Resources resources = PingerApplication.getInstance().getApplicationContext().getResources();
		StateListDrawable drawable = new StateListDrawable();
		int selector;
		int selector_active;
		ColorStateList textSelector = null;

		// Any theme value other than 2 or 3 falls into the combined case with 1. For example,
		// theme 5 gets the same grey drawables as theme 1.
		switch (theme) {
			case 1:
				default:
				selector = R.drawable.btn_grey;
				selector_active = R.drawable.btn_grey_active;
				break;

			case 2:
				selector = R.drawable.btn_lt_grey;
				selector_active = R.drawable.btn_lt_grey_active;
				break;

			case 3:
				selector = R.drawable.btn_periwinkle;
				selector_active = R.drawable.btn_periwinkle_active;
				break;
		}

		// The first entry gives the normal drawable when not pressed, focused or selected. The
		// next three give the active drawable when exactly one of those states holds.
		// StateListDrawable uses the first entry that matches, so this order decides the result.
		drawable.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_focused, -android.R.attr.state_selected }, resources.getDrawable(selector));
		drawable.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused, -android.R.attr.state_selected }, resources.getDrawable(selector_active));
		drawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected }, resources.getDrawable(selector_active));
		drawable.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused, -android.R.attr.state_pressed }, resources.getDrawable(selector_active));
		
		super.setBackgroundDrawable(drawable);

		// Both branches set a single-colour list, so the text colour does not change with button
		// state.
		if (theme == 2) {
			super.setTextColor(ColorStateList.valueOf(GREY_TEXT_COLOR));

		} else {

			textSelector = ColorStateList.valueOf(Color.WHITE);
			super.setTextColor(textSelector);
		}

		// APPLY TYPEFACE
		if (typeface == null) {
			UIHelper.applyTypeface(this, font);
		}

	}
	
	public int getWidthPx() {
		return widthPx;
	}

	/**
	 * The setters only store the size and do not request a layout, so a new value applies on the
	 * next measure pass.
	 */
	public void setWidthPx(int widthPx) {
		this.widthPx = widthPx;
	}

	public int getHeightPx() {
		return heightPx;
	}

	public void setHeightPx(int heightPx) {
		this.heightPx = heightPx;
	}
	
	public void setWidthDp(int widthDp) {
		this.widthPx = UIHelper.ScreenUtil.dpToPx(widthDp);
	}

	public void setHeightDp(int heightDp) {
		this.heightPx = UIHelper.ScreenUtil.dpToPx(heightDp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes only from resolveDimension, per axis, without calling the Button's own
		// measuring.
		setMeasuredDimension(resolveWidth(widthMeasureSpec), resolveHeight(heightMeasureSpec));
	}

	private int resolveWidth(int measureSpec) {
		return resolveDimension(measureSpec, getWidthPx());
	}

	private int resolveHeight(int measureSpec) {
		return resolveDimension(measureSpec, getHeightPx());
	}

	/**
	 * Example with a default of 100 px: UNSPECIFIED gives 100, EXACTLY 300 gives 300, AT_MOST 200
	 * gives 100, and AT_MOST 80 gives 80.
	 */
	private int resolveDimension(int measureSpec, int defaultValue) {
		int size;

		int requestedSize = MeasureSpec.getSize(measureSpec);

		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				// The parent has not imposed any constraint on the child.
				size = defaultValue;
				break;
			case MeasureSpec.EXACTLY:
				// The child needs to be exactly as big as specified.
				size = requestedSize;
				break;
			case MeasureSpec.AT_MOST:
				// The child can be as big as it wants up to the specified size.
				size = Math.min(defaultValue, requestedSize);
				break;
			default:
				size = defaultValue;
				break;
		}

		return size;
	}
}
