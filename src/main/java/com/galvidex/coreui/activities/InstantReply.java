/*
 * Shows an incoming message in a transparent pop-up: the sender name, the text, and either the
 * contact or group picture or, for media messages, an attachment area with a progress bar.
 * onCreate and onNewIntent both read the intent extras into fields and then render the event they
 * describe, so a reused instance redraws for each new intent. While alive, it listens on the
 * EventBus for 1065, which closes it, and for 1066, which crops a picture and hands it to a
 * BitmapUpdateTask on the UI thread. The view button opens the matching conversation, and the
 * close button just finishes. onPicturesReceived, setAttachmentBitmap and getAvatarSize are empty
 * or default hooks that subclasses can override.
 */
package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.EllipsizeableTextView;
import com.galvidex.coreui.view.PTextView;

import unnamed.AbstractRequest;
import unnamed.BitmapUpdateTask;
import unnamed.Checks;
import unnamed.ContactPhotoLoader;
import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.EmojiManager;
import unnamed.EventBus;
import unnamed.CacheManager;
import unnamed.NotificationEvent;
import unnamed.NotificationHelper;
import unnamed.CommunicationsRequest;
import unnamed.RequestCallback;
import unnamed.SpecialConversation;

public class InstantReply extends Activity implements RequestCallback
{
    /**
     * Set only for group events and reset to null otherwise; showContact uses it to choose between
     * the group picture and the one-to-one contact picture.
     */
    protected String groupId;
    protected long threadId;
    protected long messageId;
    protected String address;
    protected String contactName;
    /**
     * Kept from the previous intent when a new one lacks "senderType"; only USERNAME changes the
     * conversation intent the view button builds.
     */
    protected CommunicationsRequest.ParticipantType senderType;
    protected String senderName;
    public ImageView attachmentImage;
    protected ProgressBar attachmentProgress;
    protected RelativeLayout attachmentLayout;
    protected PTextView senderNameView;
    public EllipsizeableTextView messageText;

    protected RelativeLayout contactLayout;
    protected TextView contactInitials;
    protected ImageView backgroundImage;
    protected ImageView contactPicture;
    protected ImageView contactPictureMask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //make background transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.instant_reply);
        // Views are bound first because both following calls write to them. readIntentExtras must
        // come before handleEventIntent, which reads the address, name and group id it fills.
        bindViews();
        readIntentExtras(getIntent());
        handleEventIntent(getIntent());
        // Registered once here, not again in onNewIntent, and removed in onDestroy.
        registerEventListeners();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and the button listener reads "isGroupEvent" from it.
        setIntent(intent);
        readIntentExtras(intent);
        handleEventIntent(intent);
    }

    public void bindViews()
    {
        attachmentProgress = (ProgressBar) findViewById(R.id.progress_attachment);
        attachmentLayout = (RelativeLayout) findViewById(R.id.rl_attachment_layout);
        attachmentImage = (ImageView) findViewById(R.id.iv_attachment);
        senderNameView = (PTextView) findViewById(R.id.tv_sender_name);
        ButtonClickListener clickListener = new ButtonClickListener();
        findViewById(R.id.iv_btn_close).setOnClickListener(clickListener);
        findViewById(R.id.view_button).setOnClickListener(clickListener);
        messageText = (EllipsizeableTextView) findViewById(R.id.ellipsized_message);
        bindContactViews();
    }

    public void bindContactViews()
    {
        ((ImageView) findViewById(R.id.iv_application_icon)).setImageResource(PingerApplication.getInstance().getAppletConfig().getThemeResId());
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact_picture);
        contactPictureMask = (ImageView) findViewById(R.id.iv_contact_picture_mask);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        contactInitials = (TextView) findViewById(R.id.iv_contact_text);
        contactPicture = (ImageView) findViewById(R.id.iv_contact_picture);
    }

    private void registerEventListeners()
    {
        // These two codes are exactly the ones onRequestCompleted handles.
        EventBus.getInstance().register(1065, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(1066, this, Integer.MIN_VALUE);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public enum ReplyState
    {
        NEW_MEDIA, NEW_MESSAGE, MEDIA_DOWNLOADED, OTHER
    }

    /**
     * Decides which of the attachment, progress, contact and text views show for a state. The text
     * argument only decides the text view's visibility; it is not displayed here.
     */
    public void updateViewState(ReplyState messageType, String text)
    {
        switch (messageType)
        {
            case NEW_MESSAGE:
                attachmentProgress.setVisibility(View.GONE);
                attachmentLayout.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the contact area's space, and the text branch
                // of handleEventIntent then calls showContact, which makes it visible.
                contactLayout.setVisibility(View.INVISIBLE);
                messageText.setVisibility(View.VISIBLE);
                break;
            case NEW_MEDIA:
                // Clearing the old bitmap keeps an earlier attachment from showing while the new
                // media loads, which matters when onNewIntent reuses the activity.
                attachmentImage.setImageBitmap(null);
                attachmentProgress.setVisibility(View.VISIBLE);
                attachmentLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                // For media, the text view is hidden when the accompanying text is null or empty.
                messageText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                break;
            case MEDIA_DOWNLOADED:
                attachmentProgress.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                messageText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                attachmentLayout.setVisibility(View.VISIBLE);
                break;
            case OTHER:
                // OTHER leaves every view as it is.
                break;
            default:
                Checks.require(DebugFlags.enabled && false, "Unknown state !");
                break;
        }
    }

    private void handleEventIntent(Intent intent)
    {
        int type = intent.getIntExtra("eventType", -1);
        Checks.require(DebugFlags.enabled && type != -1, "eventType is missing");
        // Type 0 renders as NEW_MESSAGE with the contact picture, and type 1 as NEW_MEDIA, with
        // the picture paths passed to onPicturesReceived. Any other value changes no views but
        // still refreshes the sender name.
        switch (type)
        {
            case 0:
                String text = intent.getStringExtra("text");
                updateViewState(ReplyState.NEW_MESSAGE, text);
                messageText.setText(EmojiManager.getInstance().buildSpannable(text, messageText));
                showContact();
                break;
            case 1:
                String messageTextWithMedia = intent.getStringExtra("text");
                updateViewState(ReplyState.NEW_MEDIA, messageTextWithMedia);
                messageText.setText(EmojiManager.getInstance().buildSpannable(messageTextWithMedia, messageText));
                String path = intent.getStringExtra("picture");
                String pathSmallIcon = intent.getStringExtra("picture_secondary");
                // The base onPicturesReceived does nothing, so here the media branch shows only
                // the progress bar and text.
                onPicturesReceived(path, pathSmallIcon);
                break;

        }
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(contactName), "time is empty !");
        updateSenderName();
    }

    public void updateSenderName()
    {
        senderNameView.setText(contactName);
    }

    protected void readIntentExtras(Intent intent)
    {
        threadId = intent.getLongExtra("threadId", -1);
        Checks.require(DebugFlags.enabled && threadId != -1, "threadId is missing");
        messageId = intent.getLongExtra("messageId", -1);
        Checks.require(DebugFlags.enabled && messageId != -1, "messageId is missing");
        address = intent.getStringExtra("address");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(address), "empty address");
        contactName = intent.getStringExtra("name");
        senderName = intent.getStringExtra("sender_name");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(contactName), "name is missing");
        final boolean isGroupEvent = intent.getBooleanExtra("isGroupEvent", false);
        if (isGroupEvent)
        {
            groupId = intent.getStringExtra("groupId");
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(groupId), " group id is empty !");
        }
        else
        {
            // Reset so that a group id from an earlier intent cannot carry into a one-to-one event
            // delivered through onNewIntent.
            groupId = null;
        }

        String senderTypeString = intent.getStringExtra("senderType");
        if (!TextUtils.isEmpty(senderTypeString))
        {
            // Left unchanged when the extra is empty, so the value can carry over from an earlier
            // intent.
            senderType = CommunicationsRequest.ParticipantType.fromString(senderTypeString);
        }
    }

    public void setAttachmentBitmap(Bitmap bitmap)
    {
    }

    @Override
    public void onRequestCompleted(AbstractRequest response, Message message)
    {
        switch (message.what)
        {
            case 1065:
                finish();
                break;
            case 1066:
                // Skipped once the activity is finishing, so no bitmap work is done for a closing
                // pop-up.
                if (!isFinishing())
                {
                    final NotificationEvent event = (NotificationEvent) message.obj;
                    // The picture is cropped to a square of getAvatarSize dp converted to pixels
                    // (100 dp by default) on whatever thread delivers the event. runOnUiThread
                    // then applies it on the UI thread, immediately if already there.
                    final Bitmap bitmap = UIHelper.BitmapUtil.cropCenterFromFile(event.getPicturePath(), UIHelper.ScreenUtil.dpToPx(getAvatarSize()), UIHelper.ScreenUtil.dpToPx(getAvatarSize()));
                    runOnUiThread(new BitmapUpdateTask(this, bitmap, event));
                }
                break;
        }
    }

    public void showContact()
    {
        contactLayout.setVisibility(View.VISIBLE);
        // Three cases: a one-to-one special conversation, a one-to-one contact, or a group.
        if (TextUtils.isEmpty(groupId))
        {
            // The special conversation address shows the app logo on a transparent background
            // instead of initials or a photo.
            if (SpecialConversation.PINGER_CONVERSATION.matchAddress(address))
            {
                contactInitials.setVisibility(View.INVISIBLE);
                contactPicture.setVisibility(View.INVISIBLE);
                contactPictureMask.setVisibility(View.INVISIBLE);
                backgroundImage.setBackgroundResource(android.R.color.transparent);
                backgroundImage.setImageResource(R.drawable.pinger_logo_welcome);
            }
            else
            {
                contactInitials.setVisibility(View.VISIBLE);
                contactPicture.setVisibility(View.VISIBLE);
                contactPictureMask.setVisibility(View.VISIBLE);
                backgroundImage.setBackgroundResource(R.drawable.circle_black);
                backgroundImage.setImageBitmap(null);

                // Initials from the contact name are shown along with the photo that the small
                // cache loads for this address, with a transparent color passed as the
                // placeholder.
                final String initials = UIHelper.NameUtil.getInitials(contactName);
                contactInitials.setText(initials);
                contactPicture.setTag(null);

                CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
                        .load(ContactPhotoLoader.getDatabaseInstance(), address, contactPicture, android.R.color.transparent);
            }
        }
        else
        {
            // Groups get no initials or mask, and their picture is loaded by group id instead of
            // by address.
            contactPictureMask.setVisibility(View.INVISIBLE);
            contactInitials.setVisibility(View.INVISIBLE);
            backgroundImage.setBackgroundResource(android.R.color.transparent);
            backgroundImage.setImageBitmap(null);
            contactPicture.setVisibility(View.VISIBLE);

            CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
                    .load(ContactPhotoLoader.getDatabaseInstance(), groupId, contactPicture, android.R.color.transparent);
        }

    }

    protected void onPicturesReceived(String path, String pathSmallIcon)
    {
        //Override me if you have to do something
    }

    /**
     * Size in dp, converted to pixels before cropping in onRequestCompleted.
     */
    protected int getAvatarSize()
    {
        return 100;
    }

    class ButtonClickListener implements View.OnClickListener
    {
        private ButtonClickListener()
        {
        }

        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if(id == R.id.view_button)
            {
                final boolean isUsername = senderType == CommunicationsRequest.ParticipantType.USERNAME;
                // Group versus one-to-one is chosen from the current intent's "isGroupEvent"
                // extra, and finish follows so the pop-up closes once the conversation opens.
                Intent intent = getIntent().getBooleanExtra("isGroupEvent", false) ?
                        NotificationHelper.createGroupConversationIntent(contactName, address, threadId, messageId, groupId, isUsername) :
                        NotificationHelper.createConversationIntent(contactName, address, threadId, messageId, isUsername);
                startActivity(intent);
                finish();
            }
            else if(id == R.id.iv_btn_close)
            {
                finish();
            }
        }
    }

    // accessors used by BitmapUpdateTask
    public static ImageView getContactPicture(InstantReply activity)
    {
        return activity.contactPicture;
    }

    public static long getThreadId(InstantReply activity)
    {
        return activity.threadId;
    }
}
