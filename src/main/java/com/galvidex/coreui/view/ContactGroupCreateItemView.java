/*
 * A contact item for group creation with its own layout. It shows its marker by selection rather
 * than by visibility.
 */
package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.widget.ImageView;


public class ContactGroupCreateItemView extends ContactItemView {

    public ContactGroupCreateItemView(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_group_create_item;
    }

    @Override
    protected void setViewVisible(ImageView view, boolean visible) {
        // The view stays on screen and only toggles its selected state.
        view.setSelected(visible);
    }
}
