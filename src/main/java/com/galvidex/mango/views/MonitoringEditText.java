/*
 * Edit text that adds one character width of slack to its measured width and notifies an optional
 * listener after a paste from the context menu. The onCut and onCopy hooks are empty and can be
 * overridden.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;

public class MonitoringEditText extends BackStealerEditText {
	private boolean measureExtraSpace = true;

	private CutCopyPasteListener cutCopyPasteListener;

	public MonitoringEditText(Context context) {
		super(context);
	}

	public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onMeasure(int x, int y) {
		super.onMeasure(x, y);
		// For example, if super measures 200px and a "W" is 14px at the current text size, the
		// width becomes 214px; setMeasureExtraSpace(false) keeps it at 200px.
		if (measureExtraSpace) {
			setMeasuredDimension(getMeasuredWidth() + getCharWidth(), getMeasuredHeight());
		}
	}

	/**  
	 * Simple way to figure out how wide a character is  
	 * @return width of a character  
	 */  
	public int getCharWidth() {  
		// figure out how wide a W is at this font size  
		return (int)getPaint().measureText("W");  
	}

	public void setCutCopyPasteListener(CutCopyPasteListener listener) {
        cutCopyPasteListener = listener;
    }

	@Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass performs the action first, so the listener runs after the paste has been
        // applied, and super's consumed result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onCut();
                break;

            case android.R.id.paste:
                onPaste();
                break;
            case android.R.id.copy:
                onCopy();
                break;
        }
        return consumed;
    }

    public void onCut() {}

    public void onCopy() {}

    public void onPaste() {
        // With no listener set, a paste is not reported.
        if (cutCopyPasteListener != null) {
            cutCopyPasteListener.onClipboardAction();
        }
    }

    public void setMeasureExtraSpace(boolean measureExtraSpace) {
		this.measureExtraSpace = measureExtraSpace;
	}

	public interface CutCopyPasteListener {
        void onClipboardAction();
    }
}
