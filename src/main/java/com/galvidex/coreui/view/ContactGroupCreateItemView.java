package com.galvidex.coreui.view;

import android.content.Context;
import android.widget.ImageView;

import unnamed.AppResources2.Layout2;

public class ContactGroupCreateItemView extends ContactItemView {

    public ContactGroupCreateItemView(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return Layout2.contact_group_create_item;
    }

    @Override
    protected void setViewVisible(ImageView view, boolean visible) {
        // Here visible maps to the selected state, and the view's visibility is left unchanged.
        view.setSelected(visible);
    }
}
