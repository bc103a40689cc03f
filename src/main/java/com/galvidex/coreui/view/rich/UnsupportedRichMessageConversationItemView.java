/*
 * Shows a conversation row for a rich message type the app cannot display, with text, an optional
 * time line and an optional picture. Both constructors run initViews to inflate the layout and
 * find its children. bindMessage then sets the time line and picture area, and getTextView exposes
 * the text view so callers can fill it.
 */
package com.galvidex.coreui.view.rich;


import com.pop.messenger.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;

import unnamed.CacheManager;
import unnamed.CommunicationsRequest;
import unnamed.PreviewImageMedia;
import unnamed.ScaledBitmapLoader;
import unnamed.TextViewSource;

public class UnsupportedRichMessageConversationItemView extends RelativeLayout implements TextViewSource {
	private Context context;
	private ImageView pictureAttachment;
	private TextView timeText;
	private TextView textView;
	private RelativeLayout pictureLayout;
	private View timeLayout;

    public UnsupportedRichMessageConversationItemView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attributes, so either path inflates
     * the layout exactly once.
     */
    public UnsupportedRichMessageConversationItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        initViews();
    }
    
    protected void initViews() {
        // Inflates into this layout itself, so calling initViews again would append a second copy.
        LayoutInflater.from(getContext()).inflate(R.layout.unsupported_chat_item, this);
        timeText = (TextView) findViewById(R.id.time);
        textView = (TextView) findViewById(R.id.text);
        pictureLayout = (RelativeLayout) findViewById(R.id.picture_layout);
        pictureAttachment = (ImageView) findViewById(R.id.picture_attachement);
        timeLayout = findViewById(R.id.time_layout);
    }
    
    public void bindMessage(CommunicationsRequest.CaptionType captionType, String key, String text, long time, PreviewImageMedia mediaItem, int viewType, boolean showTime) {
    	if (showTime) {
			timeText.setText(UIHelper.DateFormatter.formatDateTime(time, context.getString(R.string.on)));
			timeLayout.setVisibility(VISIBLE);
		} else {
			timeLayout.setVisibility(GONE);
		}
		// A null media item hides the whole picture area.
		if(mediaItem == null) {
		    pictureLayout.setVisibility(View.GONE);
		}
		else {
		    pictureLayout.setVisibility(View.VISIBLE);
			// With media present but an empty local path, the area is shown and nothing is loaded.
			// The image view is then cleared.
			if (!TextUtils.isEmpty(mediaItem.getLocalPath())) {
				// Clears the tag and loads the local file into the attachment through the
				// small-size cache with the display loader, passing 0 as the last argument.
				pictureAttachment.setTag(null);
				CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).load(ScaledBitmapLoader.getDisplay(context), mediaItem.getLocalPath(), pictureAttachment, 0);
			} else {
				pictureAttachment.setImageDrawable(null);
			}
		}
    }
    
	@Override
	public TextView getTextView() {
		return textView;
	}
}
