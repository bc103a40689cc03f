package com.galvidex.coreui.view;


import com.pop.messenger.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * A view used in the call items. 
 *
 */
public class CallItemView extends LinearLayout {

	/** The time text view. */
	protected TextView timeView;
	
	/** The type text view. */
	protected TextView typeView;
	
    /** The activity context. */
    protected Context context;

    /**
     * Instantiates a new call item view.
     * 
     * @param context
     * 			the context
     */
    public CallItemView(Context context) {
		// Delegates so initViews runs exactly once.
		this(context, null);
	}

	/**
	 * Instantiates a new call item view.
	 * 
	 * @param context
	 * 			the context
	 * @param attrs
	 * 			the attrs
	 */
	public CallItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// initViews runs from the constructor, so a subclass override runs before the subclass's
		// own fields are initialized.
		initViews();
	}
	
	/**
	 * Inits the views.
	 */
	protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.call_item_layout, this);
        
        // These are null if call_item_layout lacks the ids.
        timeView = (TextView) findViewById(R.id.time);
		typeView = (TextView) findViewById(R.id.type);
	}
}
