/*
 * Runs the music picker in the tools area: it lists either top songs or iTunes search results in a
 * RecyclerView, runs searches through a loader, and plays song previews. createContentView builds
 * the list, the search box and the empty view, shows top songs, then posts an update runnable to
 * the main thread handler. Song clicks select a song in the adapter and pass it to the audio
 * player. Play and pause go through the canvas controller, whose playback callbacks refresh the
 * adapter. setCanvasController and setAudioPlayer must be called before these paths run, because
 * both fields are used without null checks.
 */
package com.galvidex.mango.fragments.creation.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.PEditText;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.EmptyMusicSearchView;
import com.galvidex.mango.views.MangoMusicItem;
import com.pop.messenger.R;

import java.util.List;
import java.util.logging.Level;

import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.BaseRecyclerAdapter;
import unnamed.Checks;
import unnamed.ContentBarType;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.ITunesMusicPlayer;
import unnamed.ITunesSearchLoader;
import unnamed.ITunesTopSongsProvider;
import android.support.v7.widget.LinearLayoutManager;
import unnamed.MusicFieldFocusListener;
import unnamed.MusicListAdapter;
import unnamed.MusicSearchEditorActionListener;
import unnamed.MusicSelectionRunnable;
import unnamed.MusicUpdateRunnable;
import unnamed.PlaybackSession;
import unnamed.ResizableFragment;
import unnamed.ResultListener;
import unnamed.Song;

/**
 * Shows music selection UI in tools area
 *
 */
public class ToolsAreaMusicFragment extends ResizableFragment implements
		View.OnClickListener,
		BaseRecyclerAdapter.OnItemClickListener,
		MangoMusicItem.MusicItemListener,
		ITunesMusicPlayer.PlaybackListener {

	/**
	 * Holds either the top-songs list or a search list; its list type decides what back press and
	 * onShow do.
	 */
	private MusicListAdapter adapter;
	private RecyclerView recyclerView;
	private PEditText searchBox;
	private View searchSpinner;
	/**
	 * Set through setCanvasController and used without null checks by syncWithCanvas, onPauseClick
	 * and onPlayClick.
	 */
	private ITunesMusicPlayer canvasController;
	/**
	 * Receives the chosen song through onResult(song, albumArtClick, true); set through
	 * setAudioPlayer.
	 */
	private ResultListener audioPlayer;
	private EmptyMusicSearchView emptySearchView;
	/**
	 * Created once so that every restartLoader call reuses the same callbacks object.
	 */
	private SearchLoaderCallbacks loaderCallbacks = new SearchLoaderCallbacks();

	/**
	 * Song to add to the list and preview when the view is created.
	 */
	private Song previewSong;

	// Accessors used by the listeners and runnables created by this fragment
	public static MusicListAdapter getAdapter(ToolsAreaMusicFragment fragment) {
		return fragment.adapter;
	}

	public static ITunesMusicPlayer getCanvasController(ToolsAreaMusicFragment fragment) {
		return fragment.canvasController;
	}

	public static void requestSyncWithCanvas(ToolsAreaMusicFragment fragment) {
		fragment.syncWithCanvas();
	}

	public static void requestSearch(ToolsAreaMusicFragment fragment) {
		fragment.performSearch();
	}

	public static PEditText getSearchBox(ToolsAreaMusicFragment fragment) {
		return fragment.searchBox;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.tools_area_music_fragment, null);

		searchSpinner = view.findViewById(R.id.image_search_spinner);
		recyclerView = (RecyclerView) view.findViewById(R.id.music_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		adapter = new MusicListAdapter();
		adapter.setOnItemClickListener(this);
		adapter.setOnMusicItemEventListener(this);
		// Set by setPreviewSong; it only takes effect if set before this view is created, after
		// which it is added to the list and marked as the selected song.
		if (previewSong != null) {
			adapter.addSong(previewSong);
			adapter.setSelectedUrl(previewSong.getPreviewAudioUrl());
		}
		recyclerView.setAdapter(adapter);
		searchBox = (PEditText) view.findViewById(R.id.search_box);
		// Restores the last persisted search term, which is also the term showTopSongs searches
		// for when top songs are not ready.
		searchBox.setText(MangoSettings.ToolsSettings.getItunesSearchTerm());
		searchBox.setOnTouchListener(new MusicFieldFocusListener(this));
		view.findViewById(R.id.search_icon).setOnClickListener(this);
		searchBox.setOnEditorActionListener(new MusicSearchEditorActionListener(this));
		emptySearchView = new EmptyMusicSearchView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Pushes the empty view below the search bar so it does not cover the search box;
		// updateEmptyViewVisibility recomputes this margin later.
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.image_search_bar_height);
		view.addView(emptySearchView, params);

		// applyLayoutHeight sizes the list, and showTopSongs touches the adapter and the empty view,
		// so this must run after they are created above.
		applyLayoutHeight();
		showTopSongs();

		// Event 11803 arrives in onRequestCompleted, which posts a MusicSelectionRunnable with its
		// Boolean payload.
		EventBus.getInstance().subscribe(11803, this);
		// The main thread handler is obtained from the application instance by reflection
		try {
			// Posting to the main thread handler defers MusicUpdateRunnable until
			// createContentView has returned the view.
			Object application = Class.forName("com.galvidex.mango.app.MangoApplication")
					.getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
			((Handler) Class.forName("com.galvidex.mango.app.MangoApplication")
					.getMethod("getMainThreadHandler", (Class<?>[]) null).invoke(application, (Object[]) null))
					.post(new MusicUpdateRunnable(this));
		} catch (Throwable error) {
			// sneakyThrow rethrows reflection failures unchanged, with no wrapping and no checked
			// exception declared.
			throw sneakyThrow(error);
		}

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible, the list is reset to top songs and re-synced with any song the
		// canvas is playing.
		if (!hidden) {
			showTopSongs();
			syncWithCanvas();
		}
	}

	private void performSearch() {
		searchBox.clearFocus();
		String term = UIHelper.KeyboardHelper.getTrimmedText(searchBox);
		// A blank trimmed term falls back to top songs; only non-empty terms are persisted and
		// recorded in analytics.
		if (!TextUtils.isEmpty(term)) {
			searchItunes(term, true);
			AnalyticsManager.getInstance().recordEventParam("Searched for music", "search term", term, true);
		}
		else {
			showTopSongs();
		}
	}

	private void showTopSongs() {
		List<Song> list = ITunesTopSongsProvider.getInstance().getTopSongs();
		// The provider returns null while its list is still being built, so the saved term is
		// searched instead; persistTerm false keeps that term from being rewritten.
		if (list != null) {
			adapter.setSongs(list, MusicListAdapter.ListType.TOP_SONGS);
		}
		else {
			AppLogger.getLogger().log(Level.SEVERE,
					"need to show top songs but the list is not yet finalized. Fallback on searching last term");
			searchItunes(MangoSettings.ToolsSettings.getItunesSearchTerm(), false);
		}
		// Passing true shows the empty view only if the adapter ended up with no items.
		updateEmptyViewVisibility(true);
		setLoading(false);
	}

	@Override
	public void onItemClick(View view, int position) {
		AppLogger.getLogger().info("ToolsAreaMusicFragment: user clicked on song: " + adapter.getSong(position));
		if (IoUtils.AudioFeature.isNetworkConnected()) {
			playPreview(adapter.getSong(position).getPreviewAudioUrl(), true, false);
		}
		else {
			showNetworkError();
		}
	}

	/**
	 * Selects the song with this URL in the adapter and scrolls to the top. Only user actions
	 * forward the song to audioPlayer, so syncWithCanvas (false) can mark a canvas song as
	 * selected without restarting its playback.
	 */
	private void playPreview(String url, boolean isUserInteraction, boolean isAlbumArtClick) {
		if(!checkCanProceed(null)) {
			return;
		}

		int songPosition = adapter.indexOfUrl(url);
		Song song = adapter.selectSong(songPosition);

		recyclerView.scrollToPosition(0);
		if (!TextUtils.isEmpty(url)) {
			adapter.refreshItems();
		}

		if (isUserInteraction) {
			audioPlayer.onResult(song, isAlbumArtClick, true);
		}
	}

	private boolean searchItunes(String search, boolean persistTerm) {
		// The spinner stays up and the list stays hidden until onResultsLoaded reverses both.
		searchSpinner.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.INVISIBLE);
		if (persistTerm) {
			MangoSettings.ToolsSettings.setItunesSearchTerm(search);
		}
		emptySearchView.setSearchTerm(search);
		setLoading(false);
		if (!IoUtils.AudioFeature.isNetworkConnected()) {
			showNetworkError();
			return false;
		}

		Bundle bundle = new Bundle();
		bundle.putString("extra_itunes_search_term", search);
		// Id 45 must match the case in onCreateLoader, otherwise Checks.require fails there.
		// restartLoader replaces any earlier search loader, and forceLoad starts it right away.
		Loader<?> loader = getLoaderManager().restartLoader(45, bundle, loaderCallbacks);
		loader.forceLoad();
		// Hides the empty view while results are loading.
		updateEmptyViewVisibility(false);

		return true;
	}

	@Override
	protected ViewGroup.LayoutParams getLayoutParams() {
		// ResizableFragment resizes the recycler view through this getter and setLayoutParams.
		return recyclerView.getLayoutParams();
	}

	@Override
	protected void setLayoutParams(ViewGroup.LayoutParams params) {
		recyclerView.setLayoutParams(params);
	}

	@Override
	public boolean handleBackPress() {
		// Back press from search results returns to top songs and consumes the event. From top
		// songs, the press goes to the superclass.
		if (adapter.getListType() == MusicListAdapter.ListType.SEARCH) {
			showTopSongs();
			return true;
		}
		else {
			return super.handleBackPress();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// A search list left over from an earlier visit is replaced by top songs when the fragment
		// is shown again.
		if (adapter.getListType() == MusicListAdapter.ListType.SEARCH) {
			showTopSongs();
		}
	}

	public void setCanvasController(ITunesMusicPlayer controller) {
		canvasController = controller;
	}

	private void updateEmptyViewVisibility(boolean forceVisible) {
		// Example: a search with results gives adapter.getCount() > 0, so the view is hidden. The
		// top margin is the search bar height, plus the album art size when the adapter has a
		// header, so the message sits below the header.
		boolean visible = forceVisible && adapter.getCount() <= 0;
		if (visible) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptySearchView.getLayoutParams();
			int topMargin = getResources().getDimensionPixelSize(R.dimen.image_search_bar_height);
			if (adapter.getHeaderItemCount() > 0) {
				topMargin +=
						getResources().getDimensionPixelSize(R.dimen.music_module_album_art_size);
			}
			layoutParams.topMargin = topMargin;
			emptySearchView.setLayoutParams(layoutParams);
		}
		emptySearchView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void showNetworkError() {
		AppLogger.getLogger().info("ToolsAreaMusicFragment: does not have data connection, showing error dialog");
		// The alert is built from the connectivity state checked again at this moment.
		UIHelper.Dialog.showDialog(getActivity().getSupportFragmentManager(),
				ListenerActivity.NetworkErrorAlert.create(IoUtils.AudioFeature.isNetworkConnected()), "network_error_dialog_tag");
	}

	@Override
	public ContentBarType getContentBarType() {
		return ContentBarType.MUSIC;
	}

	@Override
	public void onClick(View v) {
		// Only the search icon registers this fragment as its click listener.
		switch (v.getId()) {
			case R.id.search_icon:
				performSearch();
				break;
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		// Resets the adapter whenever the tool is hidden. refreshMusicList checks for null because
		// it is public and can run before createContentView.
		refreshMusicList();
	}

	public void refreshMusicList() {
		if (adapter != null) {
			adapter.reset();
		}
	}

	@Override
	public void onPauseClick(Song song) {
		// Stops music-module playback, then playCurrentSong passes the still-selected song back to
		// audioPlayer.
		canvasController.pauseForSource(PlaybackSession.PlaybackSource.MUSIC_MODULE);
		adapter.refreshItems();
		playCurrentSong();
	}

	@Override
	public void onPlaybackFinished(Song song) {
		// trigger the current song to start over
		playCurrentSong();
	}

	private void playCurrentSong() {
		Song song = adapter.getCurrentSong();
		if (song != null) {
			audioPlayer.onResult(song, false, true);
		}
	}

	@Override
	public void onPlayClick(Song song) {
		if (IoUtils.AudioFeature.isNetworkConnected()) {
			// Passing this as the listener routes onSongStarted, onSongStopped and
			// onPlaybackFinished back to this fragment.
			canvasController.playSong(song, PlaybackSession.PlaybackSource.MUSIC_MODULE, this);
			adapter.refreshItems();
			// Recording the preview URL lets onSongStopped recognise this song when it stops.
			adapter.setPreviewUrl(song.getPreviewAudioUrl());
		}
		else {
			showNetworkError();
		}
	}

	@Override
	public void onSongStarted(String songUrl, int sessionInstanceNo) {
		adapter.startPlayback(songUrl, sessionInstanceNo);
	}

	@Override
	public void onSongStopped(String url) {
		// Items refresh only when the stopped URL matches the current or preview URL; other
		// stopped songs are ignored.
		if (!TextUtils.isEmpty(adapter.getCurrentUrl()) && adapter.getCurrentUrl().equals(url) ||
				!TextUtils.isEmpty(adapter.getPreviewUrl()) && adapter.getPreviewUrl().equals(url)) {
			adapter.refreshItems();
		}
	}

	private void syncWithCanvas() {
		// Acts only when the canvas is the playback source and the adapter has no selected song. A
		// canvas song missing from the list is added first and then looked up again.
		PlaybackSession session = canvasController.getSession();
		if (session != null && session.getSource() == PlaybackSession.PlaybackSource.CANVAS
				&& adapter.getCurrentSong() == null) {
			int position = adapter.indexOfUrl(session.getSongUrl());
			if (position == -1 && session.getSong() != null) {
				adapter.addSong(session.getSong());
				position = adapter.indexOfUrl(session.getSongUrl());
			}
			if (position != -1) {
				String currentSongUrl = adapter.getCurrentUrl();
				if (TextUtils.isEmpty(currentSongUrl) || !currentSongUrl.equals(session.getSongUrl())) {
					playPreview(session.getSongUrl(), false, false);
				}
			}
		}
	}

	@Override
	public void onRequestCompleted(AbstractRequest rsp, Message msg) {
		super.onRequestCompleted(rsp, msg);
		switch (msg.what) {
			case 11803:
				Boolean response = (Boolean) msg.obj;
				// A null payload is ignored; otherwise the selection update is posted to the main
				// thread.
				if (response != null) {
					try {
						Object application = Class.forName("com.galvidex.mango.app.MangoApplication")
								.getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
						((Handler) Class.forName("com.galvidex.mango.app.MangoApplication")
								.getMethod("getMainThreadHandler", (Class<?>[]) null)
								.invoke(application, (Object[]) null))
								.post(new MusicSelectionRunnable(this, response));
					} catch (Throwable error) {
						throw sneakyThrow(error);
					}
				}
				break;
		}
	}

	public void setAudioPlayer(ResultListener audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	@Override
	public void onAlbumArtClick(Song song) {
		playPreview(song.getPreviewAudioUrl(), true, true);
	}

	public void setPreviewSong(Song previewSong) {
		this.previewSong = previewSong;
	}

	/**
	 * The cast to T is erased, so a checked throwable propagates unchecked. The RuntimeException
	 * return type lets callers write "throw sneakyThrow(e)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


	private class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Song>>,
			ITunesSearchLoader.SearchFailureListener {
		@Override
		public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
			onResultsLoaded(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<List<Song>> loader) {
		}

		@Override
		public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {

			switch (id) {
				case 45:
					// The bundle carries the term under "extra_itunes_search_term"; failures come
					// back through onFailure.
					ITunesSearchLoader searchLoader = new ITunesSearchLoader(getActivity(), bundle);
					searchLoader.setListener(this);
					return searchLoader;

				default:
					boolean debug = DebugFlags.enabled;
					Checks.require(false, "unhandled id: " + id);
					return null;
			}
		}

		void onResultsLoaded(Loader<List<Song>> loader, List<Song> songs) {
			// Undoes the spinner state set in searchItunes. Null results leave the previous list
			// in place.
			searchSpinner.setVisibility(View.INVISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			if (songs != null) {
				AppLogger.getLogger().info("ToolsAreaMusicFragment: Load is finished. new size: " + songs.size());
				getAdapter(ToolsAreaMusicFragment.this).setSongs(songs, MusicListAdapter.ListType.SEARCH);
				updateEmptyViewVisibility(true);
			}
		}

		@Override
		public void onFailure() {
			// Shows the search error in a message dialog; the spinner and list visibility are left
			// unchanged.
			UIHelper.Dialog.createMessageDialog(getActivity().getString(R.string.itunes_search_error_message),
					null)
					.show(getActivity().getSupportFragmentManager(), "itunes_search_error_tag");
		}
	}

}
