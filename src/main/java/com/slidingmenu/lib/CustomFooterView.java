package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear layout that holds one view, set and cleared through setContent.
 */
public class CustomFooterView extends LinearLayout {

	private View content;

	public CustomFooterView(Context context) {
		super(context);
	}

	
	/**
	 * The view stored by the previous call, if any, is removed; a non-null view is added as a
	 * child.
	 */
	public void setContent(View view){
		if(this.content != null){
			this.removeView(content);
		}
		if(view != null){
			this.addView(view);
		}
		
		this.content = view;
	}

}
