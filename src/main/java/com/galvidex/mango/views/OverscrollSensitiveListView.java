/*
 * List view that reports a downward overscroll to the event bus and otherwise keeps ListView's
 * overscroll handling.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.EventBus;

public class OverscrollSensitiveListView extends ListView {
	public OverscrollSensitiveListView(Context context) {
		super(context);
	}

	public OverscrollSensitiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverscrollSensitiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A positive deltaY with scrollY at or past zero counts as scrolling down, and it fires on
		// every such call, so one drag can track many events.
		if(deltaY > 0 && scrollY >= 0)
		{
			// report a downward overscroll
			EventBus.getInstance().track(11810);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
