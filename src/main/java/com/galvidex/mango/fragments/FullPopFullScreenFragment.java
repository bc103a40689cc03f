/*
 * Shows a single message full screen: sender, time, an optional preview image, a "seen by" status,
 * and a music or video player, plus a tap target that opens a deeplink or the first URL in the
 * caption. The caller passes the cursor, row, displayId, extra info and autoplay flag through
 * setMessageData before the view is created, and onViewCreated then binds that row once in
 * bindMessage. Playback starts at the end of binding when autoplay was requested, or when a
 * FullPopFullScreenDisplayed hub event carries this fragment's displayId. Hub events arrive only
 * between onResume and onPause, and onPause also resets the video view.
 */
package com.galvidex.mango.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.views.MangoMusicView;
import com.galvidex.mango.views.MangoVideoView;
import com.pop.messenger.R;
import com.alronex.hub.Handles;

import java.util.List;
import java.util.Map;

import unnamed.AppletInfo;
import unnamed.BitmapSource;
import unnamed.CacheManager;
import unnamed.OpenLinkClickListener;
import unnamed.DeepLinkHandler;
import unnamed.LinkClickListener;
import unnamed.MangoVideoContent;
import unnamed.MediaObject;
import unnamed.MediaObjectDownloadManager;
import unnamed.MessageStatus;
import unnamed.MiscHelpers;
import unnamed.PreviewImageMedia;
import unnamed.SizedImageLoader;
import unnamed.StartConversationTask;
import unnamed.MediaTypeSource;

/**
 * As an intent result listener, onIntentResult closes the host activity and starts a conversation
 * shortly afterwards.
 */
public class FullPopFullScreenFragment extends Fragment implements DeepLinkHandler.IntentResultListener
{
    /**
     * Set in onAttach; the cast fails for an activity that is not a FragmentActivity.
     */
    private FragmentActivity hostActivity;

    private RelativeLayout containerLayout;
    private PTextView senderText;
    private PTextView dateTimeText;
    private ImageView previewImage;

    private ProgressBar downloadProgress;
    /**
     * Public so code outside the fragment can reach the player; assigned in onViewCreated.
     */
    public MangoMusicView musicView;
    private PTextView songTitleText;
    private PTextView songArtistText;
    private View mediaInfoContainer;
    private PTextView seenByText;

    protected MangoVideoView videoView;

    /**
     * Set in bindMessage from the cursor row; startPlayback drives only the players flagged here.
     */
    private boolean hasVideo;
    private boolean hasMusic;

    private Cursor messageCursor;
    /**
     * bindMessage unboxes this once the cursor is open, so it needs a value whenever a cursor is
     * given.
     */
    private Integer cursorPosition;
    private Map<String, String> extraInfo;
    /**
     * Matched against FullPopFullScreenDisplayed events and passed to the music and video views.
     */
    private Integer displayId;

    /**
     * Read and cleared once, at the end of bindMessage.
     */
    private boolean pendingAutoPlay;

    /**
     * Reports whether the bound message has music; false until bindMessage sets it.
     */
    public static boolean hasMusic(FullPopFullScreenFragment fragment)
    {
        return fragment.hasMusic;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.hostActivity = (FragmentActivity) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        CEventHub.HUB.register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CEventHub.HUB.unregister(this);
        // The video view is reset each time the fragment pauses, at the same point hub events stop
        // arriving.
        videoView.reset();
    }

    /**
     * Only stores the values; nothing is shown until onViewCreated calls bindMessage, so this has
     * to be called before the view is created.
     */
    public void setMessageData(Cursor messageCursor, Integer position, Integer displayId, Map<String, String> extraInfo, boolean autoPlay)
    {
        this.messageCursor = messageCursor;
        this.cursorPosition = position;
        this.extraInfo = extraInfo;
        this.displayId = displayId;

        pendingAutoPlay = autoPlay;
    }

    @Handles("FullPopFullScreenDisplayed")
    public void onFullPopDisplayed(int displayId)
    {
        // this.displayId is unboxed for the comparison, so a value never set through
        // setMessageData is skipped first.
        if (this.displayId != null && this.displayId == displayId)
        {
            startPlayback();
        }
    }

    /**
     * Each player starts only if the bound message has that kind of media; with neither, nothing
     * happens.
     */
    private void startPlayback()
    {
        if (hasMusic)
        {
            musicView.setPlaying(true);
        }
        if (hasVideo)
        {
            videoView.play();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.full_screen_full_pop_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        containerLayout = (RelativeLayout) view.findViewById(R.id.full_pop_container);

        senderText = (PTextView) view.findViewById(R.id.tv_sender);
        dateTimeText = (PTextView) view.findViewById(R.id.tv_date_time);
        previewImage = (ImageView) view.findViewById(R.id.iv_preview_image);
        downloadProgress = (ProgressBar) view.findViewById(R.id.pb_downloading);
        musicView = (MangoMusicView) view.findViewById(R.id.mango_music_view);
        videoView = (MangoVideoView) view.findViewById(R.id.mango_video_view);
        mediaInfoContainer = view.findViewById(R.id.media_info_container);
        songTitleText = (PTextView) view.findViewById(R.id.tv_song_title);
        songArtistText = (PTextView) view.findViewById(R.id.tv_song_artist_name);
        seenByText = (PTextView) view.findViewById(R.id.tv_seen_by);

        // Binding runs after every child view has been looked up.
        bindMessage();
    }

    private void bindMessage()
    {
        // A null or closed cursor, or a position the cursor cannot move to, leaves the view
        // unbound and skips autoplay.
        if (messageCursor == null || messageCursor.isClosed() || !messageCursor.moveToPosition(cursorPosition))
        {
            return;
        }

        // bind sender
        String senderNumber = messageCursor.getString(10);
        senderText.setText(senderNumber);

        // bind date and time
        long timeMillisecs = messageCursor.getLong(7);
        dateTimeText.setText(MiscHelpers.DateFormatHelper.formatMessageTime(getActivity(), timeMillisecs, false));

        hasVideo = MiscHelpers.MangoMessageCursorHelper.isVideoMessage(messageCursor);
        // Music is inferred from the row having a description, as the cursor helper decides.
        hasMusic = MiscHelpers.MangoMessageCursorHelper.hasDescription(messageCursor);

        MediaTypeSource media = UIHelper.MessageCursorHelper.parseRichMedia(messageCursor);
        String linkUrl = null;
        String applinkUrl = null;

        // check if there is a deeplink
        if (media != null)
        {
            // media is cast to AppletInfo here and below, and its image URL serves as the deeplink
            // target.
            applinkUrl = ((AppletInfo) media).getImageUrl();
        }

        // check url in caption (only when there is no deeplink)
        if (!TextUtils.isEmpty(applinkUrl))
        {
            containerLayout.setOnClickListener(new LinkClickListener(this, applinkUrl));
        }
        else
        {
            // The caption is the rich media title when there is rich media, else the message's own
            // caption; the first URL found in it becomes the tap target, and with no URL no click
            // listener is set.
            String caption = null;
            if (media != null)
            {
                caption = ((AppletInfo) media).getTitle();
            }
            else
            {
                caption = MiscHelpers.MediaCursorHelper.getMessageCaption(messageCursor);
            }
            if (!TextUtils.isEmpty(caption))
            {
                linkUrl = MiscHelpers.LinkHighlighter.findUrl(caption);
                if (!TextUtils.isEmpty(linkUrl))
                {
                    containerLayout.setOnClickListener(new OpenLinkClickListener(this, linkUrl));
                }
            }
        }

        // preview image
        String previewString = messageCursor.getString(19);
        // The preview is stored as JSON; the image loads only when its local file exists, and
        // otherwise the progress bar is shown and nothing is loaded.
        if (!TextUtils.isEmpty(previewString))
        {
            PreviewImageMedia previewMedia = (PreviewImageMedia) PreviewImageMedia.fromJson(previewString);
            String previewPath = previewMedia.getLocalPath();
            boolean previewImageReady = MediaObjectDownloadManager.fileExists(previewPath);

            if (previewImageReady)
            {
                downloadProgress.setVisibility(View.GONE);

                // Default width-to-height ratio, replaced by info.getIndex() / info.getPosition()
                // when rich media is present.
                double aspectRatio = 1.6180340051651d;
                AppletInfo info = (AppletInfo) UIHelper.MessageCursorHelper.parseRichMedia(messageCursor);
                if (info != null)
                {
                    aspectRatio = (double) info.getIndex() / info.getPosition();
                }

                try
                {
                    // Height = screen width / ratio, with the screen width read from the
                    // application singleton by reflection; a width of 1080 and a ratio of 1.5 give
                    // 720, which is applied to both the preview and the video view.
                    int imageHeight = (int)
                        ((int) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenWidth", new Class[]{}).invoke(
                            Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", new Class[]{}).invoke(null, new Object[]{}), new Object[]{})
                                / aspectRatio);

                    setMediaHeight(imageHeight);

                    // The loader is sized to the same screen width and computed height, so the
                    // loaded image matches the view's size.
                    BitmapSource bitmapSource = SizedImageLoader.getInstance((int) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenWidth", new Class[]{}).invoke(
                        Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", new Class[]{}).invoke(null, new Object[]{}), new Object[]{}),
                        (int) ((int) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenWidth", new Class[]{}).invoke(
                            Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", new Class[]{}).invoke(null, new Object[]{}), new Object[]{}) / aspectRatio));

                    // load preview image
                    CacheManager
                        .getInstance()
                        .getCache(CacheManager.CacheSize.LARGE)
                        .load(
                            bitmapSource,
                            previewPath,
                            previewImage,
                            android.R.color.transparent);
                }
                catch (Throwable thrown)
                {
                    // Any reflection or loading failure is thrown on as it is, without wrapping.
                    throw rethrow(thrown);
                }
            }
            else
            {
                // enable download progress;
                downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        // seen by
        String statusText = MessageStatus.getStatusText(
            getActivity(),
            messageCursor,
            extraInfo);
        // INVISIBLE keeps the status line's space when there is no text.
        if (TextUtils.isEmpty(statusText))
        {
            seenByText.setVisibility(View.INVISIBLE);
        }
        else
        {
            seenByText.setText(statusText);
            seenByText.setVisibility(View.VISIBLE);
        }

        musicView.setVisibility(hasMusic ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the media info area's space when there is no music.
        mediaInfoContainer.setVisibility(hasMusic ? View.VISIBLE : View.INVISIBLE);
        videoView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);

        if (hasMusic)
        {
            bindMusicInfo((AppletInfo) media);
        }

        if (hasVideo)
        {
            // linkUrl is null when a deeplink was found, since the caption scan was skipped then.
            bindVideoInfo((MangoVideoContent) media, linkUrl);
        }

        // Autoplay runs after every view is bound, and the flag is cleared so a later binding does
        // not start playback again.
        if (pendingAutoPlay)
        {
            startPlayback();
            pendingAutoPlay = false;
        }
    }

    private void setMediaHeight(int height)
    {
        // Both views get the same height, and requestLayout makes it take effect.
        previewImage.getLayoutParams().height = height;
        videoView.getLayoutParams().height = height;

        previewImage.requestLayout();
        videoView.requestLayout();
    }

    protected void bindMusicInfo(AppletInfo musicContent)
    {
        // The title is wrapped in quotes, and missing title or artist values become empty text.
        songTitleText.setText(!TextUtils.isEmpty(musicContent.getExtra()) ? "\"" + musicContent.getExtra() + "\"" : "");
        songArtistText.setText(!TextUtils.isEmpty(musicContent.getBadge()) ? musicContent.getBadge() : "");

        // update media url only when it has changed
        if (!musicContent.getDescription().equals(musicView.getMediaUrl()))
        {
            // The description holds the music URL; the player is stopped before the new URL and
            // displayId are set.
            musicView.stop();
            musicView.setMusic(
                musicContent.getDescription(),
                displayId);
        }
    }

    protected void bindVideoInfo(MangoVideoContent videoContent, String link)
    {
        // parse media objects json
        String localPath = null;
        String serverUrl = null;
        // Column 17 holds a JSON array of media objects, of which only the first is used; with
        // none, both paths stay null.
        String mediaJson = messageCursor.getString(17);

        // The streamable flag is passed to the video view as whether it should play.
        boolean shouldPlayVideo = videoContent.isStreamable();

        if (!TextUtils.isEmpty(mediaJson))
        {
            List<MediaObject> mediaObjects = MediaObject.fromJsonArray(mediaJson);

            if (mediaObjects != null && mediaObjects.size() > 0)
            {
                // take the first media object
                MediaObject mediaObject = mediaObjects.get(0);
                localPath = mediaObject.getLocalPath();
                serverUrl = mediaObject.getServerUrl();
            }
        }
        videoView.setVideoData(localPath, serverUrl, shouldPlayVideo, displayId, link);
    }

    @Override
    public void onIntentResult(Intent intent, int resultCode)
    {
        // The screen closes first, then StartConversationTask runs with the returned intent 1000
        // ms later on the main thread; resultCode is not used.
        getActivity().finish();
        (MangoApplication.getInstance().getMainThreadHandler()).postDelayed(new StartConversationTask(this, intent), 1000);
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so a checked throwable passes through
        // without a throws clause; the RuntimeException return type only lets callers write "throw
        // rethrow(t)", and the method never returns.
        throw (T) thrown;
    }
}
