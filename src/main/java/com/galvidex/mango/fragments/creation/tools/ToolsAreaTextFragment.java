/*
 * Provides the tools area's text input by inflating its own layout and reporting the TEXT content
 * bar type.
 */
package com.galvidex.mango.fragments.creation.tools;

import android.view.LayoutInflater;
import android.view.View;

import com.pop.messenger.R;

import unnamed.CanvasInputFragment;
import unnamed.ContentBarType;

public class ToolsAreaTextFragment extends CanvasInputFragment {

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.tools_area_text_fragment, null);
	}

	@Override
	public ContentBarType getContentBarType() {
		return ContentBarType.TEXT;
	}
}
