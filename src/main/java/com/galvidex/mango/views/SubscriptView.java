/*
 * Builds an upgrade prompt by inflating its layout into this RelativeLayout and keeping the title,
 * message and button views found there. Callers fill all three texts through setDialogText, and a
 * click listener set on this view is handed to the button instead.
 */
package com.galvidex.mango.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galvidex.coreui.view.PTextView;
import com.pop.messenger.R;

public class SubscriptView extends RelativeLayout {

    private Button upgradeButton;
    private PTextView titleView;
    private PTextView messageView;

    public SubscriptView(Context context) {
        this(context, null);
    }

    public SubscriptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated children here, so the findViewById
        // lookups below search this view's own tree.
        LayoutInflater.from(getContext()).inflate(R.layout.subscript_layout, this);
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        titleView = (PTextView) findViewById(R.id.upgrade_dialog_title);
        messageView = (PTextView) findViewById(R.id.upgrade_dialog_message);
    }

    /**
     * Overrides the View method so the listener is registered on the upgrade button only; this
     * call never registers it on the surrounding layout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        upgradeButton.setOnClickListener(l);
    }

    public void setDialogText(String title, String message, String buttonText){
        titleView.setText(title);
        messageView.setText(message);
        upgradeButton.setText(buttonText);
    }
}
