/*
 * Adapts the instant-reply view: it replaces the base contact views with a profile picture, a top
 * name line and an overlay image, and renders a text preview as a bitmap over the attachment area.
 * updateViewState and setAttachmentBitmap each record state in previewText or scaledWidth and then
 * call updateAttachmentPreview, which either draws the text overlay or clears the background. For
 * group threads, ReplyLoadTask loads the members in the background and hands them to the profile
 * picture.
 */
package com.galvidex.mango.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.coreui.activities.InstantReply;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.views.MangoProfilePictureView;
import com.pop.messenger.R;

import java.util.List;

import unnamed.Checks;
import unnamed.CommunicationsRequest;
import unnamed.ContactFactory;
import unnamed.FontManager2;
import unnamed.ThreadInfo;
import unnamed.GroupLoader;
import unnamed.MangoGroupMember;
import unnamed.MiscHelpers;

public class PopInstantReply extends InstantReply {

    private PTextView topNameView;
    private MangoProfilePictureView profilePictureView;
    private ImageView overlayImageView;

    private String previewText;

    /**
     * Width the attachment would have when scaled to the image view's height; null when there is
     * no bitmap, in which case the preview falls back to the screen's short side.
     */
    private Integer scaledWidth;

    @Override
    public void bindViews() {
        super.bindViews();

        profilePictureView = (MangoProfilePictureView) findViewById(R.id.contact_picture);
        profilePictureView.setProfileSize(MangoProfilePictureView.ProfileSize.GROUP_DETAILS);
        topNameView = (PTextView) findViewById(R.id.tv_top_name);
        overlayImageView = (ImageView) findViewById(R.id.iv_overlay_attachment);
    }


    @Override
    public void bindContactViews() {
        // NOOP
    }

    @Override
    public void showContact() {
        // NOOP
    }

    private void updateAttachmentPreview() {
        // Here hasMedia means a text overlay is drawn; it becomes false only when previewText is
        // empty or null.
        boolean hasMedia = true;

        if (!TextUtils.isEmpty(previewText)) {
            overlayImageView.setVisibility(View.VISIBLE);
        } else {
            overlayImageView.setVisibility(View.GONE);
            hasMedia = false;
        }

        if (hasMedia) {
            profilePictureView.setContact(address, ContactFactory.ContactType.USERNAME, contactName);

            int desiredWidth;
            // Since && binds tighter than ||, the short side is used when the image view exists
            // and is hidden, or when scaledWidth is null; otherwise the preview matches the scaled
            // attachment width.
            if (attachmentImage != null && attachmentImage.getVisibility() == View.GONE || scaledWidth == null) {
                desiredWidth = UIHelper.ScreenUtil.getShortSide();
            } else {
                desiredWidth = scaledWidth;
            }

            // golden-ratio height for the text preview
            int desiredHeight = Math.round(desiredWidth / 1.618034f);
            Bitmap previewBitmap =
                    MiscHelpers.TextBitmapRenderer.renderTextBitmap(desiredWidth, desiredHeight, previewText, FontManager2.FontType.COURIER.getCodeName(), Color.TRANSPARENT, Color.WHITE);

            // A black background is set only when no attachment image is shown, so the white text
            // has something behind it.
            if (attachmentImage == null || attachmentImage.getVisibility() == View.GONE) {
                attachmentLayout.setBackgroundColor(Color.BLACK);
            }
            overlayImageView.setImageBitmap(previewBitmap);
        } else {
            attachmentLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void updateViewState(ReplyState state, String messageText) {
        switch (state) {
            case NEW_MESSAGE:
                // A plain message hides the image and spinner; the message text becomes the
                // overlay.
                attachmentProgress.setVisibility(View.GONE);
                overlayImageView.setImageBitmap(null);
                attachmentImage.setVisibility(View.GONE);
                previewText = messageText;
                break;
            case NEW_MEDIA:
                // Only phone senders get a text overlay with media; for others previewText becomes
                // null and updateAttachmentPreview hides the overlay.
                previewText = senderType == CommunicationsRequest.ParticipantType.PHONE ? messageText : null;
                attachmentImage.setImageBitmap(null);
                overlayImageView.setImageBitmap(null);
                attachmentLayout.setBackgroundColor(Color.TRANSPARENT);
                attachmentProgress.setVisibility(View.VISIBLE);
                this.messageText.setVisibility(View.GONE);
                // Without a group id the avatar is set from the sender at once; with one, the
                // members are loaded first.
                if (TextUtils.isEmpty(groupId)) {
                    profilePictureView.setContact(address, ContactFactory.ContactType.USERNAME, senderName);
                } else {
                    new ReplyLoadTask().execute();
                }
                break;
            case MEDIA_DOWNLOADED:
                attachmentLayout.setBackgroundColor(Color.TRANSPARENT);
                attachmentProgress.setVisibility(View.GONE);
                attachmentImage.setVisibility(View.VISIBLE);
                profilePictureView.setVisibility(View.VISIBLE);
                break;
            case OTHER:
                break;
            default:
                Checks.require(false, "Unknown state !");
                break;
        }
        // Every state, OTHER included, ends by recomputing the preview from the current
        // previewText and scaledWidth.
        updateAttachmentPreview();
    }

    @Override
    public void setAttachmentBitmap(Bitmap bitmap) {
        super.setAttachmentBitmap(bitmap);

        // Reset first, so a null bitmap leaves the preview on the short-side width.
        scaledWidth = null;
        if (bitmap != null) {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int height = attachmentImage.getHeight();
            int width = attachmentImage.getWidth();

            // For example an 800x600 bitmap in a view 300 high gives 800 * 0.5 = 400.
            scaledWidth = Math.round(srcWidth * (height / (float) srcHeight));

            float scale, dx, dy;
            // Fit-centre scaling: a bitmap wider in aspect than the view is scaled to the view's
            // width, otherwise to its height. An 800x600 bitmap in a 400x400 view gives scale 0.5,
            // a 400x300 result, dx 0 and dy 50.
            if (srcWidth / (float) srcHeight > width / (float) height) {
                scale = width / (float) srcWidth;
            } else {
                scale = height / (float) srcHeight;
            }
            int newW = Math.round(srcWidth * scale);
            int newH = Math.round(srcHeight * scale);
            // The offsets use integer division before becoming floats, so an odd leftover drops
            // half a pixel.
            dx = (width - newW) / 2;
            dy = (height - newH) / 2;

            Matrix imageMatrix = new Matrix();
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);

            attachmentImage.setImageMatrix(imageMatrix);
        }
        updateAttachmentPreview();
    }

    @Override
    public void updateSenderName() {
        // In a group the top line holds the conversation name and a second line shows the sender;
        // in a direct chat the second line is hidden.
        if (!TextUtils.isEmpty(groupId)) {
            topNameView.setText(contactName);
            senderNameView.setVisibility(View.VISIBLE);
            senderNameView.setText(getResources().getString(R.string.instant_reply_from) + " " + senderName);
        } else {
            senderNameView.setVisibility(View.GONE);
            // In a direct chat the sender's spelling is shown only when it matches the contact
            // name ignoring case; otherwise the contact name is shown.
            if (!TextUtils.isEmpty(senderName) && senderName.equalsIgnoreCase(contactName)) {
                topNameView.setText(senderName);
            } else {
                topNameView.setText(contactName);
            }
        }
    }

    @Override
    protected int getAvatarSize() {
        return 250;
    }

    class ReplyLoadTask extends AsyncTask<Object, Void, Pair<ThreadInfo, List<MangoGroupMember>>> {

        @Override
        protected Pair<ThreadInfo, List<MangoGroupMember>> doInBackground(Object... paramsObj) {
            return GroupLoader.loadGroup(groupId);
        }

        @Override
        protected void onPostExecute(Pair<ThreadInfo, List<MangoGroupMember>> result) {
            // The pair from loadGroup is used without checks, so a null result or null thread info
            // would throw here on the UI thread.
            final ThreadInfo groupInfo = result.first;
            final List<MangoGroupMember> participants = result.second;
            final String groupName = groupInfo.getCaption();
            profilePictureView.setParticipants(participants, groupName);
        }
    }
}
