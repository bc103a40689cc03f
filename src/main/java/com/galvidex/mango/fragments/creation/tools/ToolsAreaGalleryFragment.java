/*
 * Shows the device's images from the media store in a grid and passes the one the user taps to a
 * listener. createContentView builds the grid, a hidden empty view and an adapter with no cursor,
 * then starts loader 46 through CursorLoaderCallbacks and registers a content observer on the
 * external images URI. When a load finishes, deliverCursor puts the cursor into the adapter and
 * attaches the empty view the first time. onDestroyView undoes the cursor and the observer. A
 * click reads id, path and type from the row and forwards them to the listener, which setListener
 * must have set first.
 */
package com.galvidex.mango.fragments.creation.tools;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.views.EmptyGalleryView;
import com.galvidex.mango.views.MangoGridView;
import com.pop.messenger.R;

import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.CanvasInputFragment;
import unnamed.Checks;
import android.support.v4.content.Loader;
import unnamed.ContentBarType;
import unnamed.DebugFlags;
import unnamed.GalleryContentObserver;
import unnamed.GalleryCursorLoader;
import unnamed.ImageSearchCursorAdapter;
import unnamed.ImageSendListener;

public class ToolsAreaGalleryFragment extends CanvasInputFragment implements AdapterView.OnItemClickListener {
    private final static String TAG = ToolsAreaGalleryFragment.class.getSimpleName() + ": ";
    private MangoGridView galleryGrid;
    private View emptyView;
    private ImageSearchCursorAdapter adapter;
    private ImageSendListener selectionListener;
    /**
     * Created with the fragment, so the same instance goes to initLoader and is returned by the
     * static accessor whether or not the view exists.
     */
    private CursorLoaderCallbacks loaderCallbacks = new CursorLoaderCallbacks();
    private ContentObserver contentObserver;
    /**
     * Wall-clock milliseconds taken when the loader is created; deliverCursor logs elapsed time
     * against it. initLoader reuses an existing loader, so later deliveries, such as after a media
     * change, still measure from that creation.
     */
    private long loadStartTime;

    public ToolsAreaGalleryFragment() {
    }

    // Accessor used by the content observer created by this fragment
    public static CursorLoaderCallbacks getLoaderCallbacks(ToolsAreaGalleryFragment fragment) {
        return fragment.loaderCallbacks;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.tools_area_gallery_fragment, null);
        galleryGrid = (MangoGridView) root.findViewById(R.id.gallery_grid_view);
        galleryGrid.setOnItemClickListener(this);

        // Stays GONE and is not attached to the grid until the first cursor arrives, so it does
        // not appear while the first query is still running.
        emptyView = new EmptyGalleryView(getActivity());
        emptyView.setVisibility(View.GONE);

        root.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Starts with no cursor; rows appear only once deliverCursor supplies one.
        adapter = new ImageSearchCursorAdapter(getActivity(), null);
        galleryGrid.setAdapter(adapter);
        // Id 46 must match the case in onCreateLoader; any other id makes onCreateLoader return
        // null.
        getLoaderManager().initLoader(46, null, loaderCallbacks);
        registerMediaObserver();
        return root;
    }

    @Override
    public ContentBarType getContentBarType() {
        return ContentBarType.GALLERY;
    }

    private void registerMediaObserver() {
        contentObserver = new GalleryContentObserver(this, MangoApplication.getInstance().getMainThreadHandler());
        // With notifyForDescendants false, only changes reported on this exact URI or an ancestor
        // reach the observer, not changes on a single image's child URI.
        MangoApplication.getInstance().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
    }

    @Override
    public void onDestroyView() {
        // The observer is registered again on every createContentView and lives on the
        // application's resolver, so without this unregister it would stay registered after the
        // view is gone.
        adapter.swapCursor(null);
        MangoApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroyView();
    }

    private void selectPhoto(long id, int mimeType, String path) {
        Assertions.check(DebugFlags.enabled && selectionListener != null, "listener is null. Set if first!");
        Assertions.check(DebugFlags.enabled && id >= 0, "invalid id");
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(path), "Selected photo path is invalid!");

        selectionListener.onMediaReceived(id, mimeType, path);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // read id, type and file path of the clicked item
        final Cursor mediaCursor = adapter.getCursor(position);
        // Columns are read by index: 0 as the media id, 1 as the file path and 2 as an int type.
        // The loader's projection must keep that order.
        final long mediaID = mediaCursor.getLong(0);
        final int mimeType = mediaCursor.getInt(2);
        final String filePath = mediaCursor.getString(1);

        Checks.require(DebugFlags.enabled && mediaID >= 0, "file path cannot be empty!");
        // Rows with a negative id or an empty path are ignored instead of reaching selectPhoto.
        if (mediaID < 0 || TextUtils.isEmpty(filePath)) {
            return;
        }
        selectPhoto(mediaID, mimeType, filePath);
    }

    public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private CursorLoaderCallbacks() {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            switch (i) {
                case 46:
                    // Set only here, when the LoaderManager actually creates the loader.
                    loadStartTime = System.currentTimeMillis();
                    return new GalleryCursorLoader(MangoApplication.getInstance().getApplicationContext());

                default:
                    Checks.require(DebugFlags.enabled && false, "cannot create a loader for this id: " + i);
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            deliverCursor(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                AppLogger.getInstance().info(TAG + "Finished in: " + (System.currentTimeMillis() - loadStartTime));
                Checks.require(DebugFlags.enabled && adapter != null, "adapter should not be null here");
                // Runs on every delivery, including reloads, so the grid always shows the latest
                // query.
                adapter.changeCursor(cursor);

                //Only ever set this once
                if (galleryGrid.getEmptyView() == null) {
                    galleryGrid.setEmptyView(emptyView);
                }
            }
        }

    }

    public void setListener(ImageSendListener listener) {
        selectionListener = listener;
    }
}
