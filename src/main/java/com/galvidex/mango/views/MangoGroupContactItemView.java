/*
 * Group row view that inflates its own layout, sets the group picture to the addressing profile
 * size, and looks up the name view.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.core.app.CoreApplication;
import com.pop.messenger.R;

public class MangoGroupContactItemView extends RelativeLayout{

    /**
     * Read once when the class is first initialized, so CoreApplication.getCoreInstance() must
     * already return the running application at that point.
     */
    private static final float largePadding = CoreApplication.getCoreInstance().getResources().getDimension(R.dimen.padding_large);

    private MangoProfilePictureView groupPicture;
    private TextView nameView;

    public MangoGroupContactItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MangoGroupContactItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MangoGroupContactItemView(Context context)
    {
        this(context, null, 0);
    }

    private void initView(Context context) {

        // Inflates into this layout; the casts that follow need group_picture to be a
        // MangoProfilePictureView and tv_group_name to be a TextView.
        LayoutInflater.from(context).inflate(R.layout.mango_group_contact_item_view, this);
        groupPicture = (MangoProfilePictureView) this.findViewById(R.id.group_picture);
        groupPicture.setProfileSize(MangoProfilePictureView.ProfileSize.ADDRESSING);
        nameView = (TextView) this.findViewById(R.id.tv_group_name);
    }
}
