/*
 * Coordinates a content creation screen made of a canvas fragment that holds text, picture, video
 * and song layers, a content bar for picking modules, and one tools-area fragment per module that
 * feeds media into the canvas. setupViews must run first: it wires the host views, queues the
 * child fragments and this fragment in a single transaction, and shows the preselected or default
 * module. Later module switches go through isSelectable, showModule and configureModule. Callbacks
 * from the module fragments, the hubs and the event bus update the canvas layers, the send button
 * and the press-and-hold buttons. Sending or sharing runs SaveAndSendTask or ShareVideoTask, which
 * snapshot the canvas on the UI thread, write temp files in the background, and then send a layer
 * or hand the files to a share path.
 */
package com.galvidex.mango.fragments.creation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.activities.ShareAppScreen;
import com.galvidex.mango.fragments.FontAndBgControlFragment;
import com.galvidex.mango.fragments.creation.canvas.FullCanvasInputFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaCameraFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaGalleryFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaTextFragment;
import com.galvidex.mango.hubs.CEventHub;
import com.galvidex.mango.hubs.CProviderHub;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.ComposeTouchInterceptor;
import com.galvidex.mango.views.PressAndHoldLayout;
import com.galvidex.mango.views.layers.LayerPicture;
import com.galvidex.mango.views.layers.LayerText;
import com.galvidex.mango.views.layers.LayerVideo;
import com.pop.messenger.R;
import com.alronex.hub.Handles;
import com.alronex.hub.Provides;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.BitmapTransformView;
import unnamed.CacheManager;
import unnamed.CanvasInputFragment;
import unnamed.Checks;
import unnamed.ChatActionListener;
import unnamed.ContentBarType;
import unnamed.ContentCreationHideRunnable;
import unnamed.ContentCreationRefreshRunnable;
import unnamed.ContentCreationRescaleRunnable;
import unnamed.ContentCreationShowRunnable;
import unnamed.ContentCreationStateRunnable;
import unnamed.DebugFlags;
import unnamed.DownloadAnimatedImageTask;
import unnamed.EventBus;
import unnamed.FfmpegHelper;
import unnamed.FontManager2;
import unnamed.ImageSendListener;
import unnamed.ImageShareTask;
import unnamed.ITunesMusicPlayer;
import unnamed.KeyboardManager;
import unnamed.KeyboardStateDecider;
import unnamed.Layer;
import unnamed.LayoutChangeRescaleListener;
import unnamed.LighterTextBackgroundListener;
import unnamed.MediaType;
import unnamed.MiscHelpers;
import unnamed.OnToggleListener;
import unnamed.Payload;
import unnamed.PictureLayer;
import unnamed.PlaybackSession;
import unnamed.Preconditions;
import unnamed.RequestCallback;
import unnamed.ResultListener;
import unnamed.ScreenConfig;
import unnamed.SizedLayer;
import unnamed.SocialApplication;
import unnamed.Song;
import unnamed.VideoRichMessageInfo;
import unnamed.VideoSourceRefreshRunnable;
import unnamed.AnimationHelper;

public class ContentCreationFragment extends Fragment
        implements KeyboardManager.StateChangeListener,
                   View.OnClickListener,
                   ContentBarComposeFragment.ModuleSelectionValidator,
                   FullCanvasInputFragment.RefreshListener,
                   FullCanvasInputFragment.SongListener,
                   FullCanvasInputFragment.BackPressHandler,
                   ComposeTouchInterceptor.StateChangeListener,
                   ComposeTouchInterceptor.BlockListener,
                   PressAndHoldLayout.ButtonsClickListener,
                   LayerText.TextModeListener,
                   LayerText.CanvasTextListener,
                   BitmapTransformView.BitmapListener,
                   DownloadAnimatedImageTask.DownloadCallback,
                   ResultListener,
                   OnToggleListener,
                   ChatActionListener,
                   ImageSendListener,
                   RequestCallback {

   /**
    * Set to true by onRecordingStarted and cleared by onPictureSaved and onStatus.
    * updateSendButtonState reads it through the "FullCanvasRecordingInProgress" provider, so the
    * send button stays off in full-pop mode while a recording runs.
    */
   private boolean recordingInProgress;
   /**
    * Passed to the canvas fragment as its cache flag in obtainCanvasFragment, so setFullPopMode
    * only takes effect if it is called before setupViews.
    */
   private boolean fullPopEnabled;
   /**
    * Current state of the font control panel. showFontControl compares against it, so a repeated
    * request with the same value does nothing.
    */
   private boolean fontControlShown;
   /**
    * Time of the last completed showModule. isSelectable refuses any switch requested within 300
    * ms of it.
    */
   private long lastSwitchTime;
   private boolean presetModuleSelected;
   /**
    * Read only in addChildFragments to hide the music entry of the content bar, so setFullPopFlag
    * must be called before setupViews. It is separate from isFullPopMode, which asks the hub each
    * time.
    */
   private boolean fullPopMode;
   /**
    * Frame extracted by PreviewFrameTask, or null while no frame has been made yet. shareTo waits
    * while it is null and the video layer is not available, and SaveAndSendTask uses it as the
    * base picture in that case.
    */
   private Bitmap previewBitmap;
   /**
    * Receivers of canvas bitmaps in dispatchBitmap; addListener keeps entries unique.
    */
   private List<BitmapCallback> listeners = new ArrayList<>();

   private PressAndHoldLayout pressAndHoldLayout;
   /**
    * Non-null only while a GIF download is running. onSuccess and onFailure reset it, and shareTo
    * refuses to start while it is set.
    */
   private DownloadAnimatedImageTask downloadTask;
   private ITunesMusicPlayer musicPlayer;

   /**
    * Assigned in obtainCanvasFragment during setupViews. Many methods dereference it without a
    * check, so they must not run before setupViews.
    */
   private FullCanvasInputFragment fullCanvasInput;

   private MessageSender messageSender;

   private View fontControlBgGrayout, toolsAreaContainer, contentBarContainer;
   private ViewGroup fontControlContainer;
   private LighterTextInputFragment lighterTextInput;
   private ContentBarComposeFragment contentBarFragment;
   /**
    * Built once with this instance and handed out through getSwitchRunnable.
    */
   private Runnable switchRunnable = new ContentCreationRefreshRunnable(this);
   /**
    * Null until the first showModule, and updated only at the end of showModule. configureModule
    * therefore still sees the previous module as oldModule.
    */
   private ContentBarType currentModule;
   private ContentBarComposeFragment.SendListener sendClickListener;
   private ProgressBar internOffnetLoading;
   private ProgressListener progressListener;
   private ComposeTouchInterceptor composeTouchInterceptor;
   private LayerText.CanvasTextListener currentPreviewListener;
   private FontAndBgControlFragment fontControlFragment;
   private FrameLayout cameraPreviewContainer;
   private FrameLayout composingContainer;
   /**
    * Optional. When it is null, the full-pop state changes are applied without notifying a host.
    */
   private FullPopListener fullPopListener;

   /**
    * Static accessors that expose private views and runnables to callers holding a reference to
    * the fragment.
    */
   public static View getFontControlBgGrayout(ContentCreationFragment fragment) {
      return fragment.fontControlBgGrayout;
   }

   public static ViewGroup getFontControlContainer(ContentCreationFragment fragment) {
      return fragment.fontControlContainer;
   }

   public static void refreshComposingHeight(ContentCreationFragment fragment) {
      fragment.updateComposingHeight();
   }

   public static FrameLayout getCameraPreviewContainer(ContentCreationFragment fragment) {
      return fragment.cameraPreviewContainer;
   }

   public static ContentBarComposeFragment getContentBarFragment(ContentCreationFragment fragment) {
      return fragment.contentBarFragment;
   }

   public static Runnable getSwitchRunnable(ContentCreationFragment fragment) {
      return fragment.switchRunnable;
   }

   /**
    * The view's layout params must be RelativeLayout.LayoutParams, or the cast throws
    * ClassCastException. A height of 0 collapses the view, and WRAP_CONTENT restores it to its
    * content height.
    */
   public static void setViewHeight(View view, int height) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
      params.height = height;
      view.setLayoutParams(params);
   }

   /**
    * Initializes all views and child fragments and attaches this fragment to the host.
    *
    * @param fragmentManager The {@code FragmentManager} to use for transactions.
    * @param activity        The activity that serves as a view host.
    */
   public void setupViews(FragmentManager fragmentManager, Activity activity) {
      // A single transaction carries the child fragments and this fragment. It is committed below,
      // and the commit runs asynchronously, so none of them are attached yet when showModule runs.
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // These event bus subscriptions are matched in onRequestCompleted and removed in
      // onDestroyView.
      registerMessageListeners();

      musicPlayer = new ITunesMusicPlayer();
      cameraPreviewContainer = (FrameLayout) activity.findViewById(R.id.camera_preview_container);
      composingContainer = (FrameLayout) activity.findViewById(R.id.composing_container);
      activity.findViewById(R.id.font_control_icon_container).setOnClickListener(this);
      fontControlContainer = (ViewGroup) activity.findViewById(R.id.font_control_container);
      fontControlBgGrayout = activity.findViewById(R.id.font_control_bg_grayout);

      // The press-and-hold layout must be set before addChildFragments, because
      // obtainCanvasFragment registers this fragment as its button listener.
      if (activity instanceof PressAndHoldProvider)
         pressAndHoldLayout = ((PressAndHoldProvider) activity).getPressAndHoldLayout();

      // Creates contentBarFragment and fullCanvasInput. This has to happen before this fragment is
      // attached, because onAttach dereferences contentBarFragment.
      addChildFragments(fragmentManager, transaction, activity.findViewById(R.id.creation_structure));
      updateComposingHeight();

      contentBarContainer = activity.findViewById(R.id.content_bar_container);
      contentBarContainer.addOnLayoutChangeListener(new LayoutChangeRescaleListener(this));
      internOffnetLoading = (ProgressBar) activity.findViewById(R.id.intern_offnet_loading);

      // Compose the newly created fragment over the current host.
      transaction.add(R.id.creation_fragment_holder, this);
      transaction.commit();

      // Yields null when there are no arguments or the module code is missing; the default module
      // is used then.
      ContentBarType selectedModule = getPreselectedModule(getArguments());

      if (selectedModule == null)
         selectedModule = ContentBarComposeFragment.defaultModule;

      // currentModule is still null here, so showModule has no old fragment to hide and
      // configureModule receives null as oldModule.
      showModule(selectedModule, fragmentManager, true);

      composeTouchInterceptor = (ComposeTouchInterceptor) activity.findViewById(R.id.compose_touch_interceptor);

      // The interceptor receives the list, composing and text-input containers whose layout it
      // switches between its states.
      composeTouchInterceptor.setContainers(
            activity.findViewById(R.id.list_container),
            activity.findViewById(R.id.composing_container),
            activity.findViewById(R.id.lighter_text_input_fragment_outer),
            activity.findViewById(R.id.lighter_text_input_fragment_inner)
      );
      composeTouchInterceptor.setBlockListener(this);
      composeTouchInterceptor.setStateChangeListener(this);
      toolsAreaContainer = activity.findViewById(R.id.tools_area_container);
   }

   /**
    * Collapses the keyboard and composer first, then marks the current module as selected in the
    * content bar.
    */
   public void selectCurrentModule() {
      hideKeyboardAndComposer();
      contentBarFragment.setModuleSelected(currentModule, true);
   }

   /**
    * Only the canvas fragment may already exist, found by its "compose_area_tag" tag; it is added
    * to the transaction only when it is not already added. The text input, font control and
    * content bar fragments are newly created on each call.
    */
   private void addChildFragments(FragmentManager fragmentManager,
                                  FragmentTransaction transaction,
                                  View mainView) {
      lighterTextInput = new LighterTextInputFragment();
      transaction.add(R.id.lighter_text_input_fragment_inner, lighterTextInput);

      fontControlFragment = new FontAndBgControlFragment();
      transaction.add(R.id.font_control_container, fontControlFragment);

      lighterTextInput.setColorListener(new LighterTextBackgroundListener(this, mainView));

      contentBarFragment = new ContentBarComposeFragment();
      contentBarFragment.setSelectionValidator(this);
      // Uses the fullPopMode flag, which must already be set by setFullPopFlag.
      contentBarFragment.setHideMusic(fullPopMode);

      transaction.add(R.id.content_bar_container, contentBarFragment, "content_bar_tag");

      FullCanvasInputFragment fullCanvasInput = obtainCanvasFragment(fragmentManager, mainView);

      if (!fullCanvasInput.isAdded())
         transaction.add(R.id.composing_container, fullCanvasInput, "compose_area_tag");
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // The host activity must implement SendListener; otherwise the cast below throws
      // ClassCastException.
      Assertions.check(DebugFlags.enabled && activity instanceof ContentBarComposeFragment.SendListener,
            "Activity hosting this component must implement SendClickListener");

      sendClickListener = (ContentBarComposeFragment.SendListener) activity;

      // contentBarFragment exists only after setupViews, so attaching this fragment any other way
      // than through setupViews leaves it null here.
      contentBarFragment.setSendListener(sendClickListener);
      // After this call, keyboard state changes reach onStateChanged(KeyboardState, boolean),
      // which resizes the tools area and content bar containers.
      KeyboardManager.getInstance().addStateListener(this, true);
   }

   @Override
   public void onResume() {
      super.onResume();

      // Register hub listeners.
      CProviderHub.HUB.register(this);
      CEventHub.HUB.register(this);
   }

   @Override
   public void onPause() {
      super.onPause();

      // Unregister hub listeners.
      CProviderHub.HUB.unregister(this);
      CEventHub.HUB.unregister(this);
   }

   /**
    * First tries to resume an existing playback of the same url from the conversation source, and
    * starts new playback only when resuming returns false.
    */
   @Handles("PlayMusic")
   public void onPlayMusic(String url) {
      if (!musicPlayer.resumeForSource(PlaybackSession.PlaybackSource.CONVERSATION, url))
         musicPlayer.play(url, PlaybackSession.PlaybackSource.CONVERSATION);
   }

   @Handles("StopMusic")
   public void onStopMusic() {
      musicPlayer.stop();
   }

   public void setLoadingVisible(boolean visible) {
      // INVISIBLE rather than GONE, so the progress bar keeps its layout space while hidden.
      internOffnetLoading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
   }

   public void setSendButtonEnabled(boolean enabled) {
      contentBarFragment.setSendEnabled(enabled);
   }

   public void setProgressListener(ProgressListener listener) {
      progressListener = listener;
   }

   private void registerMessageListeners() {
      // The same three codes are dispatched in onRequestCompleted.
      EventBus.getInstance().subscribe(11801, this);
      EventBus.getInstance().subscribe(11807, this);
      EventBus.getInstance().subscribe(11808, this);
   }

   /**
    * Shows or hides the press-and-hold share buttons, depending on which layers the canvas reports
    * as available and whether a song is selected.
    */
   public void showPressAndHold(boolean show) {
      Pair<LayerPicture.SourceType, Payload> pictureInfo = fullCanvasInput.getPictureLayer();
      boolean songSelected = fullCanvasInput.getSelectedSong() != null;
      boolean isImageSearch = pictureInfo != null &&
                              MiscHelpers.LayerPictureHelper.isImageSearchLayer(pictureInfo.first, pictureInfo.second);
      boolean videoNotAvailable = !fullCanvasInput.isLayerAvailable(MediaType.VIDEO);
      // True only when the canvas does not combine a song with an image search picture, and the
      // video, picture and text layers are all reported available. In that case showing is refused
      // and only a log line is written; hiding still runs with the camera roll and three-dot
      // buttons hidden.
      boolean hideButtonsBar = !(songSelected && isImageSearch) && !videoNotAvailable &&
                               fullCanvasInput.isLayerAvailable(MediaType.PICTURE) &&
                               fullCanvasInput.isLayerAvailable(MediaType.TEXT);


      if (!show || !hideButtonsBar) {
         pressAndHoldLayout.setCameraRollHidden(hideButtonsBar);
         pressAndHoldLayout.setThreeDotHidden(hideButtonsBar);
         pressAndHoldLayout.showButtons(show, !songSelected, videoNotAvailable);

         if (show) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pressAndHoldLayout.getLayoutParams();
            int xsmallPadding = (int) CoreApplication.getCoreInstance().getApplicationContext().getResources()
                  .getDimension(R.dimen.padding_xsmall);
            // Places the layout just above the content bar. For example, a bar top of 1500, a
            // measured height of 200 and an xsmall padding of 8 give a top margin of 1292.
            int top = contentBarContainer.getTop() - pressAndHoldLayout.getMeasuredHeight() - xsmallPadding;

            layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
            pressAndHoldLayout.setLayoutParams(layoutParams);
         }
      }
      else AppLogger.getLogger().info("ContentCreationFragment: nothing to show in the press and hold layout");
   }

   @Provides("SelectedModule")
   public Boolean isTextModuleSelected() {
      return currentModule == ContentBarType.TEXT;
   }

   @Handles("StateChanged")
   private void updateSendButtonState() {
      boolean isSendEnabled;

      if (isFullPopMode()) {
         // The recording flag is read through the hub, so it reflects isRecordingInProgress only
         // while this fragment is registered.
         isSendEnabled = FullCanvasInputFragment.checkMediaLayers(fullCanvasInput) &&
                         !CProviderHub.HUB.obtain(Boolean.class, "FullCanvasRecordingInProgress", Boolean.FALSE);
      }

      else {
         isSendEnabled = !TextUtils.isEmpty(lighterTextInput.getText());
      }

      contentBarFragment.setSendEnabled(isSendEnabled);
   }

   /**
    * Sets the sender that delivers the layers created by this component.
    *
    * @param sender The instance of the {@code Sender}.
    */
   public void setMessageSender(MessageSender sender) {
      messageSender = sender;
   }

   private void updateComposingHeight() {
      // If the container has no params yet, match-parent width and wrap-content height are
      // created, and the height is then replaced by the configured canvas height.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) composingContainer.getLayoutParams();

      if (layoutParams == null)
         layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

      layoutParams.height = screenConfig().canvasHeight;
      composingContainer.setLayoutParams(layoutParams);
   }

   /**
    * Reads the preselected module from the startup arguments.
    *
    * @param startArgs Optional startup arguments.
    */
   private ContentBarType getPreselectedModule(Bundle startArgs) {
      // Uses -1 as the "absent" value for the module code. When a code is present,
      // presetModuleSelected is also set as a side effect.
      if (startArgs != null) {
         int moduleType = startArgs.getInt("extra_preselected_module", -1);

         if (moduleType != -1) {
            presetModuleSelected = true;

            return ContentBarType.fromCode(moduleType);
         }
      }

      return null;
   }

   @Override
   public boolean isSelectable(ContentBarType module) {
      // Debounce: with lastSwitchTime at 10000 ms, a tap at 10200 ms is refused and logged, while
      // a tap at 10301 ms proceeds.
      if(System.currentTimeMillis() - lastSwitchTime > 300) {
         if (module != ContentBarType.TEXT && !isFullPopMode()) {
            // Any module other than text collapses the keyboard and composer, except in full-pop
            // mode.
            hideKeyboardAndComposer();
         }

         // Reselecting the current module does not switch anything; it releases the module
         // fragment, reopens the compose touch area for text, and returns false.
         if (module == currentModule) {
            CanvasInputFragment inputFragment = obtainModuleFragment(getFragmentManager(), currentModule);
            inputFragment.onRelease();

            if (module == ContentBarType.TEXT) {
               showComposeTouch();
            }

            return false;
         }

         // True means pending transactions were just executed. The switch is then refused, so a
         // new one is not stacked on a transaction that only now took effect.
         if (getFragmentManager().executePendingTransactions()) {
            return false;
         }

         switchModule(module);
         // The share buttons are hidden after every successful switch.
         showPressAndHold(false);
         return true;
      }
      else {
         AppLogger.getLogger().warning("Trying to switch modules too fast...");
      }
      return false;
   }

   /**
    * Setups a freshly selected module and applies it's unique settings.
    *
    * @param newModule        The newly selected module.
    * @param oldModule        The previously selected module.
    * @param fragment         The fragment which takes care of the new module.
    * @param reusedFragment   True if old inputFragment was reused.
    */
   private void configureModule(final ContentBarType newModule,
                                final ContentBarType oldModule,
                                final CanvasInputFragment fragment,
                                boolean reusedFragment,
                                boolean toolsAreaVisible) {
      // Only the camera module keeps the camera preview visible. Every other module swaps back to
      // the composing container below.
      boolean shouldCloseToolsArea = true;

      switch (newModule) {
         case TEXT:
            fullCanvasInput.applyTextStyle(LayerText.LayerMode.EDITABLE);
            break;
         case CAMERA:
            setCameraPreviewVisible(true);

            // A camera fragment that was shown again, rather than newly added, refreshes its flash
            // mode.
            if (reusedFragment) {
               ((ToolsAreaCameraFragment) fragment).refreshFlashMode();
            }

            shouldCloseToolsArea = false;
            AnalyticsManager.getInstance().logEvent("Opened Camera Module", "Opened Camera Module");
            break;
         case GALLERY:
         case IMAGE_SEARCH:
         case MUSIC:
            // The media modules put the text layer into movable mode, while the text module uses
            // editable mode.
            fullCanvasInput.applyTextStyle(LayerText.LayerMode.MOVABLE);

            String flurryEvent;

            if (newModule == ContentBarType.GALLERY) {
               flurryEvent = "Opened Photo Library Module";
            } else if (newModule == ContentBarType.IMAGE_SEARCH) {
               flurryEvent = "Opened Bing Image Search Module";
            } else {
               flurryEvent = "Opened Music Module";
            }

            AnalyticsManager.getInstance().logEvent(flurryEvent, flurryEvent);
            break;
         default:
            // Fails when debug flags are on, because every handled module has its own case above.
            Checks.require(DebugFlags.enabled && false, "unhandled module: " + newModule);
            break;
      }

      if (shouldCloseToolsArea)
         setCameraPreviewVisible(false);

      // When the setting is on, no decision is scheduled here, and the runnable posted below
      // receives the setting instead.
      boolean forceShowKeyboardFirstLoad = MangoSettings.ToolsSettings.getForceShowKeyboardFirstLoad();

      // The keyboard state is only re-decided here when the force-on-first-load setting is off.
      // The setting is also passed to ContentCreationStateRunnable.
      if (!forceShowKeyboardFirstLoad) {
         KeyboardStateDecider.getInstance().scheduleDecision();
      }

      // Posted to the main thread handler, so the state runnable runs after the current call and
      // after this switch's bookkeeping in showModule.
      mainThreadHandler().post(
            new ContentCreationStateRunnable(this,
                                             newModule,
                                             forceShowKeyboardFirstLoad)
      );
   }

   /**
    * Configures the camera preview view and state.
    *
    * @param cameraOpened The flag if camera is opened.
    */
   private void setCameraPreviewVisible(boolean cameraOpened) {
      // The camera preview and the composing container swap visibility. The hidden preview is
      // GONE, while the hidden composing container stays INVISIBLE and keeps its size. The
      // progress listener is told whether the preview is showing.
      if (cameraOpened) {
         cameraPreviewContainer.setVisibility(View.VISIBLE);
         composingContainer.setVisibility(View.INVISIBLE);
      }
      else {
         cameraPreviewContainer.setVisibility(View.GONE);
         composingContainer.setVisibility(View.VISIBLE);
      }

      if (progressListener != null)
         progressListener.onLoadingChanged(cameraOpened);
   }

   /**
    * Switches the current module.
    *
    * @param newModule The newly selected content bar module.
    */
   private void switchModule(ContentBarType newModule) {
      showModule(newModule, getFragmentManager(), false);
   }

   /**
    * Switches the visible tools-area fragment and records the new module. It hides the old
    * fragment, shows or adds the new one, commits, configures the module, and only then updates
    * lastSwitchTime and currentModule and dispatches "ModuleChanged". Callers must not pass the
    * current module again.
    */
   public void showModule(ContentBarType newModule, FragmentManager fragmentManager, boolean onStartup) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      Assertions.check(DebugFlags.enabled && currentModule != newModule, "old module should be different from new one!");

      CanvasInputFragment newModuleFragment = obtainModuleFragment(fragmentManager, newModule);
      boolean reusedFragment = false;

      if (currentModule != null) {
         String oldModuleFragmentTag = tagForModule(currentModule);
         // The old fragment is looked up by its tag, so a module whose fragment was never added
         // has nothing to hide.
         Fragment oldModuleFragment = getFragmentManager().findFragmentByTag(oldModuleFragmentTag);

         if (oldModuleFragment != null) {
            Assertions.check(DebugFlags.enabled && !oldModuleFragment.getTag().equals(newModuleFragment.getTag()),
                  "tags should never be the same here!");

            AppLogger.getLogger().info("ContentCreationFragment: found old fragment. Tag: " + oldModuleFragment.getTag() + ". Hide it!");

            // A camera fragment being left is stopped and reset before it is hidden.
            if(currentModule == ContentBarType.CAMERA && oldModuleFragment instanceof ToolsAreaCameraFragment) {
               ((ToolsAreaCameraFragment) oldModuleFragment).stopAndReset();
            }

            // Video on the canvas is paused while the camera module is open and resumed for any
            // other module.
            fullCanvasInput.setVideoPaused(newModule == ContentBarType.CAMERA);
            transaction.hide(oldModuleFragment);
         }
      }

      // A fragment that was added earlier and is now hidden is shown again. For the camera, the
      // keyboard height is passed as the orientation override.
      if (newModuleFragment.isAdded() && newModuleFragment.isHidden()) {
         if (newModule == ContentBarType.CAMERA) {
            ToolsAreaCameraFragment cameraFragment = (ToolsAreaCameraFragment) newModuleFragment;
            cameraFragment.setOrientationOverride(screenConfig().keyboardHeight);
         }

         AppLogger.getLogger().info("ContentCreationFragment: New fragment has been found. Tag: " + newModuleFragment.getTag() + ", but it's hidden");
         transaction.show(newModuleFragment);
         reusedFragment = true;
      } else if (!newModuleFragment.isAdded()) {
         if (newModule == ContentBarType.CAMERA) {
            // Give the camera fragment the measure of the keyboard.
            Bundle cameraStartUpArgs = new Bundle();
            cameraStartUpArgs.putInt("extra_keyboard_measure", screenConfig().keyboardHeight);
            newModuleFragment.setArguments(cameraStartUpArgs);
         }

         String newModuleFragmentTag = tagForModule(newModule);
         AppLogger.getLogger().info("ContentCreationFragment: new fragment not found. Tag: " + newModuleFragment.getTag() + " Create it and add it!");
         transaction.add(R.id.tools_area_container, newModuleFragment, newModuleFragmentTag);
      }

      transaction.commit();
      // Receives the still-unchanged currentModule as oldModule, and onStartup as the
      // toolsAreaVisible flag.
      configureModule(newModule, currentModule, newModuleFragment, reusedFragment, onStartup);

      lastSwitchTime = System.currentTimeMillis();
      currentModule = newModule;
      // Dispatched after currentModule is updated, so receivers see the new value.
      CEventHub.HUB.dispatch(currentModule, "ModuleChanged");
   }

   /**
    * Obtains the instance of the canvas compose area.
    *
    * @param fragmentManager The {@code FragmentManager} to use for retrieving fragments.
    * @param mainView
    */
   private FullCanvasInputFragment obtainCanvasFragment(FragmentManager fragmentManager, View mainView) {
      // Reuses a canvas fragment already held by the manager under its tag, so on re-creation the
      // existing instance is configured again instead of being duplicated.
      Fragment fragment = fragmentManager.findFragmentByTag("compose_area_tag");

      if (fragment != null)
         fullCanvasInput = (FullCanvasInputFragment) fragment;

      else fullCanvasInput = new FullCanvasInputFragment();

      // The cache flag comes from fullPopEnabled, so setFullPopMode has to be called before
      // setupViews.
      fullCanvasInput.setCacheEnabled(fullPopEnabled);

      // fontControlContainer is assigned in setupViews before addChildFragments calls this method.
      Checks.require(DebugFlags.enabled && fontControlContainer != null, "container cannot be null here!");

      // This fragment receives every canvas callback, and the shared music player plays the canvas
      // song.
      fullCanvasInput.setCanvasTextListener(this);
      fullCanvasInput.setBitmapListener(this);
      fullCanvasInput.setTextModeListener(this);
      fullCanvasInput.setSongPlayer(musicPlayer);
      fullCanvasInput.setBackPressHandler(this);
      fullCanvasInput.setRefreshListener(this);
      fullCanvasInput.setSongListener(this);
      pressAndHoldLayout.setOnButtonsClickListener(this);

      return fullCanvasInput;
   }

   public void setCurrentPreviewListener(LayerText.CanvasTextListener listener) {
      currentPreviewListener = listener;
   }

   /**
    * Finds the module's fragment by its tag, or creates one when the tag is missing or the found
    * fragment reports a different module type. Every call rebinds the listener and the canvas
    * target, so the result may be a new fragment that is not yet added.
    */
   private CanvasInputFragment obtainModuleFragment(FragmentManager fragmentManager, ContentBarType module) {
      boolean createNewInstance = false;
      CanvasInputFragment fragment = null;
      Fragment fragmentFound = fragmentManager.findFragmentByTag(tagForModule(module));

      if (fragmentFound != null) {
         fragment = (CanvasInputFragment) fragmentFound;

         if (fragment.getContentBarType() != module)
            createNewInstance = true;
      }

      else createNewInstance = true;

      if (createNewInstance) {
         switch (module) {
            case TEXT:
               fragment = new ToolsAreaTextFragment();
               break;
            case CAMERA:
               fragment = new ToolsAreaCameraFragment();
               // The preview container is emptied first, so it holds only the preview of the new
               // camera fragment.
               cameraPreviewContainer.removeAllViews();
               ((ToolsAreaCameraFragment) fragment).attachPreview(cameraPreviewContainer);
               ((ToolsAreaCameraFragment) fragment).setListener((ChatActionListener) this);
               break;
            case GALLERY:
               fragment = new ToolsAreaGalleryFragment();
               ((ToolsAreaGalleryFragment) fragment).setListener((ImageSendListener) this);
               break;
            case IMAGE_SEARCH:
               fragment = new ToolsAreaImageSearchFragment();
               ((ToolsAreaImageSearchFragment) fragment).setListener((ImageSendListener) this);
               break;
            case MUSIC:
               fragment = new ToolsAreaMusicFragment();
               ((ToolsAreaMusicFragment) fragment).setAudioPlayer((ResultListener) this);
               ((ToolsAreaMusicFragment) fragment).setCanvasController(musicPlayer);
               ((ToolsAreaMusicFragment) fragment).setPreviewSong(fullCanvasInput.getSelectedSong());
               break;
            default:
               Checks.require(DebugFlags.enabled && false, "unhandled type: " + module);
               break;
         }
      }

      // The returned fragment must handle exactly the requested module.
      Preconditions.check(DebugFlags.enabled && fragment.getContentBarType() == module, "invalid module type for module: " + module);

      fragment.setListener(this);
      fragment.setTarget(fullCanvasInput);

      return fragment;
   }

   private String tagForModule(ContentBarType module) {
      // For example, the camera module maps to "tools_area_tag_CAMERA"; showModule and
      // obtainModuleFragment both rely on this to find fragments again.
      return "tools_area_tag_" + module.name();
   }

   @Override
   public void onMediaReceived(long imageId, int sourceIndex, String sourcePath) {
      if(currentModule != ContentBarType.GALLERY)
         return;

      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");
      Assertions.check(DebugFlags.enabled && imageId >= 0, "invalid id");
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(sourcePath), "picture path is empty!");

      // The key combines the image id, source index and path into a single picture source.
      final String imageKey = MiscHelpers.ImageKeyHelper.buildImageKey(imageId, sourceIndex, sourcePath);

      fullCanvasInput.setPictureLayer(imageKey, LayerPicture.SourceType.GALLERY);
      switchModule(ContentBarType.TEXT);
   }

   @Override
   public void onAttachmentReady(String fullUrl, String thumbUrl, final Payload payload) {
      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(fullUrl), "fullUrl is empty!");
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(thumbUrl), "thumbUrl is empty!");

      final String imageKey = MiscHelpers.ImageKeyHelper.buildUrlKey(fullUrl, thumbUrl);
      fullCanvasInput.setPictureLayerWithParams(imageKey, LayerPicture.SourceType.IMAGE_SEARCH, payload);

      updateSendButtonState();
   }

   /**
    * Sets the picture layer from the uri's string form without switching modules.
    */
   public void onUriSelected(Uri selectedUri) {
      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");
      Assertions.check(DebugFlags.enabled && selectedUri != null, "null uri is invalid");

      fullCanvasInput.setPictureLayer(selectedUri.toString(), LayerPicture.SourceType.URI);
   }

   @Override
   public void onGifSelected(String gifUrl) {
      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");

      // The loading indicator stays on until onSuccess or onFailure hides it.
      setLoadingVisible(true);
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(gifUrl), "empty video url is invalid");
      downloadAndSetAnimatedImage(gifUrl);
   }

   private void downloadAndSetAnimatedImage(String source) {
      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(source), "invalid path");

      // A running task for the same url is left alone. A task for a different url is cancelled
      // before a new one starts, so at most one download is held in downloadTask.
      boolean isSameTaskRunning = downloadTask != null &&
            !downloadTask.isCancelled() &&
            downloadTask.getUrl().equals(source);

      if (isSameTaskRunning) {
         // The running task for the same url will set the layer itself.
         AppLogger.getLogger().info("ContentCreationFragment: downloadAndSetAnimatedImage: has same task in progress, let it run its course");
         return;
      }

      if (downloadTask != null) {
         downloadTask.cancel(true);
         downloadTask = null;

         AppLogger.getLogger().info("ContentCreationFragment: downloadAndSetAnimatedImage: has other task in progress, cancel it!");
      }

      downloadTask = new DownloadAnimatedImageTask(source, this);
      downloadTask.execute();

      AppLogger.getLogger().info("ContentCreationFragment: downloadAndSetAnimatedImage: creating task to download: " + source);
   }

   /**
    * Download callback: the downloaded file becomes a GIF video layer on the canvas.
    */
   @Override
   public void onSuccess(String gifPath) {
      downloadTask = null;

      fullCanvasInput.setVideoLayer(gifPath, LayerVideo.SourceType.GIF);
      // Clears the camera info, so the mirroring flags SaveAndSendTask derives from it do not
      // carry over from an earlier camera video.
      fullCanvasInput.setCameraInfo(null);
      setLoadingVisible(false);
   }

   @Override
   public void onFailure() {
      downloadTask = null;

      setLoadingVisible(false);
      // On failure, the loading indicator is hidden and a long toast is shown; the canvas is left
      // unchanged.
      Toast.makeText(getActivity(), R.string.could_not_load_gif, Toast.LENGTH_LONG).show();
   }

   @Override
   public void onPictureSaved(String picturePath) {
      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");

      // hide the picture layer that was previously displayed
      fullCanvasInput.hideLayer(MediaType.PICTURE);

      Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(picturePath), "picture path is empty!");

      fullCanvasInput.setPictureLayer(picturePath, LayerPicture.SourceType.CAMERA);
      setCameraPreviewVisible(false);

      switchModule(ContentBarType.TEXT);

      recordingInProgress = false;
      CEventHub.HUB.dispatch("StateChanged");
   }

   @Override
   public void onStatus(String videoPath, int cameraOrientation) {
      Checks.require(DebugFlags.enabled && fullCanvasInput != null, "being null here is not allowed!");

      // hide the video layer that was previously displayed
      fullCanvasInput.hideLayer(MediaType.VIDEO);

      fullCanvasInput.setCameraInfo(MiscHelpers.CameraHelper.getCameraInfo(cameraOrientation));
      fullCanvasInput.setVideoLayer(videoPath, LayerVideo.SourceType.CAMERA);
      setCameraPreviewVisible(false);

      switchModule(ContentBarType.TEXT);

      recordingInProgress = false;
      CEventHub.HUB.dispatch("StateChanged");
   }

   @Override
   public void onRecordingStarted() {
      fullCanvasInput.selectSong(null, false);
      refreshMusicModule();

      recordingInProgress = true;
      CEventHub.HUB.dispatch("StateChanged");
   }

   @Provides("FullCanvasRecordingInProgress")
   public boolean isRecordingInProgress() {
      return recordingInProgress;
   }

   @Override
   public void onRequestCompleted(AbstractRequest response, Message message) {
      switch (message.what) {
         case 11801:
            mainThreadHandler().post(new ContentCreationRescaleRunnable(this));
            break;
         case 11807:
         case 11808:
            mainThreadHandler().post(new VideoSourceRefreshRunnable(this));
            break;
         default:
            break;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      musicPlayer.release();
      EventBus.getInstance().unsubscribe(this, true);
   }

   public void suspendCanvas() {
      fullCanvasInput.suspendCanvas();
   }

   /**
    * With onlyOverlay true, only the overlay layers are captured; SaveAndSendTask stores that
    * capture as the separate overlay file.
    */
   public Bitmap captureCanvas(boolean onlyOverlay) {
      return fullCanvasInput.captureCanvasView(onlyOverlay);
   }

   public Bitmap getCanvasBitmap() {
      return captureCanvas(false);
   }

   public Pair<FontManager2.FontType, String> getCanvasPair() {
      return fullCanvasInput.getCanvasTextData();
   }

   /**
    * Clearing previewBitmap makes shareTo wait again until a new preview frame exists.
    */
   public void resetCanvas() {
      if(previewBitmap != null) {
         previewBitmap = null;
      }

      AppLogger.getLogger().info("ContentCreationFragment: reset the canvas");
      // The text reset event goes out before the canvas is recreated.
      CEventHub.HUB.dispatch("ResetTextString");
      fullCanvasInput.recreateCanvas();
   }

   public void resetLighterTextInput() {
      AppLogger.getLogger().info("ContentCreationFragment: resetting LTI");
      CEventHub.HUB.dispatch("ResetTextString");
      lighterTextInput.applyFont();
   }

   public void addListener(BitmapCallback listener) {
      if(!listeners.contains(listener))
         listeners.add(listener);
   }

   public void clearListeners() {
      listeners.clear();
   }

   @Override
   public void onBitmapReady(Bitmap bitmap, int cameraRotation, boolean isVideo) {
      dispatchBitmap(bitmap, cameraRotation, isVideo);
   }

   private void dispatchBitmap(Bitmap bitmap, int cameraRotation, boolean isVideo) {
      // The share buttons are hidden before each registered listener gets the bitmap.
      showPressAndHold(false);

      for (BitmapCallback listener: listeners)
         listener.onBitmapReady(bitmap, cameraRotation, isVideo);
   }

   @Override
   public void onTextModeChanged(boolean isEditing) {
      if (currentModule != ContentBarType.TEXT && !isEditing) {
         switchModule(ContentBarType.TEXT);
      }
   }

   public boolean isFullPopMode() {
      // Asks the hub on every call, so the answer can change without this fragment being told.
      return CProviderHub.HUB.obtain(Boolean.class, "FullPopMode", Boolean.FALSE);
   }

   @Override
   public void onStop() {
      // Posts message code 11804 to the event bus and stops canvas music before the fragment
      // stops.
      Message message = Message.obtain();
      message.what = 11804;
      EventBus.getInstance().post(message);

      musicPlayer.stop();
      super.onStop();
   }

   public void shareTo(ShareTarget shareTarget) {
      // Shares the canvas to the chosen target. It refuses with a toast while a GIF download runs,
      // or while the video layer is not available and no preview frame exists yet.
      boolean isCaptured = fullCanvasInput.isLayerAvailable(MediaType.VIDEO);

      if (downloadTask != null || !isCaptured && previewBitmap == null) {
         UIHelper.ToastHelper.showCenteredToast(getActivity(),
                                        getString(R.string.please_wait),
                                        Toast.LENGTH_SHORT);

         AppLogger.getLogger().log(Level.SEVERE, "ContentCreationFragment: trying to send video but it's not done flushing yet or the preview frame is not saved yet!");
         return;
      }

      switch (shareTarget) {
         case INSTAGRAM:
         case TWITTER:
         case FACEBOOK:
            // For the social app targets, the app must be installed; otherwise an error dialog
            // naming the app is shown.
            if (MiscHelpers.ShareIntentHelper.isAppInstalled(shareTarget.getSocialApplicationType())) {
               if (isVideoNotRecorded()) {
                  Intent intent = MiscHelpers.ShareIntentHelper.findLaunchIntent(shareTarget.getSocialApplicationType(), "video/*");
                  shareSocialIntent(intent, null);
               }
               else {
                  new SaveAndSendTask(getActivity(), shareTarget).execute();
               }
            }
            else {
               UIHelper.Dialog.showDialog(getActivity().getSupportFragmentManager(),
                     UIHelper.Dialog.createMessageDialog(getResources().getString(R.string.share_application_not_found, shareTarget.getSocialApplicationType().getAppName()), null),
                     "share_error_dialog_tag");
            }
            break;
         case SHARE_MORE:
            // Opens the share picker screen with request code 10, telling it whether the content
            // is video by the inverse of the video layer's availability.
            Intent intent = new Intent(getActivity(), ShareAppScreen.class);
            intent.putExtra("extra_press_and_hold", true);
            intent.putExtra("extra_is_video_type", !fullCanvasInput.isLayerAvailable(MediaType.VIDEO));
            getActivity().startActivityForResult(intent, 10);

            break;
         case CAMERA_ROLL:
            // Uses the same split as the social targets: ShareVideoTask when the video layer is
            // not available, and SaveAndSendTask otherwise.
            if (!fullCanvasInput.isLayerAvailable(MediaType.VIDEO)) {
               new ShareVideoTask(getActivity(), ShareTarget.CAMERA_ROLL).execute();
            }
            else {
               new SaveAndSendTask(getActivity(), ShareTarget.CAMERA_ROLL).execute();
            }
            break;
         case DEFAULT:
            // DEFAULT sends the content as a message through messageSender instead of sharing it.
            new SaveAndSendTask(getActivity()).execute();
            break;
         default:
            break;
      }
   }

   public boolean handleFullPopTouch(MotionEvent motionEvent) {
      // Touches go to the canvas only while the interceptor is in full-pop mode; otherwise false
      // is returned so they are not consumed.
      if (composeTouchInterceptor.isInFullPopMode() && fullCanvasInput != null) {
         return fullCanvasInput.handleTouch(motionEvent);
      }

      else return false;
   }

   @Override
   public boolean shouldBlock(MotionEvent motionEvent) {
      boolean intercepted = CProviderHub.HUB.obtain(Boolean.class, "FontPickerDisplayed", Boolean.FALSE);

      if (!intercepted)
         intercepted = handleFullPopTouch(motionEvent);

      return intercepted;
   }

   public void updateOverlayHeight() {
      // The overlay's bottom margin is the part of the canvas below the content bar's top edge.
      // For example, a canvas height of 1600 and a bar top of 1400 give 200.
      int finalHeight = screenConfig().canvasHeight - contentBarContainer.getTop();
      fullCanvasInput.adjustBottomMargins(finalHeight);
   }

   public void clearCanvasMedia() {
      fullCanvasInput.clearCanvas();
   }

   public boolean isPreviewGif() {
      Pair<String, LayerVideo.SourceType> pair = fullCanvasInput.getVideoLayer();
      return pair != null && pair.second == LayerVideo.SourceType.GIF;
   }

   /**
    * True when the canvas carries a song picked in the music module.
    */
   public boolean isMusicSearch() {
      return fullCanvasInput.getSelectedSong() != null;
   }

   public boolean isVideoNotRecorded() {
      return !fullCanvasInput.isLayerAvailable(MediaType.VIDEO);
   }

   public boolean isCanvasEmpty() {
      // Returns what the canvas reports from hasOverlayLayers.
      return fullCanvasInput.hasOverlayLayers();
   }

   public void setFullPopMode(boolean enabled) {
      fullPopEnabled = enabled;
   }

   public void showComposeTouch() {
      composeTouchInterceptor.showWithKb();
   }

   public void hideKeyboardAndComposer() {
      // Marks the keyboard as not collapsed in the decider and switches the interceptor to its
      // full-pop state.
      KeyboardStateDecider.getInstance().setKeyboardCollapsed(false);
      composeTouchInterceptor.showFullPop();
   }

   public void setFullPopListener(FullPopListener fullPopListener) {
      this.fullPopListener = fullPopListener;
   }

   @Override
   public void onStateChanged(ComposeTouchInterceptor.State oldState, ComposeTouchInterceptor.State newState) {
      // Leaving full-pop mode always returns to the TEXT module and focuses text input.
      // fullPopListener is optional: the canvas creation screen sets none.
      if (oldState == ComposeTouchInterceptor.State.FULL_POP) {
         if (currentModule != ContentBarType.TEXT)
            switchModule(ContentBarType.TEXT);

         lighterTextInput.focusInput();
         if (fullPopListener != null) fullPopListener.setFullPopActive(false);
      }

      if (newState == ComposeTouchInterceptor.State.FULL_POP) {
         fullCanvasInput.applyTextStyle(LayerText.LayerMode.EDITABLE);
         onToggle(true);
         if (fullPopListener != null) fullPopListener.setFullPopActive(true);
         contentBarFragment.setTextSelected(true);

         CEventHub.HUB.dispatch(true, "FullPopCreationDisplayed");
      }

      else {
         CEventHub.HUB.dispatch(false, "FullPopCreationDisplayed");
      }

      if (newState == ComposeTouchInterceptor.State.WITH_KB) {
         if (fullPopListener != null) fullPopListener.onWithKeyboard();
         contentBarFragment.setTextSelected(true);
      }

      updateSendButtonState();
   }

   @Override
   public void onStateChanged(KeyboardManager.KeyboardState newState, boolean isKeyboardShowing) {
      boolean isSoftKbDisplayed = newState == KeyboardManager.KeyboardState.SOFT_KEYBOARD_UP;

      if (isSoftKbDisplayed) {
         setViewHeight(toolsAreaContainer, RelativeLayout.LayoutParams.WRAP_CONTENT);
         setViewHeight(contentBarContainer, RelativeLayout.LayoutParams.WRAP_CONTENT);
      }

      // If we are not in full pop mode.
      else if (!isFullPopMode()) {
         setViewHeight(toolsAreaContainer, 0);
         setViewHeight(contentBarContainer, 0);
      }
   }

   @Override
   public void onClick(View view) {
      // Only the font control icon is handled here; it toggles the panel.
      switch (view.getId()) {
         case R.id.font_control_icon_container:
            showFontControl(!isFontControlShown());
            break;
         default:
            break;
      }
   }

   @Handles("ShowFontColorPicker")
   public void showFontControl(boolean show) {
      if (fontControlShown == show)
         return;

      fontControlShown = show;
      CEventHub.HUB.dispatch(fontControlShown, "FontColorShown");

      if (show) {
         AnimationHelper.newAnimationChain()
               .addOnStart(new ContentCreationShowRunnable(this))
               .slideIn(fontControlFragment.getView(), 400L)
               .setInterpolator(new OvershootInterpolator())
               .start();
      }

      else {
         AnimationHelper.newAnimationChain()
               .slideOut(fontControlFragment.getView(), 400L)
               .setInterpolator(new AnticipateInterpolator())
               .addOnEnd(new ContentCreationHideRunnable(this))
               .start();
      }
   }

   @Provides("FontPickerDisplayed")
   public boolean isFontControlShown() {
      return fontControlShown;
   }

   public void sendLayer(Layer layer) {
      // The layer is handed to messageSender, and event 11809 is posted afterwards; messageSender
      // must have been set with setMessageSender.
      Checks.require(DebugFlags.enabled && layer != null, "invalid data!");

      messageSender.send(layer);
      EventBus.getInstance().postEvent(11809);
   }

   public void shareSocialIntent(Intent intent, String text) {
      // Always runs as the SOCIAL_MEDIA_APP target with the given launch intent and optional text.
      new ShareVideoTask(getActivity(), ShareTarget.SOCIAL_MEDIA_APP, intent, text).execute();
   }

   /**
    * Works out the region of the video to keep for a canvas of the given width and height, using
    * the video's reported dimensions. The retriever is released and the stream closed in finally
    * blocks, even when reading fails.
    */
   private Rect computeCropRect(String videoPath, float width, float height, LayerVideo.SourceType sourceType) throws IOException {
      Rect rect = null;

      FileInputStream stream = new FileInputStream(videoPath);
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();

         try {
            retriever.setDataSource(stream.getFD());

            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Camera video uses the reported height as the crop width, with the canvas aspect
            // ratio applied. For example, height 1080 with a 1080 by 1350 canvas gives Rect(0, 0,
            // 1080, 1350).
            if (sourceType == LayerVideo.SourceType.CAMERA) {
               int h = Integer.parseInt(heightString);
               rect = new Rect(0, 0, h, (int) (h * height / width));
            }

            else {
               final int srcWidth = Integer.parseInt(widthString);
               final int srcHeight = Integer.parseInt(heightString);
               final float widthToHeightRatio = width / height;
               final float srcWidthToHeightRatio = (float) srcWidth / srcHeight;
               final int x, y, usedWidth, usedHeight;

               // Crop the video to the canvas aspect ratio: keep the full width and cut the
               // height from the top, or keep the full height and center the width.
               if (widthToHeightRatio >= srcWidthToHeightRatio) {
                  usedWidth = srcWidth;
                  usedHeight = (int) (usedWidth / widthToHeightRatio);
                  x = 0;
                  y = 0;
               }

               else {
                  usedHeight = srcHeight;
                  usedWidth = (int) (usedHeight * widthToHeightRatio);
                  x = srcWidth / 2 - usedWidth / 2;
                  y = 0;
               }

               rect = new Rect(
                     x,
                     y,
                     x + usedWidth,
                     y + usedHeight
               );
            }

         } finally {
            retriever.release();
         }

      } finally {
         stream.close();
      }

      return rect;
   }

   @Override
   public boolean handleBackPress() {
      if(currentModule == ContentBarType.IMAGE_SEARCH || currentModule == ContentBarType.MUSIC) {
         CanvasInputFragment fragment = obtainModuleFragment(getFragmentManager(), currentModule);
         return fragment.handleBackPress();
      }
      else return false;
   }

   @Override
   public void onCanvasTextChanged() {
      if (currentPreviewListener != null) {
         currentPreviewListener.onCanvasTextChanged();
      }

      showPressAndHold(false);
   }

   @Override
   public void onEditStateChanged(boolean isEditing) {
      if (currentPreviewListener != null) {
         currentPreviewListener.onCanvasTextChanged();
      }
   }

   public void shareMore(Intent rawIntent, boolean isVideo) {
      // Applies the same split as the camera roll target, carrying the share intent and the video
      // flag.
      if (fullCanvasInput.isLayerAvailable(MediaType.VIDEO)) {
         new SaveAndSendTask(getActivity(), ShareTarget.SHARE_MORE, rawIntent, isVideo).execute();
      }
      else {
         new ShareVideoTask(getActivity(), ShareTarget.SHARE_MORE, rawIntent, isVideo).execute();
      }
   }

   @Override
   public void onButtonClicked(ShareTarget type) {
      shareTo(type);
   }

   @Override
   public void onResult(Song song, boolean playerDisplayed, boolean songListDisplayed) {
      fullCanvasInput.selectSong(song, playerDisplayed);
   }

   @Override
   public void onRefresh() {
      refreshMusicModule();
   }

   /**
    * May get a newly created, unadded music fragment from obtainModuleFragment; the list refresh
    * is then called on that instance.
    */
   private void refreshMusicModule() {
      CanvasInputFragment fragment = obtainModuleFragment(getFragmentManager(), ContentBarType.MUSIC);

      if (fragment instanceof ToolsAreaMusicFragment) {
         ((ToolsAreaMusicFragment) fragment).refreshMusicList();
      }
   }

   @Override
   public void onLayerMoved() {
   }

   public void hidePressAndHold() {
      // Checks for null, because the press-and-hold layout is set only when the host activity
      // provides one.
      if (pressAndHoldLayout != null) {
         pressAndHoldLayout.showButtons(false, true, false);
      }
   }

   @Override
   public boolean onToggle(boolean isPause) {
      return fullCanvasInput.getLayerState().onToggle(isPause);
   }

   @Override
   public void onPlaybackSwitch() {
      setLoadingVisible(true);
   }

   @Override
   public void onSongCleared() {
      setLoadingVisible(false);
   }

   public void setFullPopFlag(boolean fullPopMode) {
      this.fullPopMode = fullPopMode;
   }

   /**
    * Replaces this fragment as the canvas's back press handler.
    */
   public void setBackPressHandler(FullCanvasInputFragment.BackPressHandler handler) {
      fullCanvasInput.setBackPressHandler(handler);
   }

   // The application class is resolved by name at runtime.
   private static ScreenConfig screenConfig() {
      // Looks up the application class and its singleton on every call. Any reflective failure,
      // such as a missing class or method, is rethrown unchanged through sneakyThrow.
      try {
         Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance")
               .invoke(null);
         return (ScreenConfig) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getScreenConfig")
               .invoke(application);
      } catch (Throwable thrown) {
         throw ContentCreationFragment.<RuntimeException>sneakyThrow(thrown);
      }
   }

   /**
    * Resolved the same way as screenConfig; the handler it returns runs posted runnables on the
    * main thread.
    */
   private static Handler mainThreadHandler() {
      try {
         Object application = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance")
               .invoke(null);
         return (Handler) Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getMainThreadHandler")
               .invoke(application);
      } catch (Throwable thrown) {
         throw ContentCreationFragment.<RuntimeException>sneakyThrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Share destinations. Only the three social app targets carry a social application; the others
    * use NONE.
    */
   public enum ShareTarget {
      FACEBOOK(SocialApplication.FACEBOOK),
      TWITTER(SocialApplication.TWITTER),
      INSTAGRAM(SocialApplication.INSTAGRAM),
      CAMERA_ROLL(SocialApplication.NONE),
      SHARE_MORE(SocialApplication.NONE),
      SOCIAL_MEDIA_APP(SocialApplication.NONE),
      DEFAULT(SocialApplication.NONE);

      private SocialApplication socialApplication;

      ShareTarget(SocialApplication socialApplication) {
         this.socialApplication = socialApplication;
      }

      public SocialApplication getSocialApplicationType() {
         return socialApplication;
      }
   }

   /**
    * Sends or shares the current canvas. onPreExecute snapshots the layers and bitmaps on the UI
    * thread and then resets the canvas, processInBackground writes the temp files, and finishSend
    * sends a layer or starts a share. The fields are filled in that order, so later steps read
    * values taken before the reset.
    */
   class SaveAndSendTask extends AsyncTask<Void, Void, Void> {

      protected String picturePath;
      protected String overlayPath;
      protected String videoPath;
      protected String cropPath;
      protected LayerVideo.SourceType videoSourceType;
      protected Intent intent;
      protected ShareTarget shareTarget;
      protected int imageWidth, imageHeight;
      protected boolean hasLayers;
      protected Camera.CameraInfo cameraInfo;
      protected Rect cropRect;
      protected boolean noVideoLayer;
      protected Context context;
      protected boolean processingFailed;

      private Song song;
      private FontManager2.FontType fontType;
      private double aspectRatio;
      private String caption;
      private Pair<LayerPicture.SourceType, Payload> pictureInfo;
      private Bitmap pictureBitmap, overlayBitmap;
      private boolean usePng;
      private boolean forceRecompress;

      public SaveAndSendTask(Context context) {
         this(context, ShareTarget.DEFAULT);
      }

      public SaveAndSendTask(Context context, ShareTarget shareTarget) {
         this(context, shareTarget, null, false);
      }

      /**
       * isVideo is stored as forceRecompress, which makes the picture square in the background
       * step.
       */
      public SaveAndSendTask(Context context, ShareTarget shareTarget, Intent extra, boolean isVideo) {
         this.shareTarget = shareTarget;
         this.intent = extra;
         this.context = context;
         this.forceRecompress = isVideo;
      }

      @Override
      protected void onPreExecute() {
         // PNG is used only when both the picture and video layers are reported available;
         // otherwise JPEG.
         usePng = fullCanvasInput.isLayerAvailable(MediaType.PICTURE) &&
                  fullCanvasInput.isLayerAvailable(MediaType.VIDEO);
         pictureInfo = fullCanvasInput.getPictureLayer();

         // Grab these before the canvas is reset!
         Pair<FontManager2.FontType, String> pair = getCanvasPair();
         caption = pair.second;
         fontType = pair.first;

         // The canvas is suspended before its bitmaps are captured. finishSend resumes it for
         // targets other than DEFAULT.
         suspendCanvas();

         // This flag selects the composited-preview path here, the crop step in the background and
         // the video message in finishSend, all based on the video layer not being available.
         noVideoLayer = !fullCanvasInput.isLayerAvailable(MediaType.VIDEO);
         Pair<String, LayerVideo.SourceType> sourceInfo = fullCanvasInput.getVideoLayer();
         videoPath = sourceInfo.first;
         videoSourceType = sourceInfo.second;

         boolean fromCamera = videoSourceType == LayerVideo.SourceType.CAMERA;
         cameraInfo = fullCanvasInput.getCameraInfo();

         song = fullCanvasInput.getSelectedSong();
         // The overlay counts as having layers when there is text, a song or a GIF source.
         hasLayers = fullCanvasInput.hasTextLayers() ||
                     song != null ||
                     videoSourceType == LayerVideo.SourceType.GIF;
         // When noVideoLayer is set, the base is the preview frame; otherwise it is a full canvas
         // capture.
         pictureBitmap = noVideoLayer ? previewBitmap : getCanvasBitmap();
         overlayBitmap = captureCanvas(true);

         // Draws the preview frame scaled to the overlay width, then the overlay on top, into one
         // ARGB bitmap the size of the overlay.
         if (noVideoLayer) {
            Bitmap combined = Bitmap.createBitmap(overlayBitmap.getWidth(),
                                                  overlayBitmap.getHeight(),
                                                  Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            Matrix matrix = new Matrix();

            // For camera frames, the 90 degree rotation moves the image to negative x, and the
            // translate by the frame height brings it back. For example, a 1920 by 1080 frame with
            // a 1080-wide overlay gives scale 1.0 and a rotated image 1080 wide.
            matrix.setRotate(fromCamera? 90 : 0);

            float scale = (float) overlayBitmap.getWidth() / pictureBitmap.getHeight();
            float newWidth = pictureBitmap.getWidth() * scale;
            matrix.postTranslate(fromCamera? pictureBitmap.getHeight() : 0, 0);
            boolean needsFlip = MiscHelpers.CameraHelper.isFrontFacingRotated270(cameraInfo);
            boolean isFrontFacing = MiscHelpers.CameraHelper.isFrontFacingRotated90(cameraInfo);
            // Negative scales mirror the frame for front-facing cameras. The translations below
            // shift the mirrored image back into view, by newWidth vertically or by the overlay
            // width horizontally.
            matrix.postScale(scale * (isFrontFacing ? -1 : 1), scale * (needsFlip ? -1 : 1));

            if (needsFlip) {
               matrix.postTranslate(0, newWidth);
            }

            if (isFrontFacing) {
               matrix.postTranslate(overlayBitmap.getWidth(), 0);
            }

            canvas.drawBitmap(pictureBitmap, matrix, null);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);

            pictureBitmap = combined;
            cropPath = null;

         }

         // The canvas is reset only after every value above has been read from it.
         resetCanvas();
         KeyboardStateDecider.getInstance().setKeyboardCollapsed(false);
      }

      @Override
      protected Void doInBackground(Void... params) {
         return processInBackground(params);
      }

      protected Void processInBackground(Void... params) {
         // Instagram shares and the SHARE_MORE video flag both get a square picture.
         if (shareTarget == ShareTarget.INSTAGRAM || forceRecompress) {
            pictureBitmap = MiscHelpers.ImageKeyHelper.makeSquare(pictureBitmap);
         }

         Bitmap.CompressFormat format = usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
         picturePath = MiscHelpers.TempFileHelper.createTempImagePathWithFormat(format);
         overlayPath = MiscHelpers.TempFileHelper.createTempImagePath();

         Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(picturePath), "invalid generated path!");
         Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(overlayPath), "invalid generated overlay path!");

         // Save picture and overlay files.
         MiscHelpers.TempFileHelper.saveBitmapToFile(pictureBitmap, picturePath, format, 75);
         MiscHelpers.TempFileHelper.saveBitmapToFile(overlayBitmap, overlayPath, Bitmap.CompressFormat.PNG, 75);

         Checks.require(DebugFlags.enabled && new File(picturePath).exists(),
               "picture file must exist after copy!");
         Checks.require(DebugFlags.enabled && new File(overlayPath).exists(),
               "overlay file must exist after copy!");

         File file = new File(picturePath);
         // Size for the log only: 786432 bytes give 0.75 MB.
         float sizeInMb = file.length() / (1024 * 1024f);
         AppLogger.getLogger().log(Level.INFO, "SaveMessageAndSend: Size of Mango file[" + format + "] sent is: " + sizeInMb + " MB ");

         // Set dimensions.
         imageWidth = pictureBitmap.getWidth();
         imageHeight = pictureBitmap.getHeight();

         // For example, a 1080 by 1350 picture gives an aspect ratio of 0.8.
         aspectRatio = imageWidth / (float) imageHeight;

         // An IOException while reading the video leaves cropRect null and marks the processing
         // as failed, so nothing is sent or passed to the overlay command.
         if (noVideoLayer) {
            try {
               cropRect = computeCropRect(videoPath, imageWidth, imageHeight, videoSourceType);
            } catch (IOException e) {
               processingFailed = true;
               AppLogger.getLogger().log(Level.WARNING, "SaveMessageAndSend: IOException: " + e.getMessage());
            }
         }

         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         finishSend(result);
      }

      protected void finishSend(Void result) {
         // The picture is cached under its file path for later display.
         CacheManager.getInstance().getCache(CacheManager.CacheSize.LARGE).putBitmap(pictureBitmap, picturePath);

         // DEFAULT keeps the canvas suspended after sending; every other target resumes it.
         if (shareTarget != ShareTarget.DEFAULT)
            fullCanvasInput.resumeCanvas();

         switch (shareTarget) {
            case DEFAULT:
               // Nothing is sent when no sender is set or the background step failed.
               if (messageSender != null && !processingFailed) {
                  SizedLayer layer;

                  // When noVideoLayer is set, the message describes the video with its crop,
                  // mirroring flags and overlay file; otherwise a picture layer is sent.
                  if (noVideoLayer) {
                     VideoRichMessageInfo info = new VideoRichMessageInfo(
                           picturePath,
                           caption,
                           imageWidth,
                           imageHeight,
                           fontType,
                           videoPath,
                           cropRect,
                           MiscHelpers.CameraHelper.isFrontFacingRotated90(cameraInfo),
                           MiscHelpers.CameraHelper.isFrontFacingRotated270(cameraInfo),
                           hasLayers,
                           overlayPath,
                           videoSourceType,
                           song
                     );
                     info.logInfo();

                     if (videoSourceType == LayerVideo.SourceType.GIF) {
                        AnalyticsManager.getInstance().logFlurryEvent("Sent Message with GIF");
                     }
                     layer = info;
                  }

                  else layer = new PictureLayer(
                        picturePath,
                        caption,
                        aspectRatio,
                        imageWidth,
                        imageHeight,
                        fontType,
                        song,
                        pictureInfo
                  );

                  sendLayer(layer);
               }
               break;

            case FACEBOOK:
            case TWITTER:
            case INSTAGRAM:
               MiscHelpers.ShareIntentHelper.shareImageToApp(picturePath, null, shareTarget.getSocialApplicationType(), false);
               break;
            case CAMERA_ROLL:
               // The share is skipped when the activity is gone or finishing.
               if (getActivity() == null || getActivity().isFinishing())
                  return;

               ImageShareTask task = new ImageShareTask(
                     getActivity(),
                     getActivity().getSupportFragmentManager(),
                     picturePath,
                     false,
                     false,
                     false
               );
               task.execute();
               break;

            case SHARE_MORE:
               // The subject extra is removed from the picker's intent before the picture file is
               // shared with it.
               if(intent != null && intent.hasExtra(Intent.EXTRA_SUBJECT))
                  intent.removeExtra(Intent.EXTRA_SUBJECT);

               MiscHelpers.ShareIntentHelper.shareFile(context, intent, null, new File(picturePath), false);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Shares video output: it adds a processing dialog and an ffmpeg overlay pass that writes a
    * processed video to cropPath, then shares that file instead of the picture.
    */
   class ShareVideoTask extends SaveAndSendTask {

      private String extraText;

      public ShareVideoTask(Context context, ShareTarget shareTarget) {
         super(context, shareTarget, null, false);
      }

      public ShareVideoTask(Context context, ShareTarget shareTarget, Intent extra, boolean isVideo) {
         super(context, shareTarget, extra, isVideo);
      }

      /**
       * The extra text is passed on only for SOCIAL_MEDIA_APP shares without an intent.
       */
      public ShareVideoTask(Context context, ShareTarget shareTarget, Intent extra, String extraText) {
         super(context, shareTarget, extra, false);
         this.extraText = extraText;
      }

      @Override
      protected void onPreExecute() {
         // The video is paused and the dialog shown before the base class snapshots and resets the
         // canvas.
         fullCanvasInput.setVideoPaused(true);
         showProcessingDialog(true);

         super.onPreExecute();
      }

      @Override
      protected Void processInBackground(Void... params) {
         // The base class runs first, so cropRect, overlayPath and processingFailed are known
         // before ffmpeg runs.
         super.processInBackground(params);

         // For targets other than the plain message, the overlay is rendered into the video.
         if (noVideoLayer && shareTarget != ShareTarget.DEFAULT && !processingFailed) {
            // The processed video goes to a fixed path, and any earlier output there is deleted
            // first.
            cropPath = MiscHelpers.TempFileHelper.getProcessedVideoPath();

            File file = new File(cropPath);

            // Delete the file if it exists.
            if (file.exists()) {
               file.delete();
            }

            // Each failure is logged and marks the processing as failed, so the output file is
            // not shared.
            try {
               FfmpegHelper.runFfmpeg(
                     PingerApplication.getInstance(),
                     new FfmpegHelper.OverlayCommand(
                           videoPath,
                           overlayPath,
                           cropRect,
                           hasLayers,
                           cropPath,
                           MiscHelpers.CameraHelper.isFrontFacingRotated90(cameraInfo),
                           MiscHelpers.CameraHelper.isFrontFacingRotated270(cameraInfo),
                           videoSourceType
                     )
               );
            } catch (IOException e) {
               processingFailed = true;
               AppLogger.getLogger().log(Level.WARNING, "MangoShareVideoTask: IOException: " + e.getMessage());
            } catch (InterruptedException e) {
               processingFailed = true;
               AppLogger.getLogger().log(Level.WARNING, "MangoShareVideoTask: InterruptedException: " + e.getMessage());
            } catch (FfmpegHelper.FfmpegExitException e) {
               processingFailed = true;
               AppLogger.getLogger().log(Level.WARNING, "MangoShareVideoTask: FfmpegException: " + e.getMessage());
            }
         }

         return null;
      }

      @Override
      protected void finishSend(Void result) {
         // The canvas is resumed, the video unpaused and the dialog dismissed before the failure
         // check, so the screen recovers even when processing failed.
         if (shareTarget != ShareTarget.DEFAULT) {
            fullCanvasInput.resumeCanvas();
         }

         fullCanvasInput.setVideoPaused(false);
         showProcessingDialog(false);

         // Failed processing stops every share except DEFAULT, which defers to the base class and
         // its own check on processingFailed.
         if (processingFailed && shareTarget != ShareTarget.DEFAULT)
            return;

         switch (shareTarget) {
            case DEFAULT:
               // The plain message path is the base class's DEFAULT send, with no processed video.
               super.finishSend(result);
               break;
            case CAMERA_ROLL:
               if (getActivity() == null || getActivity().isFinishing())
                  return;

               ImageShareTask task = new ImageShareTask(
                     getActivity(),
                     getActivity().getSupportFragmentManager(),
                     cropPath,
                     false,
                     false,
                     true
               );
               task.execute();
               break;
            case SHARE_MORE:
               if(intent != null && intent.hasExtra(Intent.EXTRA_SUBJECT))
                  intent.removeExtra(Intent.EXTRA_SUBJECT);

               MiscHelpers.ShareIntentHelper.shareFile(context, intent, null, new File(cropPath), true);
               break;
            case SOCIAL_MEDIA_APP:
               // With a launch intent, the processed video is shared through that intent; without
               // one, the extra text goes along instead.
               if(intent != null) {
                  ImageShareTask imageTask = new ImageShareTask(getActivity(),
                                                                getActivity().getSupportFragmentManager(),
                                                                intent,
                                                                null,
                                                                cropPath, false, false, true);
                  imageTask.execute();
               }
               else {
                  ImageShareTask imageShareTask = new ImageShareTask(getActivity(),
                                                                     getActivity().getSupportFragmentManager(),
                                                                     cropPath,
                                                                     false, false, true, extraText);
                  imageShareTask.execute();
               }
               break;
            default:
               break;
         }
      }

      private void showProcessingDialog(boolean show) {
         // Showing needs an attached activity, while hiding checks for one, since the task may
         // finish after the fragment detached.
         if (show)
            UIHelper.Dialog.showDialog(getActivity().getSupportFragmentManager(),
                  UIHelper.Dialog.createProgressDialogWithText(getString(R.string.video_module_processing_video), false),
                  "video_processing_dialog_tag");
         else if (getActivity() != null) {
            UIHelper.Dialog.dismissDialog(getActivity().getSupportFragmentManager(), "video_processing_dialog_tag");
            UIHelper.Dialog.removeDialog(getActivity().getSupportFragmentManager(), "video_processing_dialog_tag");
         }
      }
   }

   /**
    * Extracts a frame of the canvas video into previewBitmap on a background thread; shareTo and
    * SaveAndSendTask depend on the result.
    */
   public class PreviewFrameTask extends AsyncTask<Void, Void, Bitmap> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         // Cleared first, so shareTo waits until this run delivers a new frame.
         previewBitmap = null;
      }

      @Override
      protected Bitmap doInBackground(Void... params) {
         return generatePreview(params);
      }

      protected Bitmap generatePreview(Void... params) {
         Pair<String, LayerVideo.SourceType> pair = fullCanvasInput.getVideoLayer();
         String videoPath = pair.first;
         // The frame file sits next to the video; for example, "v.mp4" gets "v.mp4.preview.jpg". A
         // stale file is deleted before extraction.
         String previewPath = videoPath + ".preview.jpg";
         LayerVideo.SourceType sourceType = pair.second;

         File file = new File(previewPath);

         // Delete the file if it exists.
         if (file.exists()) {
            file.delete();
         }

         // Camera videos pass 10 as the frame argument to extractFrame, and other sources pass 1.
         int frameCount = sourceType == LayerVideo.SourceType.CAMERA ? 10 : 1;

         return FfmpegHelper.extractFrame(frameCount, videoPath, previewPath);
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
         onPreviewReady(bitmap);
      }

      /**
       * Stores the extracted frame, possibly null, as the preview bitmap on the UI thread.
       */
      protected void onPreviewReady(Bitmap bitmap) {
         super.onPostExecute(bitmap);
         previewBitmap = bitmap;
      }

   }

   /**
    * The host activity implements this when it has a press-and-hold layout; setupViews reads it
    * only from such a host.
    */
   public interface PressAndHoldProvider {

      /**
       * A call to retrieve the press and hold layout available in the host activity.
       *
       * @return The press and hold layout instance.
       */
      PressAndHoldLayout getPressAndHoldLayout();
   }

   /**
    * Optional host callbacks for the compose interceptor's full-pop and keyboard states.
    */
   public interface FullPopListener {
      void onWithKeyboard();

      void setFullPopActive(boolean active);
   }

   public interface ProgressListener {

      /**
       * Invoked when the camera preview gets shown or hidden.
       *
       * @param loading True if the camera preview is shown.
       */
      void onLoadingChanged(boolean loading);
   }

   /**
    * Set through setMessageSender, and used by sendLayer for DEFAULT sends.
    */
   public interface MessageSender {
      /**
       * Sends the newly created layer.
       *
       * @param layer The newly created layer (will identify the content type being sent)
       */
      void send(Layer layer);
   }

   /**
    * Registered through addListener; each one gets every canvas bitmap from dispatchBitmap.
    */
   public interface BitmapCallback {
      void onBitmapReady(Bitmap bitmap, int cameraRotation, boolean isVideo);
   }
}
