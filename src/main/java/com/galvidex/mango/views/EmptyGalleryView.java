/*
 * An EmptyGridView that supplies the gallery's empty-state message string from resources.
 */
package com.galvidex.mango.views;

import android.content.Context;

import com.pop.messenger.R;

public class EmptyGalleryView
        extends EmptyGridView
{
    public EmptyGalleryView(final Context context)
    {
        super(context);
    }

    @Override
    public String getEmptyText()
    {
        return getResources().getString(R.string.gallery_empty_view_text);
    }
}
