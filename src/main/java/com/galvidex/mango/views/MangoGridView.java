/*
 * GridView fixed to five zero-spaced columns with a thumbnail-sized column width, set up the same
 * way by every constructor.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.pop.messenger.R;

import unnamed.MiscHelpers;

public class MangoGridView extends GridView
{

    public MangoGridView(Context context)
    {
        super(context);
        configureGrid();
    }

    public MangoGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configureGrid();
    }

    public MangoGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        configureGrid();
    }

    private void configureGrid()
    {
        // Runs after super, so it overrides any matching XML attributes. With
        // STRETCH_COLUMN_WIDTH, the five columns widen to fill the width, using the thumbnail size
        // as their base width.
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setColumnWidth(MiscHelpers.ThumbnailSizeHelper.getThumbnailSize());
        setNumColumns(5);
        setVerticalSpacing(0);
        setHorizontalSpacing(0);
        setSelector(R.drawable.grid_selector);
        setDrawSelectorOnTop(true);
    }


}
