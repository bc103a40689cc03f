package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.galvidex.core.app.CoreApplication;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.activities.MangoProfileDetailsScreen;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.utils.InviteHelper;
import com.galvidex.mango.views.layers.LayerPicture;
import com.pop.messenger.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Miscellaneous helper classes
 */
public class MiscHelpers {

    /**
     * Find the length of the longest line in multiline string (separated
     * by new lines).
     *
     * @param textPaint text paint
     * @param text      text
     */
    private static int measureMultilineWidth(Paint textPaint, String text) {
        // String.split drops trailing empty lines. Empty text gives one empty line of width 0.
        String[] lines = text.split("\n");
        int maxLineWidth = 0;
        for (String line : lines) {
            maxLineWidth = Math.max(maxLineWidth, measureLineWidth(textPaint, line));
        }
        return maxLineWidth;
    }

    /**
     * Find the length of one line. PLEASE NOTE that the line has to be one
     * single line, with no new line ('\n' character).
     *
     * @param textPaint text paint, with necessary text style (e.g. size, font, etc.)
     * @param line      line
     */
    private static int measureLineWidth(Paint textPaint, String line) {
        Rect bounds = new Rect();
        // Width is taken from the glyph bounding box, so it can differ from Paint.measureText for
        // the same line.
        textPaint.getTextBounds(line, 0, line.length(), bounds);
        return bounds.width();
    }

    /**
     * Helper class for formatting strings which represent date or time
     */
    public static final class DateFormatHelper {
        /**
         * Formats the timestamp for representation in the UI.
         *
         * @param ctx       context
         * @param timestamp timestamp of the message from DB in milliseconds
         * @param isVideo   whether to format the time only, without the date
         * @return message time formatted for the user's 12h or 24h clock setting
         */
        public static String formatMessageTime(Context ctx, long timestamp, boolean isVideo) {
            // Check if user uses 24h clock or 12h
            boolean is24HourFormatted = DateFormat.is24HourFormat(ctx);
            String dateFormat;

            if (isVideo) {
                dateFormat = is24HourFormatted ? " H:mm" : " h:mm";
            } else {
                dateFormat = is24HourFormatted ? " MMM d, H:mm" : " MMM d, h:mm";
            }

            // Get the date from timeStamp
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            // SimpleDateFormat uses the default locale and time zone, so month names and hours
            // follow the device.
            SimpleDateFormat mTimeFormat = new SimpleDateFormat(dateFormat);
            String returnValue = mTimeFormat.format(calendar.getTime());
            // The 12-hour patterns have no AM/PM field. The marker comes from string resources and
            // is appended. Example: 13:05 gives " 1:05" followed by the pm string. The leading
            // space from the pattern stays in the result.
            if (!is24HourFormatted) {
                returnValue += calendar.get(Calendar.AM_PM) == Calendar.AM ? ctx.getString(R.string.am_pm_indicator_meta_data_am) : ctx.getString(R.string.am_pm_indicator_meta_data_pm);
            }

            return returnValue;
        }
    }

    /**
     * Helper class with methods for setting TextViews.
     */
    public static final class TextViewSizer {

        /**
         * Sets the maximum allowed text width on each of the given text views.
         *
         * @param ctx       context
         * @param textViews textviews
         */
        public static void setMaxWidthForViews(Context ctx, TextView... textViews) {
            int maxTextWidth = getMaxTextWidth(ctx);
            for (TextView textView : textViews) {
                textView.setMaxWidth(maxTextWidth);
            }
        }

        /**
         * Fit the size of the view to the text. This sets minimum size of the view so that it fits
         * the text.
         *
         * @param ctx       context
         * @param textViews textviews
         */
        public static void fitViewsToText(Context ctx, TextView... textViews) {
            int maxTextWidth = getMaxTextWidth(ctx);
            for (TextView textView : textViews) {
                // A fresh Paint carries only the view's typeface and size, which is all the width
                // measurement needs.
                Paint textPaint = new Paint();
                textPaint.setTypeface(textView.getTypeface());
                textPaint.setTextSize(textView.getTextSize());

                float padding = ctx.getResources().getDimension(R.dimen.padding_medium);

                // Example: paddings 10 and 10, padding_medium 8 and a longest line of 100 px give
                // 128.
                int desiredWidth = (int) (textView.getPaddingLeft() + textView.getPaddingRight() + padding +
                        measureMultilineWidth(textPaint, textView.getText().toString()));

                // If the desired size would be larger than max text width,
                // don't set min width on TextView at all
                if (desiredWidth < maxTextWidth) {
                    textView.setMinWidth(desiredWidth);
                } else {
                    // Resets to 0 so a minimum width set on an earlier pass does not hold a view
                    // wider than the maximum.
                    textView.setMinWidth(0);
                }

                // Needed so the new minimum width takes effect on the next layout pass.
                textView.requestLayout();
            }
        }

        /**
         * Helper method for getting the maximum width allowed for a TextView
         *
         * @param ctx context
         * @return max allowed width for TextView for this device screen size
         */
        public static int getMaxTextWidth(Context ctx) {
            TypedValue percentValue = new TypedValue();
            // The dimension must be a float resource with the reference resolved. Example: 0.7 on
            // a screen whose short side is 1080 gives 756.
            ctx.getResources().getValue(R.dimen.light_text_message_max_width, percentValue, true);
            float percentWidth = percentValue.getFloat();

            // Both bounds are exclusive, so 0 and 1 throw as well.
            if (percentWidth < 1 && percentWidth > 0) {
                return (int) (UIHelper.ScreenUtil.getShortSide() * percentWidth);
            } else {
                throw new IllegalArgumentException("Wrong percentage value, must be between 0 and 1");
            }
        }

        /**
         * Get the x radius of the message bubble. It will be equal to half the height of the text
         * view if text is one line only, otherwise the bubble x radius dimension.
         *
         * @param textMessage text message
         */
        @SuppressWarnings("SuspiciousNameCombination")
        public static int getBubbleXRadius(TextView textMessage) {
            // Single line, or not laid out yet with 0 lines: half the height gives fully rounded
            // ends. Before layout the height is 0, so the radius is 0.
            if (textMessage.getLineCount() <= 1) {
                return textMessage.getHeight() / 2;
            } else {
                return textMessage.getResources().getDimensionPixelSize(R.dimen.light_text_bubble_x_radius);
            }

        }

        /**
         * Get the y radius of the message bubble. It will be equal to half the height of the text
         * view if text is one line only, otherwise the bubble y radius dimension.
         *
         * @param textMessage text message
         */
        @SuppressWarnings("SuspiciousNameCombination")
        public static int getBubbleYRadius(TextView textMessage) {
            if (textMessage.getLineCount() <= 1) {
                return textMessage.getHeight() / 2;
            } else {
                return textMessage.getResources().getDimensionPixelSize(R.dimen.light_text_bubble_y_radius);
            }
        }

    }

    /**
     * Utility for mapping Facebook User to a user info object.
     */
    public static final class FacebookUserMapper {

        /**
         * Utility for mapping Facebook User to a user info object.
         *
         * @param gUser - Facebook User
         * @return user represented by a user info object
         */
        public static UserInfoData toContact(GraphUser gUser, Response response) {
            UserInfoData user;
            if (gUser != null) {
                user = new UserInfoData();
            } else {
                return null;
            }
            try {
                user.setUserId(gUser.getId());
                // Email and gender are read from the raw response, not from the user object, so
                // response must hold the same request's data.
                user.setEmail((String) response.getGraphObject().getProperty("email"));
                user.setFirstName(gUser.getFirstName());
                user.setLastName(gUser.getLastName());
                user.setFullName(gUser.getName());
                user.setSex((String) response.getGraphObject().getProperty("gender"));//birthdate (MM/DD/YYYY)
                GraphPlace userlocation = gUser.getLocation();
                if (userlocation != null) {
                    GraphLocation location = userlocation.getLocation();
                    if (location != null) {
                        // The zip is set only when both the place and its location are present.
                        user.setZipCode(location.getZip());
                    }
                }

                if (gUser.getBirthday() != null) {
                    // Parsed in the default time zone, so the birth date is local midnight. A
                    // birthday not in MM/dd/yyyy form is logged and only the date is skipped.
                    user.setBirthDate(new SimpleDateFormat("MM/dd/yyyy").parse(gUser.getBirthday()).getTime());
                }

            } catch (ParseException e) {
                AppLogger.getLogger().log(Level.SEVERE, e);
            }
            return user;
        }
    }

    /**
     * Reports how long an event took, measured from a caller-supplied start time.
     */
    public static class AnalyticsTracker {
        public static void trackEvent(final String serviceName, final boolean success, final String url, final String error, final long startTime) {
            // Elapsed time is in seconds. Example: a start 2500 ms ago gives 2.5.
            float eventDuration = (System.currentTimeMillis() - startTime) / 1000.0f;
            new TrackingTask(serviceName, success, url, error, eventDuration).submit();
        }
    }

    /**
     * Helper class for fading out views before hiding them
     */
    public static class ViewFader {
        public static ViewPropertyAnimator fadeOut(final View view, final Runnable runnable, long fadeDuration) {
            // A duration of -1, or a view that is not VISIBLE, skips the animation. The view is
            // hidden at once, alpha is set back to 1 for the next show, the runnable runs on the
            // calling thread, and null is returned.
            if (view.getVisibility() == View.VISIBLE && fadeDuration != -1) {
                return view.animate().alpha(0.0f).setDuration(fadeDuration).setListener(new FadeOutListener(view, runnable));
            } else {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        }
    }

    /**
     * Checks on layer source types and storage of per-layer bundles inside a params bundle.
     */
    public static class LayerPictureHelper {

        public static boolean isImageSearchLayer(LayerPicture.SourceType sourceType, Payload layerSendingPayload) {
            Assertions.check(DebugFlags.enabled && sourceType != null, "invalid type");
            // instanceof is false for a null payload, so an image search source with no payload is
            // not an image search layer.
            return sourceType == LayerPicture.SourceType.IMAGE_SEARCH && (layerSendingPayload instanceof DefaultLayerState);
        }

        public static boolean isMediaLayer(LayerPicture.SourceType sourceType) {
            Assertions.check(DebugFlags.enabled && sourceType != null, "invalid type");
            return sourceType == LayerPicture.SourceType.CAMERA || sourceType == LayerPicture.SourceType.GALLERY || sourceType == LayerPicture.SourceType.URI;
        }

        public static List<CategoryResults> getSavedLayers() {
            String prevResultsJson = MangoSettings.BingSettings.getResults();
            if (!TextUtils.isEmpty(prevResultsJson)) {
                return CategoryResults.listFromJson(prevResultsJson);
            }
            // Null, not an empty list, when nothing was saved.
            return null;
        }

        public static Bundle getLayerBundle(Bundle params, MediaType mediaType) {
            Bundle layerBundle = null;
            if (params != null) {
                // The key is "layer" plus the enum ordinal, for example "layer2". Reordering
                // MediaType constants changes keys, and bundles stored under the old order are no
                // longer found.
                layerBundle = params.getBundle("layer" + mediaType.ordinal());
            }
            return layerBundle;
        }

        public static Bundle putLayerBundle(Bundle params, Bundle layerBundle, MediaType mediaType) {
            if (params != null && layerBundle != null) {
                // Does nothing if either bundle is null. The same params object comes back so
                // calls can be chained.
                params.putBundle("layer" + mediaType.ordinal(), layerBundle);
            }
            return params;
        }

    }


    /**
     * Helper for extracting fields from mango message cursor
     */
    public static class MangoMessageCursorHelper {

        /**
         * @param cursor cursor
         * @return the local path for the media object which is stored in the database for a mango
         * message or null if media objects are missing or do not have a local path
         */
        public static String getMessageMediaUrl(Cursor cursor) {
            // Column indexes are fixed positions in the message projection. Changing that
            // projection's order breaks every read here. Only the first media object's local path
            // is used.
            String mediaObjectField = cursor.getString(17); //mediaObjectColumn
            String filePath = null;
            if (!TextUtils.isEmpty(mediaObjectField)) {
                List<MediaObject> mediaList = MediaObject.fromJsonArray(mediaObjectField);
                if (mediaList != null && mediaList.size() > 0) {
                    MediaObject mediaObject = mediaList.get(0);
                    filePath = mediaObject.getLocalPath();
                }
            }
            return filePath;
        }

        /**
         * @param cursor cursor
         * @return the thumbnail for a media object
         */
        public static String getPreviewUrl(Cursor cursor) {
            String previewMediaField = cursor.getString(19);
            Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(previewMediaField), "Media object field for a Mango message should not be empty");

            PreviewImageMedia media = (PreviewImageMedia) PreviewImageMedia.fromJson(previewMediaField);
            Checks.require(DebugFlags.enabled && media != null, "invalid preview");

            String imageUrl = media.getUrl();
            return imageUrl;
        }

        /**
         * Checks whether the device ringer is silent or on vibrate.
         *
         * @param ctx context (for getting system services)
         * @return true if device in on silent mode
         */
        public static boolean isSilentMode(Context ctx) {
            AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Vibrate counts as silent as well.
            return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        }

        /**
         * After saving video to file, add it to video collection, so this
         * new media file is visible.
         *
         * @param ctx           context
         * @param processedPath processed video path
         */
        public static void addVideoToGallery(Context ctx, String processedPath) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            content.put(MediaStore.Video.Media.DATA, processedPath);
            ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        }


        /**
         * Checks the description of the message payload.
         *
         * @param cursor - mango message cursor
         * @return true if the message payload has a description
         */
        public static boolean hasDescription(Cursor cursor) {
            boolean isDescriptionPresent = false;
            try {
                String dataField = cursor.getString(20); //dataColumn
                if (!TextUtils.isEmpty(dataField)) {
                    int rotation = cursor.getInt(22); //rotationColumn

                    // Only JSON errors are caught. An empty data column means no description.
                    AppletInfo layerInfo = (AppletInfo) ParserRegistry.getParser(ContentType.fromString(cursor.getString(21))) //contentTypeColumn
                            .parse(new JSONObject(dataField), rotation);

                    if (layerInfo != null && !TextUtils.isEmpty(layerInfo.getDescription())) {
                        isDescriptionPresent = true;
                    }
                }
            } catch (JSONException jsonException) {
                AppLogger.getLogger().log(Level.WARNING, "could not deserialize mango message payload" + jsonException);
            }
            return isDescriptionPresent;
        }

        /**
         * Check if content type of the message is video or not.
         *
         * @param cursor cursor for this message
         * @return boolean indicating if cursor points to a video message
         */
        public static boolean isVideoMessage(Cursor cursor) {
            String contentType = cursor.getString(21);
            // Called on the constant, so a null column gives false.
            return ContentType.MANGO_VIDEO.getContentTypeName().equals(contentType);
        }

    }

    /**
     * Helper class for creating share intents
     */
    public static final class ShareIntentHelper {

        /**
         * Check whether an app is installed on the device or not.
         *
         * @param shareTarget - target app which to check whether is installed or not
         */
        public static boolean isAppInstalled(final SocialApplication shareTarget) {
            boolean isInstalled = false;

            try {
                //Check if app is installed
                MangoApplication.getInstance().getPackageManager().getApplicationInfo(shareTarget.getPackageName(), 0);
                isInstalled = true;

            } catch (PackageManager.NameNotFoundException e) {
                //The app is not installed
                isInstalled = false;
            }

            return isInstalled;
        }

        /**
         * Squares the image at the given path and inserts it into the device image gallery.
         *
         * @return URL of the inserted image
         */
        public static String saveShareBitmap(String capturePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeFile returns null for a missing or undecodable file.
            Bitmap capureBitmap = BitmapFactory.decodeFile(capturePath, options);
            //Before adding a bitmap to the gallery, we need to make sure we square it
            capureBitmap = ImageKeyHelper.makeSquare(capureBitmap);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            capureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // Returns the inserted image's URI as a string, or null if the insert failed.
            return MediaStore.Images.Media.insertImage(CoreApplication.getCoreInstance().getContentResolver(), capureBitmap, ".TempSquareImage", null);
        }

        public static String getResponseText(InviteTextRequest.InvitePurpose invitePurpose) {
            String starShareText = null;
            InviteTextRequest request = new InviteTextRequest(invitePurpose);
            // Forces a fresh request. Null is returned when the message carries an error.
            request.setForceRefresh(true);
            Message message = request.execute();
            if (!MessageUtils.hasError(message)) {
                final InviteTextRequest.InviteText inviteText = (InviteTextRequest.InviteText) message.obj;
                starShareText = inviteText.getText();
            }
            return starShareText;
        }

        /**
         * Launches the given share intent with the given text and file attached
         *
         * @param context                   - context
         * @param shareIntent               - share intent
         * @param shareText                 - text that will go along with the user content
         * @param saveableImageOrVideoFile  - image or video file to attach
         * @param isSentContent             - whether the attached file is a video
         */
        public static void shareFile(final Context context, final Intent shareIntent, final String shareText, final File saveableImageOrVideoFile, final boolean isSentContent) {

            // Passes no uri and attachUri false, so the file's own URI is always attached.
            shareWithAttachment(context, shareIntent, shareText, saveableImageOrVideoFile, null, false, isSentContent);

        }

        public static void shareWithAttachment(final Context context, final Intent shareIntent, final String shareText, final File file, final Uri uri, final boolean attachUri, final boolean isVideo) {
            if (shareText != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            // With a file, the stream is the given uri when attachUri is set, otherwise the file's
            // own URI, and the MIME type is set. Without a file, the uri is attached only when
            // attachUri is set, and no type is set.
            if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                Uri fileUri = attachUri ? uri : Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType(isVideo ? "video/*" : "image/*");
            } else if (file == null && uri != null) {
                if (attachUri) {
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }
            }
            context.startActivity(shareIntent);
        }

        public static void shareText(final Context context, final Intent shareIntent, final String shareText) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(shareIntent);
        }

        public static Intent createShareIntent(String packageName, String resolveClassName, boolean isSentContent) {
            Log.i("TAG", "isSentContent: " + isSentContent);

            Intent shareIntent = InviteHelper.newSendIntent();
            shareIntent.setClassName(packageName, resolveClassName);
            // Package names are matched by substring in this order, so a name containing both
            // "facebook" and "mail" gets only the Facebook event. Packages containing "mms" never
            // get a subject.
            if (packageName.contains("facebook")) {
                AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Facebook", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Facebook");
            } else if (packageName.contains("instagram")) {
                AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Instagram", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Instagram");
            } else if (packageName.contains("twitter")) {
                AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Twitter", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Twitter");
            } else if (!packageName.contains("mms")) {
                if (packageName.contains("mail") || packageName.contains("android.gm") || packageName.contains("email")) {
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, MangoApplication.getInstance().getApplicationContext().getResources().getString(R.string.share_mailapp_subject));
                }
            }
            // Existing flags from newSendIntent are kept by OR-ing. NEW_TASK is needed when the
            // intent is started from a non-Activity context.
            shareIntent.setFlags(shareIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            return shareIntent;
        }

        public static Intent createComponentIntent(String packageName, String resolveClassName) {
            Intent shareIntent = InviteHelper.newBasicIntent();
            shareIntent.setClassName(packageName, resolveClassName);
            return shareIntent;
        }

        /**
         * Shares the image at the given path directly with the given social app
         *
         * @param mediaPath           - Path of the out image where user's content was drawn
         * @param contentPlainMessage - text that will go along with the users content
         * @param targetApp           - Social app where to share (facebook, instagram, twitter)
         * @param isSentContent       - is user trying to share sent or unsent content
         */
        public static void shareImageToApp(String mediaPath, String contentPlainMessage, final SocialApplication targetApp, final boolean isSentContent) {
            Log.i("TAG", "isSentContent: " + isSentContent);

            AppLogger.getLogger().info("ShareWithSocialApplication: share(): path=" + mediaPath + ", message=" + contentPlainMessage);

            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(mediaPath), "Image path can not be empty");

            File mediaFile = new File(mediaPath);
            Assertions.check(DebugFlags.enabled && mediaFile.exists(), "Image path must be valid");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri capturamineFileUri = Uri.fromFile(mediaFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, capturamineFileUri);
            switch (targetApp) {
                case TWITTER:
                    AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Twitter", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Twitter");
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, contentPlainMessage);
                    break;
                case INSTAGRAM:
                    shareIntent.setType("image/*");
                    AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Instagram", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Instagram");
                    break;
                case FACEBOOK:
                    shareIntent.setType("image/*");
                    AnalyticsManager.getInstance().logCombinedEvent("Shared Canvas to Facebook", "Message state", isSentContent ? "Sent" : "Unsent", true, "Shared Canvas", "Facebook");
                    break;
            }

            final List<ResolveInfo> resolveInfos = MangoApplication.getInstance().getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : resolveInfos) {
                // The first resolved activity whose package name contains the target's name is
                // launched. If none matches, the method returns without starting anything.
                if (info.activityInfo.packageName.contains(targetApp.getPackageName())) {
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is required because the activity is started from the application
                    // context. CLEAR_TASK clears that task first.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shareIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name));
                    MangoApplication.getInstance().startActivity(shareIntent);
                    return;
                }
            }
        }

        public static boolean isAppHandling(SocialApplication app, String type) {
            Intent testIntent = new Intent(Intent.ACTION_SEND);
            testIntent.setType(type);
            final List<ResolveInfo> resolveInfos = MangoApplication.getInstance().getPackageManager().queryIntentActivities(testIntent, 0);
            for (final ResolveInfo info : resolveInfos) {
                if (info.activityInfo.packageName.contains(app.getPackageName())) {
                    return true;
                }
            }
            return false;
        }

        public static Intent findLaunchIntent(SocialApplication app, String type) {
            Intent testIntent = new Intent(Intent.ACTION_SEND);
            testIntent.setType(type);
            final List<ResolveInfo> resolveInfos = MangoApplication.getInstance().getPackageManager().queryIntentActivities(testIntent, 0);
            for (final ResolveInfo info : resolveInfos) {
                if (info.activityInfo.packageName.contains(app.getPackageName())) {
                    testIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    testIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name));
                    break;
                }
            }
            // If no package matches, the bare ACTION_SEND intent with only a type comes back.
            // Callers can tell by its null component.
            return testIntent;
        }

        public static void setShareButtonVisibility(boolean isFileExists, boolean isVideo, View ivCanvasShareFacebook, View ivCanvasShareInstagram, View ivCanvasShareTwitter) {
            if (isVideo) {
                //controlling facebook
                if (ShareIntentHelper.isAppInstalled(SocialApplication.FACEBOOK) && !ShareIntentHelper.isAppHandling(SocialApplication.FACEBOOK, "video/*")) {
                    ivCanvasShareFacebook.setVisibility(View.GONE);
                } else {
                    ivCanvasShareFacebook.setVisibility(View.VISIBLE);
                }
                //controlling instagram
                if (ShareIntentHelper.isAppInstalled(SocialApplication.INSTAGRAM) && !ShareIntentHelper.isAppHandling(SocialApplication.INSTAGRAM, "video/*")) {
                    ivCanvasShareInstagram.setVisibility(View.GONE);
                } else {
                    ivCanvasShareInstagram.setVisibility(View.VISIBLE);
                }
                //controlling twitter
                if (ShareIntentHelper.isAppInstalled(SocialApplication.TWITTER) && !ShareIntentHelper.isAppHandling(SocialApplication.TWITTER, "video/*")) {
                    ivCanvasShareTwitter.setVisibility(View.GONE);
                } else {
                    ivCanvasShareTwitter.setVisibility(View.VISIBLE);
                }
            } else {
                ivCanvasShareFacebook.setVisibility(isFileExists ? View.VISIBLE : View.GONE);
                ivCanvasShareInstagram.setVisibility(isFileExists ? View.VISIBLE : View.GONE);
                ivCanvasShareTwitter.setVisibility(isFileExists ? View.VISIBLE : View.GONE);
            }
        }


    }

    /**
     * Utility class for replacing app typeface globally
     */
    public static class FontOverrider {
        /**
         * Overrides the typeface globally
         *
         * @param ctx         context
         * @param fontName    field name to replace
         * @param toOverride  relative path to the font asset to be used as typeface
         */
        public static void overrideTypefaceField(Context ctx, String fontName, String toOverride) {
            try {
                final Typeface customFontToSet = Typeface.createFromAsset(ctx.getAssets(), toOverride);
                Field itemOverride = Typeface.class.getDeclaredField(fontName);

                itemOverride.setAccessible(true);
                // The field is set on null, so it must be static on Typeface. Anything that
                // already holds the old Typeface keeps it. Any failure, a missing asset included,
                // is only logged.
                itemOverride.set(null, customFontToSet);
            } catch (Exception e) {
                AppLogger.getLogger().warning("Can not set custom font " + toOverride + " instead of " + fontName);
            }
        }
    }

    /**
     * Helper for highlighting tappable terms and URLs in the text
     */
    public static class LinkHighlighter {
        /**
         * Underlines the terms string in the text view and makes it tappable.
         *
         * @param tvConditions  text view containing the terms
         * @param activity      activity used for obtaining resources
         * @param clickListener listener called when the terms are tapped
         */
        public static void underlineTermsLink(PTextView tvConditions, Activity activity, View.OnClickListener clickListener) {
            String tvString = tvConditions.getText().toString();
            String termsString = activity.getResources().getString(R.string.mango_underlined_terms_and_conditions);
            // The span covers the first occurrence of the terms string in the view's text.
            UIHelper.LinkSpan.linkifyWithUnderline(tvConditions, tvString, tvString.indexOf(termsString), tvString.indexOf(termsString) + termsString.length(),
                    clickListener, R.color.mango, false);
        }

        /**
         * Finds the URL (only one) in the text, underlines it and sets back to the edit text.
         * Any existing underline will be removed if there is no URL.
         *
         * @param editText text to search.
         */
        public static void underlineUrls(EditText editText) {
            String text = editText.getText().toString();

            String url = findUrl(text);
            SpannableString spannable = new SpannableString(text);

            if (!TextUtils.isEmpty(url)) {
                // The first textual occurrence of the URL is underlined, which is also where the
                // match started.
                final int index = text.indexOf(url);
                spannable.setSpan(new UnderlineSpan(), index, index + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                UnderlineSpan[] spans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
                for (UnderlineSpan span : spans) {
                    spannable.removeSpan(span);
                }
            }

            // The spannable is built from a plain String, so every span the EditText had is
            // dropped when it is set back, and an old underline disappears. setText also fires any
            // TextWatchers on the view.
            editText.setText(spannable);
        }

        public static final Pattern URL_PATTERN =
                Pattern.compile(
                        "\\(?\\b(http(s?)://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]\\.[a-zA-Z]{2,}",
                        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

        /**
         * Finds first URL which matches url pattern in a given string
         *
         * @param text text to search for
         * @return url
         */
        public static String findUrl(String text) {
            Matcher matcher = URL_PATTERN.matcher(text);
            String url = null;

            if (matcher.find()) {
                url = text.substring(matcher.start(1), matcher.end());
            }
            return url;
        }

    }

    /**
     * Utility class for checking if a string contains Latin characters only, and for
     * formatting durations.
     */
    public static class UnicodeTextUtils {
        public static boolean containsNonLatin(String str) {

            boolean hasLatinOnly;
            boolean isOkayBlock;

            char[] c = str.toCharArray();

            for (char aC : c) {

                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(aC);

                isOkayBlock = unicodeBlock.equals(Character.UnicodeBlock.BASIC_LATIN) || unicodeBlock.equals(Character.UnicodeBlock.LATIN_1_SUPPLEMENT);

                hasLatinOnly = (isOkayBlock);

                if (!hasLatinOnly)
                    return true;
            }
            return false;
        }

        public static String formatDuration(int durationInSeconds) {
            int minutes = durationInSeconds / 60;
            int seconds = durationInSeconds % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }

    }

    /**
     * Builds the username share image and runs the share or invite flow around it.
     */
    public static final class ShareUsernameHelper {
        /**
         * Inflates share view for sharing or saving image.
         *
         * @param ctx context
         * @return view
         */
        public static View createShareUsernameView(Context ctx) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null root drops the layout params declared on the XML root.
            View shareUsernameView = inflater.inflate(R.layout.share_username_layout, null);
            int[] colorsArray = ctx.getResources().getIntArray(R.array.share_colors);
            // share_colors must not be empty, because nextInt(0) throws.
            int backgroundColor = colorsArray[new Random().nextInt(colorsArray.length)];
            RelativeLayout container = (RelativeLayout) shareUsernameView.findViewById(R.id.share_layout);
            container.setBackgroundColor(backgroundColor);

            PTextView titleLine1 = (PTextView) shareUsernameView.findViewById(R.id.title_line_1);

            Spannable spanstring = new SpannableString(ctx.getString(R.string.share_title_1));
            // The first character is drawn at twice the size, so share_title_1 must not be empty.
            spanstring.setSpan(new RelativeSizeSpan(2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleLine1.setText(spanstring);

            PTextView username = (PTextView) shareUsernameView.findViewById(R.id.username);
            username.setText(ProfileManager.getInstance().getUsername());

            String avatarUrl = AppSettings.Profile.getProfilePicture();
            TextView userTextAvatar = (TextView) shareUsernameView.findViewById(R.id.account_info_user_text);
            if (avatarUrl != null) {
                ImageView userImageAvatar = (ImageView) shareUsernameView.findViewById(R.id.profile_picture);

                // Cached under the avatar key plus "_circle". The image is cropped to 256x256 and
                // made round, and it is cached only if loading worked. Otherwise initials are
                // shown.
                Bitmap ownAvatar = CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).getBitmap(avatarUrl + "_circle");
                if (ownAvatar == null) {
                    ownAvatar = UIHelper.BitmapUtil.cropCenterFromFile(avatarUrl, 256, 256);
                    if (ownAvatar != null) {
                        ownAvatar = UIHelper.BitmapUtil.makeCircle(ownAvatar);
                        CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).putBitmap(ownAvatar, avatarUrl + "_circle");
                    }
                }

                if (ownAvatar != null) {
                    userImageAvatar.setImageBitmap(ownAvatar);
                } else {
                    userTextAvatar.setText(UIHelper.NameUtil.getInitials(ProfileManager.getInstance().getProfile().getFullName()));
                }
            } else {
                userTextAvatar.setText(UIHelper.NameUtil.getInitials(ProfileManager.getInstance().getProfile().getFullName()));
            }

            return shareUsernameView;
        }

        /**
         * Async task for sharing my username: prepares the share image or requests the invitation
         * text in background, then shows the invite dialog.
         */
        public static class ShareUsernameTask extends AsyncTask<Void, Void, Boolean> {
            private Context context;
            private Bitmap shareBitmap;
            private View shareView;
            private FragmentManager fragmentManager;
            private InviteHelper.InviteListener inviteListener;
            public static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.PNG;
            private List<ResolveInfo> resolveInfos;
            private Uri shareUri;
            private Message requestMessage;
            private String errorMessage;
            private boolean isGenericSend = true;
            private InviteTextRequest.InvitePurpose invitePurpose;

            public ShareUsernameTask(Context context, FragmentManager fragmentManager, InviteHelper.InviteListener inviteListener) {
                this.context = context;
                this.fragmentManager = fragmentManager;
                this.inviteListener = inviteListener;
            }

            /**
             * isTextTypeInvite is stored in isGenericSend. true selects the image share path and
             * false the invite-text request.
             */
            public ShareUsernameTask(Context context, FragmentManager fragmentManager, InviteHelper.InviteListener inviteListener, boolean isTextTypeInvite, InviteTextRequest.InvitePurpose invitePurpose) {
                this(context, fragmentManager, inviteListener);
                this.isGenericSend = isTextTypeInvite;
                this.invitePurpose = invitePurpose;
            }

            @Override
            protected void onPreExecute() {
                DialogFragment progressDialog = UIHelper.Dialog.createProgressDialogWithText(context.getString(R.string.loading), true);
                UIHelper.Dialog.showDialog(fragmentManager, progressDialog, "share_progress_dialog");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (isGenericSend) {
                    resolveInfos = InviteHelper.getShareTargets();

                    // set up view for sharing
                    shareView = createShareUsernameView(context);

                    // set up bitmap for attaching
                    shareBitmap = UIHelper.ScreenshotHelper.createSquareViewBitmap(shareView, 360);

                    File shareFile;
                    if (shareBitmap != null) {
                        shareFile = UIHelper.ScreenshotHelper.saveScreenshot(shareBitmap, IMAGE_FORMAT, 90, "PopShare",
                                "my_pop_username.png");
                    } else {
                        // If capturing the view failed, a file saved earlier at the same path is
                        // reused when it exists. Otherwise shareUri stays null and the dialog gets
                        // no image.
                        String filePath = UIHelper.ScreenshotHelper.getFilePath("PopShare", "my_pop_username.png");
                        shareFile = new File(filePath);
                    }

                    if (shareFile != null && shareFile.exists()) {
                        shareUri = Uri.fromFile(shareFile);
                    }

                    // The image path always shows the dialog, even without an attachment.
                    return true;
                } else {
                    resolveInfos = InviteHelper.getInviteTargets();
                    // invite text
                    InviteTextRequest inviteRequest = new InviteTextRequest(invitePurpose);
                    inviteRequest.setForceRefresh(true);
                    requestMessage = inviteRequest.execute();
                    if (!MessageUtils.hasError(requestMessage)) {
                        final InviteTextRequest.InviteText inviteText = (InviteTextRequest.InviteText) requestMessage.obj;
                        // This field holds the invite text, not an error. It is passed to the
                        // dialog as its message, and the dialog is shown only if the text is
                        // non-empty.
                        errorMessage = inviteText.getText();
                        return !TextUtils.isEmpty(errorMessage);
                    }
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean showDialog) {
                // The progress dialog is dismissed before either result dialog is shown, using the
                // tag it was shown with.
                UIHelper.Dialog.dismissDialog(fragmentManager, "share_progress_dialog");

                if (showDialog) {
                    String from = shareUri != null ? shareUri.toString() : null;
                    DialogFragment inviteDialog = InviteHelper.newInviteDialog(context.getString(R.string.share_username), -1, errorMessage,
                            from, resolveInfos, inviteListener);

                    UIHelper.Dialog.showDialog(fragmentManager, inviteDialog, "send_intent_action_dialog");
                } else if (MessageUtils.isNetworkError(requestMessage)) {
                    UIHelper.Dialog.showDialog(fragmentManager, ListenerActivity.NetworkErrorAlert.create(IoUtils.AudioFeature.isNetworkConnected()), "share_network_error");
                }
            }
        }
    }

    /**
     * Helper for handling media object column and extracting fields.
     */
    public static final class MediaCursorHelper {
        /**
         * Reads the caption of the message, depending on the message category.
         *
         * @param cursor message cursor for this contact
         * @return caption, or null if there is none
         */
        public static String getMessageCaption(Cursor cursor) {
            String messageCaption = null;
            try {
                // Only category 1004, the applet title, and 1001, column 6, have captions. A
                // cursor not positioned on a row ends in the catch and gives null.
                int category = cursor.getInt(15);
                switch (category) {
                    case 1004: {
                        AppletInfo appletInfo = (AppletInfo) UIHelper.MessageCursorHelper.parseRichMedia(cursor);
                        if (appletInfo != null) {
                            messageCaption = appletInfo.getTitle();
                        }
                        break;
                    }
                    case 1001:
                        messageCaption = cursor.getString(6);
                        break;
                    default:
                        Checks.require(DebugFlags.enabled && false, "invalid category: " + category);
                }
            } catch (CursorIndexOutOfBoundsException e) {
                // No handling required, we just don't have a caption.
            }

            return messageCaption;
        }

        /**
         * Returns full size and thumbnail media object
         *
         * @param mediaObjectField JSON string with all media objects
         * @return full size and thumbnail media object
         */
        public static Pair<MediaObject, MediaObject> getLinkPair(String mediaObjectField) {
            MediaObject fullSize = null;
            MediaObject thumb = null;
            if (!TextUtils.isEmpty(mediaObjectField)) {
                List<MediaObject> mediaObjectList = MediaObject.fromJsonArray(mediaObjectField);
                // Reverses the parsed list in place, so the last media object becomes the
                // full-size candidate and the second-to-last the thumbnail. Example: [thumb, full]
                // becomes [full, thumb]. Each one is returned only if it has a local path,
                // otherwise its side of the pair is null. An empty field gives (null, null).
                Collections.reverse(mediaObjectList);
                if (mediaObjectList.size() > 1 && !TextUtils.isEmpty(mediaObjectList.get(1).getLocalPath())) {
                    thumb = mediaObjectList.get(1);
                }
                if (mediaObjectList.size() > 0 && !TextUtils.isEmpty(mediaObjectList.get(0).getLocalPath())) {
                    fullSize = mediaObjectList.get(0);
                }
            }
            return new Pair<MediaObject, MediaObject>(fullSize, thumb);
        }

        /**
         * Checks whether any of {@link MediaObject} has missing thumbnail
         *
         * @param mediaObjectField JSON containing list of {@link MediaObject}s
         * @return true for missing thumbnail
         */
        public static boolean hasMissingThumbnail(String mediaObjectField) {
            if (TextUtils.isEmpty(mediaObjectField)) {
                return false;
            }

            List<MediaObject> mediaObjects = MediaObject.fromJsonArray(mediaObjectField);
            for (MediaObject mediaObject : mediaObjects) {
                // True as soon as any media object, full size or thumbnail, has a server URL but
                // no local path, meaning it still needs downloading. An empty field means nothing
                // is missing.
                if (TextUtils.isEmpty(mediaObject.getLocalPath()) && !TextUtils.isEmpty(mediaObject.getServerUrl())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Helper class for rendering text to bitmaps with auto-fit support
     */
    public static final class TextBitmapRenderer {

        /**
         * Read once when the class is loaded, through MangoApplication.getInstance(). This class
         * must not be touched before the application instance exists. The value is in pixels and
         * is the ceiling that findFittingSize grows back to.
         */
        private static final float DEFAULT_FONT_SIZE = MangoApplication.getInstance().getResources().getDimension(R.dimen.default_font_size_message_field);

        /**
         * Creates watcher for EditText with multiple lines which will dynamically resize the
         * text when text changes (more text means smaller font size).
         *
         * @param textView  textview to resize
         * @param maxWidth  desired width in pixels
         * @param maxHeight desired height in pixels
         * @return text watcher which will resize text
         */
        public static TextWatcher createAutoSizeWatcher(TextView textView, int maxWidth, int maxHeight) {
            return new AutoSizeTextWatcher(textView, maxWidth, maxHeight);
        }

        /**
         * Render bitmap for text.
         *
         * @param textCaption caption
         */
        public static Bitmap renderTextBitmap(int width, int height, String textCaption, String codeName, int bgColor, int textColor) {
            Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);
            canvas.drawColor(bgColor);
            drawCenteredText(canvas, width, height, textCaption, codeName, textColor);
            return textBitmap;
        }

        /**
         * Draw text on canvas with auto-size and centered contents
         *
         * @param canvas       canvas
         * @param width        width
         * @param height       height
         * @param textCaption  caption
         * @param codeName     code name of font
         * @param defaultColor default color
         */
        public static void drawCenteredText(Canvas canvas, int width, int height, String textCaption, String codeName, int defaultColor) {
            int padding = 15;
            // 15 px is the total horizontal and vertical margin, split between both sides.
            // Example: width 300 gives maxWidth 285.
            int maxWidth = width - padding;
            int maxHeight = height - padding;
            boolean hasBrokenWords;
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.setColor(defaultColor);
            mTextPaint.setTypeface(FontManager2.getInstance().getTypeface(FontManager2.FontType.getFontByCodeName(codeName)));

            int textCaptionLength = textCaption.length();
            // The size tier is chosen from the length before truncation. A 700-character caption
            // is cut to its first 640 characters and starts at 22. A 15-character caption starts
            // at 64, and 16 to 160 characters start at 30. All three values are scaled by screen
            // density below.
            if (textCaptionLength > 640) {
                textCaption = textCaption.substring(0, 640);
            }
            float currentTextSize;
            if (textCaptionLength <= 15) {
                currentTextSize = 64f;
            } else if (textCaptionLength <= 160) {
                currentTextSize = 30f;
            } else {
                currentTextSize = 22f;
            }
            StaticLayout staticLayout = null;

            currentTextSize = currentTextSize * UIHelper.ScreenUtil.getDensity();
            hasBrokenWords = false;

            // Builds a layout, then steps the size down by 2 px until the text fits maxHeight and
            // splits no word. The size is lowered after each build, so the layout that is drawn
            // used the value from before the last decrement. Example at density 2 with a
            // 10-character caption: it tries 128, 126, 124 px and so on. Once the size reaches 1
            // or less the last layout is drawn even if it still overflows or breaks a word. The
            // loop always runs at least once, so staticLayout is non-null below.
            while ((staticLayout == null || staticLayout.getHeight() > maxHeight || hasBrokenWords) && currentTextSize > 1) {
                staticLayout = buildLayout(textCaption, mTextPaint, maxWidth, currentTextSize);
                hasBrokenWords = hasWordBreak(textCaption, staticLayout);
                currentTextSize -= 2;
            }

            canvas.save();
            // Integer division happens before the float conversion. With width 300 and maxWidth
            // 285 the text starts at x = 7, not 7.5. It uses the canvas width, which equals the
            // width argument only when the canvas is as wide as the requested area, as in
            // renderTextBitmap.
            float textX = (canvas.getWidth() - maxWidth) / 2;
            float textY = (canvas.getHeight() - staticLayout.getHeight()) / 2;
            canvas.translate(textX, textY);

            staticLayout.draw(canvas);
            canvas.restore();
        }

        /**
         * Custom text watcher which will dynamically set new text size when there is a lot of text
         * in the EditText.
         */
        static class AutoSizeTextWatcher implements TextWatcher {
            private float currentTextSize;
            private TextView textView;
            private int maxWidth;
            private int maxHeight;

            private AutoSizeTextWatcher(TextView textView, int maxWidth, int maxHeight) {
                this.textView = textView;
                this.maxWidth = maxWidth;
                this.maxHeight = maxHeight;
                this.currentTextSize = DEFAULT_FONT_SIZE;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int removedCount, int addedCount) {
                TextPaint textPaint = textView.getPaint();
                int currentHeight = measureLayoutHeight(charSequence, textPaint, maxWidth, currentTextSize);
                float textSize = currentTextSize;
                boolean hasBrokenWords;
                // addedCount 0 means characters were only removed, so the text may grow back.
                // Otherwise it shrinks by 2 px until it fits maxHeight and splits no word, never
                // below 1 px.
                if (addedCount == 0) {
                    // text has been removed - possibly need to scale up
                    textSize = findFittingSize(currentHeight, textSize, charSequence, textPaint);
                } else {
                    // if text is longer than height, scale down
                    hasBrokenWords = hasBrokenWords(charSequence, textPaint, maxWidth, textSize);
                    while ((currentHeight > maxHeight && textSize > 1) || hasBrokenWords) {
                        textSize = Math.max(textSize - 2, 1);
                        currentHeight = measureLayoutHeight(charSequence, textPaint, maxWidth, textSize);
                        hasBrokenWords = hasBrokenWords(charSequence, textPaint, maxWidth, textSize);
                    }

                    // Test newly added character
                    char addedCharacter = charSequence.toString().charAt(start);
                    if (addedCharacter == ' ' && start > 0 && start + 2 < charSequence.length()) {
                        char previousCharacter = charSequence.toString().charAt(start - 1);
                        char nextCharacter = charSequence.toString().charAt(start + 1);
                        // A space typed inside a word can turn one long word into two that wrap
                        // without splitting, so a larger size may fit again.
                        if (previousCharacter != ' ' && nextCharacter != ' ') {
                            // A space split a word - text could still fit while growing
                            textSize = findFittingSize(currentHeight, textSize, charSequence, textPaint);
                        }
                    }
                }

                // don't resize if new size is the same as the old one
                if (currentTextSize != textSize) {
                    // Sizes come from the view's paint and are measured in pixels, so they are
                    // applied in pixels. The line spacing reset matches the 1.0 multiplier and 0
                    // extra used when measuring.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // keep scaling in pixels
                    textView.setLineSpacing(0, 1f);
                    currentTextSize = textSize;
                }
            }

            /**
             * Find the biggest size than still fits the maximum available height.
             *
             * @param currentHeight   current height
             * @param textSize        current textSize
             * @param charSequence    character sequence
             * @param textPaint       text paint
             */
            private float findFittingSize(int currentHeight, float textSize, CharSequence charSequence, TextPaint textPaint) {
                float newSize = textSize;
                // Steps up by 2 px from the given size. It stops once the measured height reaches
                // maxHeight or the size reaches DEFAULT_FONT_SIZE. A size is kept only if it fits
                // maxHeight and splits no word. If no step qualifies, the given size is returned.
                while (currentHeight < maxHeight && textSize < DEFAULT_FONT_SIZE) {
                    textSize = Math.max(textSize + 2, 1);
                    currentHeight = measureLayoutHeight(charSequence, textPaint, maxWidth, textSize);
                    // only accept the size if it fits and no word breaks
                    if (currentHeight <= maxHeight && !hasBrokenWords(charSequence, textPaint, maxWidth, textSize)) {
                        newSize = textSize;
                    }
                }
                return newSize;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing to do here
            }
        }


        /**
         * Has broken words / possible broken hyphenated words when text wraps
         *
         * @param text    text which will be rendered
         * @param layout  layout with text
         */
        private static boolean hasWordBreak(CharSequence text, StaticLayout layout) {
            // Starts at line 1 because a break can only show at the start of a following line.
            // Since such a line starts after index 0, reading the character before its start stays
            // in range.
            for (int i = 1; i < layout.getLineCount(); i++) {
                int currentLineStart = layout.getLineStart(i);
                int currentLineEnd = layout.getLineEnd(i);
                int prevLineStart = layout.getLineStart(i - 1);
                // The length check skips an empty last line, where charAt at the line start would
                // be out of range. A line that starts on whitespace, or follows whitespace, was
                // wrapped between words and is not a break.
                if (currentLineStart != text.length() && !Character.isWhitespace(text.charAt(currentLineStart)) &&
                        !Character.isWhitespace(text.charAt(currentLineStart - 1))) {
                    // the line broke inside a word, search for whitespace
                    // before and after the word which possibly broke
                    int j = currentLineStart; // to the right of current line
                    // The span of the split word is measured outward from the break. j walks right
                    // to the first whitespace or the end of the current line, and k walks left to
                    // the first whitespace or one before the previous line's start. So j - k is
                    // the word length plus one. Example: "abcdef gh" broken after "abc" gives j =
                    // 6, k = -1, j - k = 7. The check that follows therefore reports words of up
                    // to 28 characters as broken and lets words of 29 or more wrap.
                    while (j < currentLineEnd && !Character.isWhitespace(text.charAt(j))) {
                        j++;
                    }
                    int k = currentLineStart - 1; // to the left of current line;
                    while (k >= prevLineStart && !Character.isWhitespace(text.charAt(k))) {
                        k--;
                    }
                    // words of 30 or more characters may span lines
                    if (j - k < 30) {
                        // Word possibly broke
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Measure the height of the layout - if it can be rendered in given size
         *
         * @param text text which will be rendered
         * @param textPaint textpaint - properties required for rendering of the text
         * @param width width of the view
         * @param textSize text size
         * @return the height of the layout - height in pixels will be needed for rendering
         */
        public static int measureLayoutHeight(CharSequence text, TextPaint textPaint, int width, float textSize) {
            // Works on a copy so the view's own paint keeps its size. The layout is built with a
            // 1.0 spacing multiplier, 0 extra and padding included, which onTextChanged matches by
            // resetting line spacing.
            TextPaint mTextPaint = new TextPaint();
            mTextPaint.set(textPaint);
            mTextPaint.setTextSize(textSize);
            StaticLayout staticLayout = new StaticLayout(
                    text,
                    mTextPaint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    true);
            return staticLayout.getHeight();
        }

        /**
         * Create centered static layout with provided caption.
         *
         * @param text     text to render to bitmap
         * @param textPaint    paint settings
         * @param width    max width of bitmap
         * @param textSize size of text
         */
        private static StaticLayout buildLayout(CharSequence text, TextPaint textPaint, int width, float textSize) {
            // Centered alignment here, normal alignment in measureLayoutHeight. Heights from the
            // two can be compared because spacing and padding match.
            TextPaint mTextPaint = new TextPaint(textPaint);
            mTextPaint.set(textPaint);
            mTextPaint.setTextSize(textSize);
            return new StaticLayout(text,
                    mTextPaint,
                    width,
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    0.0f,
                    true);
        }


        /**
         * @param text     text text to render to bitmap
         * @param textPaint    paint settings
         * @param width    max width of bitmap
         * @param textSize size of text
         * @return whether words are broken (shouldn't break)
         */
        private static boolean hasBrokenWords(CharSequence text, TextPaint textPaint, int width, float textSize) {
            StaticLayout layout = buildLayout(text, textPaint, width, textSize);
            return hasWordBreak(text, layout);
        }


    }

    /**
     * Helper class for normalizing the size of the views
     */
    public static final class TextSizeFitter {
        /**
         * If text set to a text view is longer than available width, this method will
         * shrink the size of the text so that text fits in the view.
         *
         * @param textView - view with long text which needs to be shrunk
         * @param maxWidth  -max width for the view which needs to be resized
         */
        public static void shrinkTextToWidth(TextView textView, int maxWidth) {
            float textSize, high, low;
            textSize = textView.getTextSize();
            high = textSize;
            low = 0;

            Paint paint = textView.getPaint();
            String text = textView.getText() != null ? textView.getText().toString() : "";

            paint.setTextSize(textSize);
            if (measureLineWidth(paint, text) <= maxWidth) {
                low = high;
            }

            // binary search for the largest size that fits
            while (high - low > 1) {
                // Binary search on whole pixel sizes. high always holds a size that does not fit
                // or the starting size, and low a size that fits. Example: starting at 40 with
                // text that fits up to 25: 20 fits, 30 doesn't, 25 fits, 27 doesn't, 26 doesn't.
                // The search stops at 25. Empty text measures 0 and always fits.
                textSize = (float) Math.floor((high + low)/2f);
                // Sizes are set on the view's own paint during the search. setTextSize below
                // leaves the view at the chosen size.
                paint.setTextSize(textSize);

                if (measureLineWidth(paint, text) > maxWidth) {
                    high = textSize;
                } else {
                    low = textSize;
                }
            }

            // getTextSize returns pixels, so the result is applied in pixels too.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        }
    }

    /**
     * Helper class for validating the entered username.
     */
    public static final class UsernameValidator {

        /**
         * Validates the username, and returns error code.
         *
         * @param username username to validate
         * @return 0 if valid, -1 too short, -2 doesn't start with letter, -3 has spaces,
         * -4 has illegal characters
         */
        public static int validateUsername(String username) {
            // The order of these checks decides which code is returned. Length comes first so
            // startsWithLetter can read the first character safely, and spaces come before the
            // character scan so a space yields -3, not -4. Examples: "ab" is -1, "1abc" is -2, "ab
            // c" is -3, "ab$c" is -4, "a_b.c" is 0.
            if (!isLongEnough(username)) {
                return -1;
            } else if (!startsWithLetter(username)) {
                return -2;
            } else if (username.contains(" ")) {
                return -3;
            } else {
                Character character = findInvalidChar(username);
                if (character != null) {
                    // Found a character that is not allowed by username rules
                    return -4;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Separate unicode letter parts into letters and accent parts.
         * For example, "é" would be converted into "e" and ` (accent).
         *
         * @param username username to split
         */
        public static String stripAccents(String username) {
            // NFD splits a letter from its accent but keeps both. The marks disappear only when
            // removeUnsafeChars strips non-ASCII. Example: "José" becomes "Jose" plus a combining
            // accent here, then "Jose" after removeUnsafeChars.
            return Normalizer.normalize(username, Normalizer.Form.NFD);
        }

        /**
         * Replace all non ASCII characters, comma, space, and apostrophe with empty string.
         *
         * @param username username to clean up
         */
        public static String removeUnsafeChars(String username) {
            // Removes every non-ASCII character, apostrophes, commas and runs of spaces. Example:
            // "O'Neil, Ann" becomes "ONeilAnn".
            return username.replaceAll("[^\\x00-\\x7F]|'|,| +", "");
        }

        /**
         * Has non-ascii characters (outside of 0x00–0x7F range)
         *
         * @param text to validate
         */
        public static boolean hasNonAscii(String text) {
            String regex = "[\\x00-\\x7F]*";
            // matches must cover the whole string. An empty string matches, so it has no non-ASCII
            // characters.
            return !text.matches(regex);
        }

        /**
         * Validates the email and reports an empty one.
         *
         * @param email email to check
         * @return error code (0 - no errors, 9 - empty, else - error)
         */
        public static int getLengthError(String email) {
            int errorCode = UIHelper.InputValidator.validateEmail(email);
            if (errorCode == 0) {
                if (TextUtils.isEmpty(email)) {
                    // Code 9 is returned only when validateEmail found no error but the input is
                    // empty. Any other nonzero code from validateEmail passes through unchanged.
                    return 9;
                }
                return 0;
            }
            return errorCode;
        }

        /**
         * Do simple validation to check for the validity of the username.
         *
         * @param username username to check
         * @param isUSCountryCode whether a set country when going through the onboarding flow is US or not
         * @return error code, 0 if the username is valid
         */
        public static int getUsernameErrorCode(String username, boolean isUSCountryCode) {

            int usernameValidationCode = UIHelper.InputValidator.validatePinCode(username);

            // The branches are exclusive. A username longer than 25 characters gets 2 even for US,
            // and the US checks run only when validatePinCode returned 0: -5 for not a valid US
            // number, then -6 for a fixed line.
            if (usernameValidationCode == 0 && username.length() > 25) {
                // too long
                usernameValidationCode = 2;
            } else if (isUSCountryCode && usernameValidationCode == 0 && !PhoneNumberValidator.isValidUsNumber(username)) {
                usernameValidationCode = -5;
            } else if (isUSCountryCode && usernameValidationCode == 0 && PhoneNumberValidator.isFixedLine(username)) {
                usernameValidationCode = -6;
            }

            return usernameValidationCode ;
        }

        /**
         * Check if the length of username is valid or not.
         *
         * @param username username for validation
         */
        public static boolean isLongEnough(String username) {
            // Three characters is the minimum. validateUsername relies on this running before
            // startsWithLetter.
            return username.length() >= 3;
        }

        /**
         * Check if username starts with a letter (as defined in ASCII).
         *
         * @param username username to check
         */
        public static boolean startsWithLetter(String username) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(username), "username should not be empty! check length before calling this method!");

            // Only A to Z and a to z count as letters, so "é" or a digit in first place fails.
            Character firstLetter = username.charAt(0);
            return isAsciiLetter(firstLetter);
        }

        /**
         * Find and return character which is not allowed in the username.
         * The username can only contain ASCII letters, numbers, underscores, dashes, and periods.
         *
         * @param username username to validate
         * @return first illegal character, or null of no such character
         */
        public static Character findInvalidChar(String username) {
            for (int i = 0; i < username.length(); i++) {
                Character c = username.charAt(i);
                // Character.isDigit also accepts decimal digits from non-Latin scripts. Only the
                // letter test is limited to ASCII.
                if (!isAsciiLetter(c) && !Character.isDigit(c) && c != '_' && c != '-' && c != '.') {
                    return c;
                }
            }
            return null;
        }

        /**
         * @param c character
         * @return true if char is English (ASCII) alphabet
         */
        private static boolean isAsciiLetter(Character c) {
            return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
        }

    }

    /**
     * Paths in the app's temp download folder. Every file name here starts with "._".
     */
    public static class TempFileHelper {

        /**
         * Returns temporary file name for bitmap processing operations
         * (Default compress profile: PNG)
         */
        public static String createTempImagePath() {
            return createTempImagePathWithFormat(null);
        }


        /**
         * Returns temporary file name for bitmap processing operations
         *
         * @param compressProfile compressor profile {@link Bitmap.CompressFormat}
         */
        public static String createTempImagePathWithFormat(Bitmap.CompressFormat compressProfile) {
            String tempFolder = MangoApplication.getInstance().getTempDownloadPath();
            File dir = new File(tempFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = String
                    .format("mango_%s." + (compressProfile != null ? compressProfile.toString().toLowerCase() : "png"),
                    String.valueOf((int) (Math.random() * 1000000)));
            // Example for JPEG: "._mango_48213.jpeg". The format name is lowercased, and null
            // gives ".png".
            return dir.getPath() + File.separator + "._" + fileName;
        }

        /**
         * Default video file path for processed media
         */
        public static String getProcessedVideoPath() {
            String tempFolder = MangoApplication.getInstance().getTempDownloadPath();
            File dir = new File(tempFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Always the same name, so each processed video replaces the previous one.
            String fileName = String.format("mango_processed.mp4");
            return dir.getPath() + File.separator + "._" + fileName;
        }

        /**
         * @param uid      unique identifier of file
         * @param category category of file type
         * @param create   whether the directory will be created or not
         */
        public static String getDownloadFilePath(String uid, String category, boolean create) {
            try {
                String TEMP_FILE_PREFIX = "._";
                String md5 = IoUtils.GeneralUtils.md5Hex(uid);
                String tempFolder = MangoApplication.getInstance().getTempDownloadPath();
                if (!TextUtils.isEmpty(category)) {
                    tempFolder += File.separator + category;
                }
                File dir = new File(tempFolder);
                if (create && !dir.exists()) {
                    dir.mkdirs();
                }
                // The path is the temp folder, then the category if given, then "._" and the MD5
                // of uid. The same uid and category always give the same path. Null if MD5 is
                // unavailable. With create false, the directory is not made.
                return dir.getPath() + File.separator + TEMP_FILE_PREFIX + md5;
            } catch (NoSuchAlgorithmException md5Exception) {
                AppLogger.getLogger().log(Level.SEVERE, md5Exception);
            }
            return null;
        }

        public static void deleteTempFile(String category) {
            String tempFolder = MangoApplication.getInstance().getTempDownloadPath();
            if (!TextUtils.isEmpty(category)) {
                tempFolder += File.separator + category;
            }
            File dir = new File(tempFolder);
            if (dir.exists()) {
                // With a null or empty category the whole temp download folder is deleted, the
                // folder itself included, not just one category inside it.
                deleteRecursively(dir);
            }
        }

        /**
         * Deletes recursively all files in directory
         *
         * @param fileOrDirectory file or directory
         */
        public static void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory.
                    deleteRecursively(child);
                }
            }
            fileOrDirectory.delete();
        }

        /**
         * Saves bitmap to file using
         * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int, java.io.OutputStream)}.
         *
         * @param bitmap         media to store
         * @param mediaPath      storage path
         * @param compressFormat compress format
         * @param quality        compress quality
         */
        public static void saveBitmapToFile(Bitmap bitmap, String mediaPath, Bitmap.CompressFormat compressFormat, int quality) {

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mediaPath);
                // Failures are only logged. The caller cannot tell whether the file was written.
                boolean successfullyCompressed = bitmap.compress(compressFormat, quality, out);
                AppLogger.getLogger().info("copyToFile(): successfullyCompressed=" + successfullyCompressed);
                out.flush();
            } catch (FileNotFoundException e) {
                AppLogger.getLogger().severe("Exception when copying bitmap into file: " + mediaPath + ": " + e);
            } catch (IOException e) {
                AppLogger.getLogger().severe("Exception when copying bitmap into file: " + mediaPath + ": " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    AppLogger.getLogger().severe("Exception closing bitmap file: " + mediaPath + ": " + e);
                }
            }


        }

    }

    /**
     * Helper for validating US phone numbers
     */
    public static class PhoneNumberValidator {
        private static PhoneNumberUtil phoneNumberUtil;

        public static boolean isValidUsNumber(String number) {
            if (!IoUtils.AvatarLoader.isPossibleNumber(number)) {
                return false;
            }
            Phonenumber.PhoneNumber phoneNumber = parseUsNumber(number);
            if (phoneNumber == null) {
                return false;
            }
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                // A region check on top of general validity. Numbers valid for another region that
                // shares the country calling code are rejected here.
                return phoneNumberUtil.isValidNumberForRegion(phoneNumber, "US");
            }
            return false;
        }

        private static Phonenumber.PhoneNumber parseUsNumber(String number) {
            // This call also assigns the shared phoneNumberUtil field. isValidUsNumber and
            // isFixedLine read that field only after parseUsNumber has run, so this call must stay
            // ahead of any use of phoneNumberUtil.
            phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                // The number is parsed with "US" as the default region, so digits without a
                // leading + are read as a US number.
                return phoneNumberUtil.parse(number, "US");
            } catch (NumberParseException e) {
                return null;
            }
        }

        public static boolean isFixedLine(String number) {
            if (!IoUtils.AvatarLoader.isPossibleNumber(number)) {
                return false;
            }
            Phonenumber.PhoneNumber phoneNumber = parseUsNumber(number);
            if (phoneNumber == null) {
                return false;
            }
            // Only FIXED_LINE matches. libphonenumber reports many US numbers as
            // FIXED_LINE_OR_MOBILE, and those return false.
            return phoneNumberUtil.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE;
        }
    }

    /**
     * Helper for starting the authentication flow
     */
    public static final class AuthFlowHelper {
        public static void startAuthFlow(Activity activity, MangoAuthorization.AuthorizationListener callback) {
            if (!MangoAuthorization.getInstance().isIntermediary()) {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, need to show splash for initial init");
                MangoAuthorization.destroyInstance();
                MangoAuthorization.getInstance().start(activity, callback);
            } else {
                AppLogger.getLogger().log(Level.INFO, "User is not authenticated, initial init was done, skipping splash screen");
                MangoAuthorization.getInstance().resume(activity, callback);
            }
        }

        public static void registerNumberFromSettings(Activity activity, MangoAuthorization.AuthorizationListener callback) {
            AppLogger.getLogger().info("Registering Number From Settings");
            Assertions.check(DebugFlags.enabled && TextUtils.isEmpty(ProfileManager.getInstance().getRegisteredNumber()), "registered number should be empty!");
            MangoAuthorization.getInstance().forceRegistration();
            startAuthFlow(activity, callback);
        }
    }

    /**
     * Helper for camera setup: opening the camera, choosing flash modes and sizes
     */
    public static final class CameraHelper {
        private static File pictureDir;

        public static void init(Context context) {
            pictureDir = context.getDir("camera_module_pic", Context.MODE_PRIVATE);
        }

        public static File getPictureFile() {
            // init must run first. Otherwise pictureDir is null and the path becomes
            // "null/camera_pic.jpg". Each capture reuses the same file name.
            return new File(pictureDir + File.separator + "camera_pic.jpg");
        }

        public static Camera openCamera(int cameraId) {
            Camera camera;
            try {
                // Null when the camera cannot be opened, for example if it is in use or the id
                // does not exist.
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                camera = null;
                AppLogger.getLogger().log(Level.SEVERE, "Camera is not available (in use or does not exist): " + e.getMessage());
            }
            return camera;
        }

        /**
         * @return supported flash modes out of auto, on and off, or null if flash is not supported
         */
        public static List<String> getSupportedFlashModes(Camera camera) {
            // A null flash mode means the camera has no flash.
            if (camera.getParameters().getFlashMode() == null) {
                return null;
            }
            List<String> flashModes = new ArrayList<>();
            List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
            // The result is always ordered auto, on, off, whatever order the device reports. Other
            // modes are left out.
            if (supportedFlashModes.contains("auto")) {
                flashModes.add("auto");
            }
            if (supportedFlashModes.contains("on")) {
                flashModes.add("on");
            }
            if (supportedFlashModes.contains("off")) {
                flashModes.add("off");
            }
            return flashModes;
        }

        public static boolean isTorchSupported(Camera camera) {
            return camera.getParameters().getFlashMode() != null
                    && camera.getParameters().getSupportedFlashModes().contains("torch");
        }

        /**
         * @return first of the preferred values that is supported, or null
         */
        public static String findFirstSupported(List<String> preferred, List<String> supported) {
            if (supported == null) {
                return null;
            }
            // Preference order wins over the order of the supported list.
            for (String value : preferred) {
                if (supported.indexOf(value) >= 0) {
                    return value;
                }
            }
            return null;
        }

        public static String findSupported(String value, List<String> supported) {
            if (supported == null) {
                return null;
            }
            if (supported.indexOf(value) >= 0) {
                return value;
            }
            return null;
        }

        /**
         * Picks the preview size closest in height with a similar aspect ratio, or the closest
         * in height if none has a similar aspect ratio.
         */
        public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
            Assertions.check(DebugFlags.enabled && sizes != null, "Supported camera preview sizes list cannot be null!");
            double targetRatio = (double) width / height;
            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                AppLogger.getLogger()
                        .log(Level.INFO,
                        "CameraModuleHelper: Camera Preview Size - Checking size w/h: " + size.width + " / "
                        + size.height);
                // Aspect ratio tolerance is 0.2. Example for 1920x1080, ratio 1.78: 1280x720 is
                // kept with a height difference of 360, and 1440x1080, ratio 1.33, is skipped even
                // though its height matches exactly.
                if (Math.abs((double) size.width / size.height - targetRatio) > 0.2 || !(Math.abs(size.height - height) < minDiff)) {
                    continue;
                }
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
            if (optimalSize == null) {
                // Fallback when no size is close in ratio: closest height, ratio ignored.
                double minHeightDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - height) < minHeightDiff) {
                        optimalSize = size;
                        minHeightDiff = Math.abs(size.height - height);
                    }
                }
            }
            // sizes must not be empty, since the chosen size is dereferenced here.
            AppLogger.getLogger().log(Level.INFO, "CameraModuleHelper: Using size w/h: " + optimalSize.width + "w " + optimalSize.height);
            return optimalSize;
        }

        /**
         * Picks the picture size closest in height with a similar aspect ratio, or the closest
         * in height if none has a similar aspect ratio.
         */
        public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int width, int height) {
            // Sorts the caller's list in place. Because only a strictly smaller height difference
            // replaces the choice, ties go to whichever size the comparator put first.
            Collections.sort(sizes, new CameraSizeComparator());
            double targetRatio = (double) width / height;
            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                AppLogger.getLogger()
                        .log(Level.INFO,
                        "CameraModuleHelper: Picture Resolution Size - Checking size w/h: " + size.width + " / "
                        + size.height);
                // Sizes whose width/height ratio differs from the target by more than 0.3 are
                // skipped, even on an exact height match.
                if (Math.abs((double) size.width / size.height - targetRatio) > 0.3 || !(Math.abs(size.height - height) < minDiff)) {
                    continue;
                }
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
            if (optimalSize == null) {
                double minHeightDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - height) < minHeightDiff) {
                        optimalSize = size;
                        minHeightDiff = Math.abs(size.height - height);
                    }
                }
            }
            AppLogger.getLogger().info("CameraModuleHelper: Resolution in use (>4.0): " + optimalSize.width + "/" + optimalSize.height);
            return optimalSize;
        }

        public static Camera.CameraInfo getCameraInfo(int cameraId) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info;
        }

        public static int getCameraRotation(int cameraId) {
            return getRotation(getCameraInfo(cameraId));
        }

        /**
         * @return camera orientation, turned by 180 degrees for the front camera
         */
        public static int getRotation(Camera.CameraInfo info) {
            int orientation = info.orientation;
            // Front camera orientation is turned by 180 degrees: 270 becomes 90 and 90 becomes
            // 270. Back camera values pass through unchanged.
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + 180) % 360 : orientation;
        }

        public static boolean isFrontFacing(Camera.CameraInfo info) {
            return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public static boolean isFrontFacingRotated270(Camera.CameraInfo info) {
            return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 270;
        }

        public static boolean isFrontFacingRotated90(Camera.CameraInfo info) {
            return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90;
        }
    }

    /**
     * Helper for evaluating the luminance of views, bitmaps and colors.
     */
    public static final class BitmapColorAnalyzer {

        /**
         * Evaluates the area of the screen behind the view (the view itself is hidden while
         * capturing).
         *
         * @param aView       view
         */
        public static boolean isViewDark(View aView) {

            View rootView = aView.getRootView();
            int visibility = aView.getVisibility();
            // The view is hidden while the root is captured, so its own pixels do not count toward
            // the result. Its previous visibility is put back right after, whatever it was.
            aView.setVisibility(View.INVISIBLE);
            Bitmap bitmap = UIHelper.BitmapUtil.viewToBitmap(rootView);
            aView.setVisibility(visibility);

            Point globalOffset = new Point();
            Rect boundingRect = new Rect();
            // globalOffset becomes the view's top-left in root coordinates, and the rect holds
            // only its visible part. Width and height here are those of the visible area, not the
            // full view.
            aView.getGlobalVisibleRect(boundingRect, globalOffset);
            int width = boundingRect.right - boundingRect.left;
            int height = boundingRect.bottom - boundingRect.top;

            return isRegionDark(bitmap, globalOffset.x, globalOffset.y, width, height);
        }

        /**
         * Evaluates the luminance of a color.
         *
         * @param color color
         */
        public static boolean isColorDark(int color) {
            Assertions.check(DebugFlags.enabled && color != -1, "invalid color");

            return isPixelDark(color);
        }

        /**
         * Evaluates the view area in Bitmap.
         *
         * @param b    bitmap
         * @param aView view
         */
        public static boolean isViewAreaDark(Bitmap b, View aView) {
            // getLeft and getTop are relative to the view's parent, so b must be a bitmap of that
            // parent drawn at its origin.
            return isRegionDark(b, aView.getLeft(), aView.getTop(), aView.getMeasuredWidth(), aView.getMeasuredHeight());
        }

        /**
         * Evaluates the entire Bitmap.
         *
         * @param b Bitmap.
         */
        public static boolean isBitmapDark(Bitmap b) {
            return isRegionDark(b, 0, 0, b.getWidth(), b.getHeight());
        }

        /**
         * Evaluates the average luminance of sampled pixels around the center of the region.
         *
         * @param bitmap        the Bitmap to examine.
         * @param x             left border of the region
         * @param y             top border of the region
         * @param width         region width
         * @param height        region height
         */
        public static boolean isRegionDark(Bitmap bitmap, int x, int y, int width, int height) {
            double[] averagePixel = sampleRegionAverage(bitmap, x, y, width, height);
            if (averagePixel == null) {
                return false;
            }
            double red = averagePixel[0];
            double green = averagePixel[1];
            double blue = averagePixel[2];

            return isDarkLuminance(red, green, blue);
        }

        /**
         * Evaluates the entire Bitmap.
         *
         * @param b Bitmap.
         */
        public static boolean isBitmapDarkAverage(Bitmap b) {
            return isRegionDarkAverage(b, 0, 0, b.getWidth(), b.getHeight());
        }

        /**
         * Evaluates the average luminance of all pixels of the Bitmap (the region is not used).
         *
         * @param bitmap        the Bitmap to examine.
         * @param x             left border of the region
         * @param y             top border of the region
         * @param width         region width
         * @param height        region height
         */
        public static boolean isRegionDarkAverage(Bitmap bitmap, int x, int y, int width, int height) {
            // The x, y, width and height arguments are not used. Every pixel of the bitmap goes
            // into the average.
            double[] averagePixel = bitmapAverage(bitmap);
            if (averagePixel == null) {
                return false;
            }
            double red = averagePixel[0];
            double green = averagePixel[1];
            double blue = averagePixel[2];

            return isDarkLuminance(red, green, blue);
        }

        /**
         * @param bitmap
         * @param x      left border
         * @param y      top border
         * @param width
         * @param height
         */
        public static double[] sampleRegionAverage(Bitmap bitmap, int x, int y, int width, int height) {
            double red = 0.0;
            double green = 0.0;
            double blue = 0.0;
            int pixelCount = 0;

            Checks.require(DebugFlags.enabled && bitmap != null, "Bitmap should not be null here");
            if (bitmap == null) {
                return null;
            }
            int widthPx = bitmap.getWidth();
            int heightPx = bitmap.getHeight();

            // x and y are tested before clamping. An x equal to the bitmap width passes but leaves
            // a width of 0, so no samples are taken. Negative x or y shrink the width or height by
            // the amount cut off, before the right and bottom edges are clamped.
            if (x > widthPx || y > heightPx || width == 0 || height == 0) {
                return null;
            }

            if (x < 0) {
                width += x;
                x = 0;
            }
            if (y < 0) {
                height += y;
                y = 0;
            }

            if (x + width > widthPx) {
                width = widthPx - x;
            }
            if (y + height > heightPx) {
                height = heightPx - y;
            }

            // sample the middle third of the region
            int dW = width / 6;
            // Samples only the middle third of the clamped region, from center minus a sixth to
            // center plus a sixth, every 12 px across and 10 px down. Example: a 120x60 region at
            // 0,0 gives dW 20, dH 10 and center 60,30. Columns 40, 52, 64, 76 and rows 20, 30 give
            // 8 samples. A region narrower or shorter than 6 px after clamping takes no samples.
            // The averages then divide by zero and become NaN.
            int dH = height / 6;

            int originCenterX = x + (width / 2);
            int originCenterY = y + (height / 2);
            for (int pixX = originCenterX - (dW); pixX < originCenterX + (dW); pixX += 12) {
                for (int pixY = originCenterY - (dH); pixY < originCenterY + (dH); pixY += 10) {
                    int sampleX = pixX;
                    int sampleY = pixY;
                    // The clamp covers sample points that land past the bitmap edge when the
                    // region reaches the right or bottom border.
                    if (sampleX >= widthPx) {
                        sampleX = widthPx - 1;
                    }
                    if (sampleY >= heightPx) {
                        sampleY = heightPx - 1;
                    }
                    int pixel = bitmap.getPixel(sampleX, sampleY);
                    int redValue = Color.red(pixel);
                    int greenValue = Color.green(pixel);
                    int blueValue = Color.blue(pixel);

                    // increase the values of colors
                    red += (double) redValue;
                    green += (double) greenValue;
                    blue += (double) blueValue;
                    pixelCount++;
                }
            }

            // calculate average of bitmap r,g,b values
            red /= pixelCount;
            green /= pixelCount;
            blue /= pixelCount;
            return new double[]{red, green, blue};
        }

        /**
         * @param bitmap
         */
        public static double[] bitmapAverage(Bitmap bitmap) {
            double red = 0.0;
            double green = 0.0;
            double blue = 0.0;
            int pixelCount = 0;

            Checks.require(DebugFlags.enabled && bitmap != null, "Bitmap should not be null here");
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // iterate over the bitmap and record the rgb values of each pixel
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    int pixel = bitmap.getPixel(x, y);

                    // extract each color component
                    int redValue = (pixel >> 16) & 0xFF;
                    int greenValue = (pixel >> 8) & 0xFF;
                    int blueValue = (pixel >> 0) & 0xFF;

                    // increase the values of colors
                    red += (double) redValue;
                    green += (double) greenValue;
                    blue += (double) blueValue;

                    pixelCount++;
                }
            }

            // calculate average of bitmap r,g,b values
            red /= pixelCount;
            green /= pixelCount;
            blue /= pixelCount;

            return new double[]{red, green, blue};
        }

        /**
         * @param pixelColor
         */
        public static boolean isPixelDark(int pixelColor) {
            return isDarkLuminance(Color.red(pixelColor), Color.green(pixelColor), Color.blue(pixelColor));
        }

        /**
         * @param red
         * @param green
         * @param blue
         */
        public static boolean isDarkLuminance(double red, double green, double blue) {
            // inverted gray scale value
            double hsp = 1.0 - (0.299 * (red / 255.0) + 0.587 * (green / 255.0) + 0.114 * (blue / 255.0));

            return hsp <= 0.5;
        }

        /**
         * Generate random color for background.
         *
         * @param context application context
         * @return random light_text color for background
         */
        public static int getRandomBackgroundColor(Context context) {
            Random random = new Random();
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.light_text_backgrounds);
            int color = typedArray.getColor(random.nextInt(typedArray.length()), Color.WHITE);
            typedArray.recycle();
            return color;
        }
    }

    /**
     * Builds and parses cache keys whose parts are joined with "><", plus helpers for saving
     * media.
     */
    public static final class ImageKeyHelper {

        private static final String IMAGE_KEY_SEPARATOR = "><";
        public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;


        /**
         * Build key from local files
         *
         * @param modified   last modified date of the file
         * @param rotation   correct rotation of the bitmap (set to 0 when source already has correct orientation)
         * @param sourcePath original path to image
         */
        public static String buildImageKey(long modified, int rotation, String sourcePath) {
            Assertions.check(DebugFlags.enabled && modified >= 0, "invalid id");
            Assertions.check(DebugFlags.enabled && rotation >= 0, "invalid rotation: " + rotation);
            // Key layout is modified><path><rotation. Example: 12345><\/x/a.jpg><90. The id is
            // read back from part 0 and the rotation from part 2 by the parse methods, so this
            // order must not change.
            return TextUtils.join(IMAGE_KEY_SEPARATOR, new String[]{String.valueOf(modified), sourcePath, String.valueOf(rotation)});
        }

        /**
         * Used for parsing image key for media messages
         *
         * @param imageKey key for retrieving image
         */
        public static Pair<Long, Integer> parseImageKeyIdRotation(String imageKey) {
            Assertions.check(DebugFlags.enabled && imageKey.contains(IMAGE_KEY_SEPARATOR), "no separator: " + imageKey);

            // TextUtils.split keeps empty parts, so the part count is fixed by the number of
            // separators. A source path containing "><" would produce more than three parts. The
            // path passed to buildImageKey must not contain the separator.
            final String[] split = TextUtils.split(imageKey, IMAGE_KEY_SEPARATOR);
            Checks.require(DebugFlags.enabled && split != null && split.length == 3, "invalid key: " + imageKey);

            return new Pair<Long, Integer>(Long.parseLong(split[0]), Integer.parseInt(split[2]));
        }

        /**
         * Used for parsing image key for media messages
         *
         * @param imageKey key for retrieving image
         */
        public static Pair<String, Integer> parseImageKeyPathRotation(String imageKey) {
            Assertions.check(DebugFlags.enabled && imageKey.contains(IMAGE_KEY_SEPARATOR), "no separator: " + imageKey);

            final String[] split = TextUtils.split(imageKey, IMAGE_KEY_SEPARATOR);
            Checks.require(DebugFlags.enabled && split != null && split.length == 3, "invalid key: " + imageKey);

            return new Pair<String, Integer>(split[1], Integer.parseInt(split[2]));
        }

        /**
         * Build key for server file.
         *
         * @param fullUrl  url of full size image
         * @param thumbUrl url of small image
         */
        public static String buildUrlKey(String fullUrl, String thumbUrl) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(thumbUrl) || !TextUtils.isEmpty(fullUrl), "fullUrl and thumbUrl are not valid; at least one needs to be valid");
            // TextUtils.join appends each element as an object, so a null fullUrl or thumbUrl ends
            // up in the key as the text "null", and parseUrlKey returns that text, not null.
            return TextUtils.join(IMAGE_KEY_SEPARATOR, new String[]{fullUrl, thumbUrl});
        }

        /**
         * Parse key from server key file
         *
         * @param imageKey key used as cache key
         */
        public static Pair<String, String> parseUrlKey(String imageKey) {
            Assertions.check(DebugFlags.enabled && imageKey.contains(IMAGE_KEY_SEPARATOR), "no separator: " + imageKey);
            final String[] split = TextUtils.split(imageKey, IMAGE_KEY_SEPARATOR);
            Checks.require(DebugFlags.enabled && split != null && split.length == 2, "invalid key: " + imageKey);
            return new Pair<String, String>(split[0], split[1]);
        }

        /**
         * Build key for files on which processing were applied
         * (Used as key on which files are stored)
         *
         * @param processedPath path to processed file
         * @param thumbUrl      url to thumbnail representation of the image
         */
        public static String buildFilePathKey(String processedPath, String thumbUrl) {
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(processedPath), "invalid filePath");
            Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(thumbUrl), "invalid thumbUrl");
            return TextUtils.join(IMAGE_KEY_SEPARATOR, new String[]{processedPath, thumbUrl});
        }

        /**
         * Parse key used as cache key
         *
         * @param imageKey key used as cache key
         */
        public static Pair<String, String> parseFilePathKey(String imageKey) {
            Assertions.check(DebugFlags.enabled && imageKey.contains(IMAGE_KEY_SEPARATOR), "no separator: " + imageKey);
            final String[] split = TextUtils.split(imageKey, IMAGE_KEY_SEPARATOR);
            Checks.require(DebugFlags.enabled && split != null && split.length == 2, "invalid key: " + imageKey);
            return new Pair<String, String>(split[0], split[1]);
        }

        /**
         * Generates a file path for a specified file type.
         * @param context application context
         * @param isTemp  whether the file goes to the temporary download folder
         * @param isVideo whether the file is a video (.mp4) or an image (.png)
         * @return media file path, or null if the directory could not be created
         */
        public static String createMediaFilePath(Context context, boolean isTemp, boolean isVideo) {
            File pictureDestinationDirectory = null;

            if (isTemp) {
                pictureDestinationDirectory = new File(MangoApplication.getInstance().getTempDownloadPath());
            } else {
                // Filesystem folder for saved images
                final String pictureDestinationFolder = Environment.getExternalStorageDirectory() + File.separator +
                        context.getString(R.string.saved_images_folder_name);
                pictureDestinationDirectory = new File(pictureDestinationFolder);
            }
            // Create the directory if necessary
            boolean createdNewFile = pictureDestinationDirectory.exists();
            if (!createdNewFile) {
                createdNewFile = pictureDestinationDirectory.mkdir();
            }
            if (createdNewFile) {
                if (isTemp) {
                    return pictureDestinationDirectory.getPath() + File.separator + "._" + System.currentTimeMillis() + (isVideo ? ".mp4" : ".png");
                } else {
                    return pictureDestinationDirectory.getPath() + File.separator + System.currentTimeMillis() + (isVideo ? ".mp4" : ".png");
                }
            } else {
                return null;
            }
        }

        /**
         * Returns the file path to which the thumbnail image will be saved.
         * @param uid unique identifier of the thumbnail
         * @param createFile whether the directory must also be created or not.
         * @return the file path to which the target thumbnail image will be saved.
         */
        public static String getThumbnailFilePath(String uid, boolean createFile) {
            return TempFileHelper.getDownloadFilePath(uid, "cat_thumb", createFile);
        }

        /**
         * After saving image to file, add it to image collection, so this
         * new media file is visible.
         *
         * @param ctx           context
         * @param processedPath processed image path
         */
        public static void addImageToGallery(Context ctx, String processedPath) {
            ContentValues content = new ContentValues();
            content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // The type is recorded as PNG whatever the file holds.
            content.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            content.put(MediaStore.Images.Media.DATA, processedPath);
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
        }

        /**
         * Show a toast after saving video/image to gallery
         *
         * @param context       context
         * @param isSentContent is sent or unsent state
         */
        public static void showSaveResultToast(Context context, boolean isSentContent, String notShareableVideoCaption) {
            Log.i("TAG", "isSentContent: " + isSentContent);
            final String saveVideoText;
            // Without a caption, the saved-to-folder message is shown. With one, the
            // cannot-be-posted message is shown.
            if (notShareableVideoCaption == null) {
                saveVideoText = String.format(context.getResources().getString(R.string.message_saved_info), context.getResources().getString(R.string.saved_images_folder_name));
            } else {
                saveVideoText = String.format(context.getResources().getString(R.string.social_conversation_video_cannot_be_posted), notShareableVideoCaption);
            }
            UIHelper.ToastHelper.showCenteredToast(context, saveVideoText, Toast.LENGTH_LONG);
            AnalyticsManager.getInstance().logCombinedEvent("Save Canvas to Photo Library", "Message state", isSentContent ? "Sent" : "Unsent", true, "Save Canvas to Photo Library", null);
        }

        /**
         * Centers the bitmap on a white square with the side of its longer dimension.
         */
        public static Bitmap makeSquare(Bitmap bitmap) {
            // Example: 300x200 gives a 300 px side with the image at left 0, top 50. Offsets are
            // whole pixels because of integer division.
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap squareBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(squareBitmap);
            canvas.drawColor(Color.WHITE);// Bitmap canvas has transparent background, let's set white one
            float left = (side - bitmap.getWidth()) / 2;
            float top = (side - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, left, top, null);
            return squareBitmap;
        }
    }

    /**
     * Utility for thumbnail size according to display dimensions.
     */
    public static final class ThumbnailSizeHelper {
        /**
         * Returns thumbnail size in [px] according to device display dimensions
         *
         * @return thumbnail square side size in [px]
         */
        public static int getThumbnailSize() {
            //Scaling to the 1/5 of the short side of the screen size
            return UIHelper.ScreenUtil.getShortSide() / 5;
        }
    }


    /**
     * Helper class for creating profile screen intent
     */
    public static final class ProfileIntentHelper {
        /**
         * Creates the intent which opens the profile screen.
         *
         * @param activityContext activity context (where the profile activity will be show)
         * @param contact         mango contact
         * @param username        unique username
         * @param displayName     display name
         * @param phoneNo         phone number shown in the profile screen
         * @param threadId        thread id
         * @param profileType     profile type
         */
        public static Intent createProfileIntent(Context activityContext, MangoContact contact, String username, String displayName, String phoneNo, Long threadId,
                                                 MangoProfileDetailsScreen.ProfileType profileType, boolean showClearConversation) {
            Intent profileIntent = new Intent(activityContext, MangoProfileDetailsScreen.class);
            // The contact extra is absent, not null, when no contact is given.
            if (contact != null) {
                profileIntent.putExtra("mango.profile.mango.contact", contact);
            }
            profileIntent.putExtra("mango.profile.username", username);
            profileIntent.putExtra("mango.profile.displayName", displayName);
            profileIntent.putExtra("mango.profile.phone.number", phoneNo);
            profileIntent.putExtra("mango.profile.threadId", threadId);
            profileIntent.putExtra("mango.profile.type", profileType);
            profileIntent.putExtra("mango.profile.show_clear_conversation", showClearConversation);
            // CLEAR_TOP reuses a profile screen already on the stack and closes the screens above
            // it.
            profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return profileIntent;
        }

        /**
         * Opens url in the browser app.
         *
         * @param activity parent activity
         * @param urlText  url
         */
        public static void openUrl(Context activity, String urlText) {
            if (!urlText.startsWith("https://") && !urlText.startsWith("http://")) {
                urlText = "http://" + urlText;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlText));
            activity.startActivity(intent);
        }

    }
}
