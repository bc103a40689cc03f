/*
 * Lets the user pick an image for the canvas, either from a list of saved category results or from
 * a paged grid of search results for a typed term or a tapped category. setViewState is the single
 * place that switches between four screens. It toggles spinner, grid, category list and grid
 * header, and it refreshes the search box from the stored term. searchImages restarts loader 5
 * with an argument bundle. SearchLoaderCallbacks appends each page to the adapter and moves a
 * typed search from loading to results. EndlessScrollListener asks the same loader for more pages.
 * searchSource and selectedCategory are shared state: searchImages writes them, the overview
 * resets them, and clicks read them. The chosen image reaches the ImageSendListener set by
 * setListener, and the inherited owner is asked about its layers before a first result is shown
 * automatically.
 */
package com.galvidex.mango.fragments.creation.tools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.store.preferences.MangoSettings;
import com.galvidex.mango.views.EmptyImageSearchView;
import com.galvidex.mango.views.EnhancedImageCategoryList;
import com.galvidex.mango.views.EnhancedImageCategoryView;
import com.galvidex.mango.views.MangoGridView;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsManager;
import unnamed.BingCategories;
import unnamed.BingEnhancedRequestThread;
import unnamed.CategoryKey;
import unnamed.CategoryResults;
import android.support.v4.content.Loader;
import unnamed.ContentBarType;
import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.DebugFlags;
import unnamed.FragmentTask;
import unnamed.ForcedCategoryKey;
import unnamed.ImageSearchLoader;
import unnamed.ImageSearchResult;
import unnamed.ImageSearchRunnable;
import unnamed.ImageSendListener;
import unnamed.LocalItem;
import unnamed.MediaGridAdapter;
import unnamed.MiscHelpers;
import unnamed.IoUtils;
import unnamed.Payload;
import unnamed.ResizableFragment;
import unnamed.SearchButtonClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchFieldFocusListener;

public class ToolsAreaImageSearchFragment extends ResizableFragment implements AdapterView.OnItemClickListener, EnhancedImageCategoryView.OnCategoryClickedListener {

    private EnhancedImageCategoryList categoryList;

    private ImageSendListener imageSendListener;

    private SearchLoaderCallbacks loaderCallbacks = new SearchLoaderCallbacks();

    private MangoGridView imageGrid;

    // empty views
    private EmptyImageSearchView emptyImageSearchView;

    private EditText searchBox;

    private MediaGridAdapter adapter;

    private View spinner;

    /**
     * Read by onItemClick, handleBackPress, onShow and deliverResults; it is written only at the
     * end of setViewState.
     */
    private ViewState viewState = ViewState.CATEGORY_OVERVIEW;

    /**
     * Decides both the search hint and whether a clicked grid item is sent as a GIF. searchImages
     * sets it after a search starts, and the overview resets it to BING.
     */
    private ImageSearchLoader.SearchNetwork searchSource = ImageSearchLoader.SearchNetwork.BING;

    /**
     * Null for typed searches and in the overview; set to the tapped category by onCategoryClicked
     * through searchImages.
     */
    private BingCategories.BingCategory selectedCategory = null;

    public ToolsAreaImageSearchFragment() {}

    // Accessors used by the listeners and runnables created by this fragment
    public static EditText getSearchBox(ToolsAreaImageSearchFragment fragment) {
        return fragment.searchBox;
    }

    public static void submitSearch(ToolsAreaImageSearchFragment fragment) {
        fragment.performSearch();
    }

    public static void selectImage(ToolsAreaImageSearchFragment fragment, ImageSearchResult image, Payload payload) {
        fragment.dispatchImageSelection(image, payload);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.tools_area_image_search_fragment, null);

        spinner = contentView.findViewById(R.id.image_search_spinner);

        imageGrid = (MangoGridView) contentView.findViewById(R.id.image_search_grid);
        imageGrid.setOnItemClickListener(this);
        categoryList = (EnhancedImageCategoryList) contentView.findViewById(R.id.category_list);
        categoryList.setOnCategoryClickedListener(this);

        emptyImageSearchView = new EmptyImageSearchView(getActivity());

        // Asks loader 5 for further pages as the user scrolls near the end of the grid.
        imageGrid.setOnScrollListener(new EndlessScrollListener());

        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin keeps the empty view below the search bar, so the bar stays usable when
        // there are no results.
        searchParams.topMargin = getResources().getDimensionPixelSize(R.dimen.image_search_bar_height);
        contentView.addView(emptyImageSearchView, searchParams);

        searchBox = (EditText) contentView.findViewById(R.id.search_box);
        // Restores the last stored term, so a reopened panel shows the previous search.
        searchBox.setText(MangoSettings.ToolsSettings.getSearchTerm());
        searchBox.setOnTouchListener(new SearchFieldFocusListener(this));
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));

        contentView.findViewById(R.id.search_icon).setOnClickListener(new SearchButtonClickListener(this));

        applyLayoutHeight();

        adapter = new MediaGridAdapter(getActivity(), new ArrayList<ImageSearchResult>());
        imageGrid.setAdapter(adapter);
        // Must come last, because setViewState uses spinner, imageGrid, categoryList, adapter and
        // searchBox, and all of them are assigned above.
        setViewState(ViewState.CATEGORY_OVERVIEW);

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    protected void setLayoutParams(ViewGroup.LayoutParams params) {
        imageGrid.setLayoutParams(params);
        categoryList.setLayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams getLayoutParams() {
        return imageGrid.getLayoutParams();
    }

    /**
     * With true and no empty view set, it attaches emptyImageSearchView. With true while one is
     * already set, it sets null. With false, it detaches the view and also hides it, since a view
     * that is no longer the grid's empty view keeps its last visibility.
     */
    private void updateEmptyView(boolean updateImmediately) {
        imageGrid.setEmptyView(updateImmediately ? (imageGrid.getEmptyView() == null ? emptyImageSearchView : null) : null);
        if (!updateImmediately) {
            emptyImageSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * After the switch, every state overwrites the search box with the stored term and sets the
     * hint from searchSource, so unsubmitted edits are replaced on each change. SEARCH_LOADING
     * leaves the header and empty view as they were.
     */
    private void setViewState(ViewState newState) {
        switch (newState) {
            case SEARCH_DETAILS:
                spinner.setVisibility(View.INVISIBLE);
                imageGrid.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.INVISIBLE);
                // Results of a typed search have no header, so position 0 is a real image.
                adapter.setHeaderVisible(false);
                break;

            case CATEGORY_OVERVIEW:
                spinner.setVisibility(View.INVISIBLE);
                updateEmptyView(false);
                imageGrid.setVisibility(View.INVISIBLE);
                categoryList.setVisibility(View.VISIBLE);

                // Leaving to the overview forgets the source and category, so later grid clicks
                // are not treated as GIF or category picks until a new search sets them.
                searchSource = ImageSearchLoader.SearchNetwork.BING;
                selectedCategory = null;

                setLoading(false);

                // A non-null list is expected to have at least one category, and that category's
                // results at least one entry, because index 0 is read without a size check.
                List<CategoryResults> categories = MiscHelpers.LayerPictureHelper.getSavedLayers();

                if (categories != null) {
                    List<ImageSearchResult> spotlightResults = categories.get(0).getResults();
                    ImageSearchResult first = spotlightResults != null ? spotlightResults.get(0) : null;
                    boolean shouldSelectFirst = !MangoSettings.BingSettings.isEnhancedImageSearchSeen();

                    // Happens at most once: the seen flag is set to true below on every overview
                    // visit. It also needs a canvas with no video and no picture.
                    if (shouldSelectFirst && first != null && isCategoryPending()) {
                        new ImageDisplayTask(this, first).run();
                    }
                }

                categoryList.setCategories(categories);
                MangoSettings.BingSettings.setEnhancedImageSearchSeen(true);
                break;

            case CATEGORY_DETAILS:
                spinner.setVisibility(View.INVISIBLE);
                updateEmptyView(false);
                imageGrid.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.INVISIBLE);
                // In category results, position 0 is the header, which onItemClick treats as a way
                // back to the overview.
                adapter.setHeaderVisible(true);
                break;

            case SEARCH_LOADING:
                spinner.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.INVISIBLE);
                categoryList.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }

        searchBox.setText(MangoSettings.ToolsSettings.getSearchTerm());
        searchBox.setHint(searchSource == ImageSearchLoader.SearchNetwork.GIPHY ? R.string.search_bar_hint_giphy : R.string.search_bar_hint_text);
        viewState = newState;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel becomes visible again, it starts from the category overview.
        if (!hidden) {
            setViewState(ViewState.CATEGORY_OVERVIEW);
        }
    }

    @Override
    public ContentBarType getContentBarType() {
        return ContentBarType.IMAGE_SEARCH;
    }

    private void performSearch() {
        searchBox.clearFocus();

        final String searchTerm = UIHelper.KeyboardHelper.getTrimmedText(searchBox);
        // An empty trimmed term clears the stored term and returns to the overview instead of
        // searching.
        if (TextUtils.isEmpty(searchTerm)) {
            MangoSettings.ToolsSettings.setSearchTerm(searchTerm);
            setViewState(ViewState.CATEGORY_OVERVIEW);
        }
        else if (search(searchTerm, searchSource)) {
            setViewState(ViewState.SEARCH_LOADING);
        }
    }

    private boolean search(String query, ImageSearchLoader.SearchNetwork network) {
        // Typed searches record the query and carry no category.
        return searchImages(query, network, true, null);
    }

    private boolean searchImages(String query, ImageSearchLoader.SearchNetwork network, boolean registerQuery, BingCategories.BingCategory category) {
        // Only typed searches reach this block. The combined event is logged only when the term
        // differs from the stored one; for example, searching the same word twice logs it once,
        // while the query event and the stored term are updated every time.
        if (registerQuery) {
            if (!query.equals(MangoSettings.ToolsSettings.getSearchTerm())) {
                AnalyticsManager.getInstance().logCombinedEvent("Searched for Images on Bing", "Search Term", query, true, "Searched for Images on Bing", null);
            }
            AnalyticsManager.getInstance().logEvent("Bing Image Queries", "Bing Image Queries");
            MangoSettings.ToolsSettings.setSearchTerm(query);
        }

        emptyImageSearchView.setSearchTerm(query);
        setLoading(false);

        if (!IoUtils.AudioFeature.isNetworkConnected()) {
            showNetworkError();
            return false;
        }

        Bundle args = new Bundle();
        args.putString("extra_image_search_term", query);
        // Every new search starts at offset 0; later pages come from reload on the same loader.
        args.putInt("extra_image_search_offset", 0);
        args.putInt("extra_image_search_network_code", network.getCode());

        if (category != null) {
            args.putInt("extra_category_clicked_code", category.getCategoryCode());
        }

        // restartLoader drops any earlier loader with id 5, so pages of an old query are not
        // appended to the new one. The adapter is cleared right after for the same reason.
        Loader<List<ImageSearchResult>> loader = getLoaderManager().restartLoader(5, args, loaderCallbacks);
        loader.forceLoad();

        updateEmptyView(false);
        adapter.clear();

        // Recorded only after the load has been requested, so a failed network check leaves the
        // previous source and category in place.
        searchSource = network;
        selectedCategory = category;

        AppLogger.getInstance().info("ToolsAreaImageSearchFragment: searching in network: " + searchSource);
        return true;
    }

    private void showNetworkError() {
        AppLogger.getInstance().info("ToolsAreaImageSearchFragment: does not have data connection, showing error dialog");
        // The alert is built from a fresh connectivity check.
        UIHelper.Dialog.showDialog(getActivity().getSupportFragmentManager(), ListenerActivity.NetworkErrorAlert.create(IoUtils.AudioFeature.isNetworkConnected()), "network_error");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the header check, so in category results, position 0 yields whatever the
        // adapter holds there, and that value is not used.
        final ImageSearchResult result = adapter.getItemAt(position);

        if ((viewState == ViewState.CATEGORY_DETAILS) && (position == 0)) {
            setViewState(ViewState.CATEGORY_OVERVIEW);
            return;
        }

        // The request is built from the current category and source; if checkCanProceed rejects
        // it, nothing is sent.
        if (!checkCanProceed(new SearchRequest(selectedCategory, searchSource))) {
            return;
        }
        final boolean gifItemSelected = searchSource == ImageSearchLoader.SearchNetwork.GIPHY;
        CategoryKey payload;
        if (gifItemSelected) {
            // GIF results go to onGifSelected first and then through the normal attachment path
            // with a GIF payload. The second CategoryKey argument marks results that are LocalItem
            // instances.
            imageSendListener.onGifSelected(result.getMediaUrl());
            payload = new CategoryKey(BingCategories.BingCategory.GIF, result instanceof LocalItem);
        }
        else {
            payload = new CategoryKey(null, result instanceof LocalItem);
        }

        dispatchImageSelection(result, payload);
    }

    private void dispatchImageSelection(ImageSearchResult result, Payload payload) {
        final String serverFullUrl = result.getMediaUrl();
        final String serverThumbUrl = result.getThumbMediaUrl();
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(serverFullUrl), "serverFullUrl invalid");
        Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(serverThumbUrl), "serverThumbUrl invalid");

        // Both URLs must be non-empty; otherwise the selection is dropped without reaching the
        // listener.
        if (TextUtils.isEmpty(serverFullUrl) || TextUtils.isEmpty(serverThumbUrl)) {
            return;
        }
        Checks.require(DebugFlags.enabled && imageSendListener != null, "listener is null. Set if first!");
        imageSendListener.onAttachmentReady(serverFullUrl, serverThumbUrl, payload);
    }

    public void setListener(ImageSendListener listener) {
        this.imageSendListener = listener;
    }

    /**
     * True only when the canvas (owner) holds neither a video nor a picture.
     */
    private boolean isCategoryPending() {
        return owner.getVideoLayer().first == null && owner.getPictureLayer() == null;
    }

    @Override
    public boolean handleBackPress() {
        if (viewState != ViewState.CATEGORY_OVERVIEW) {
            setViewState(ViewState.CATEGORY_OVERVIEW);
            return true;
        }

        return super.handleBackPress();
    }

    @Override
    public void onShow() {
        // Like onHiddenChanged, it returns to the overview, but it skips the call when already
        // there, which avoids resetting the search box and the seen flag.
        super.onShow();

        if (viewState != ViewState.CATEGORY_OVERVIEW) {
            setViewState(ViewState.CATEGORY_OVERVIEW);
        }
    }

    @Override
    public void onCategoryClicked(BingCategories.BingCategory category) {
        AnalyticsManager.getInstance().recordEventParam("More category results", "Category", category.getFlurryCategoryName(), true);

        AppLogger.getInstance().info("ToolsAreaImageSearchFragment: category clicked: " + category);
        final ImageSearchLoader.SearchNetwork network = (category == BingCategories.BingCategory.GIF) ? ImageSearchLoader.SearchNetwork.GIPHY : ImageSearchLoader.SearchNetwork.BING;

        if (!checkCanProceed(new SearchRequest(category, searchSource))) {
            return;
        }

        if (searchImages(BingEnhancedRequestThread.getCategoryName(category), network, false, category)) {
            setViewState(ViewState.CATEGORY_DETAILS);
        }
    }

    @Override
    public void onItemClicked(BingCategories.BingCategory category, ImageSearchResult image) {
        AnalyticsManager.getInstance().recordEventParam("Selected default Image", "Category", category.getFlurryCategoryName(), true);

        if (!checkCanProceed(new SearchRequest(category, searchSource))) {
            return;
        }
        if (category == BingCategories.BingCategory.GIF) {
            imageSendListener.onGifSelected(image.getMediaUrl());
        }

        dispatchImageSelection(image, new CategoryKey(category, true));
    }

    /**
     * Holds a category and a source together for checkCanProceed; category is null for typed
     * searches.
     */
    public static class SearchRequest {
        private BingCategories.BingCategory category;
        private ImageSearchLoader.SearchNetwork source;

        public SearchRequest(BingCategories.BingCategory category, ImageSearchLoader.SearchNetwork source) {
            this.category = category;
            this.source = source;
        }

        public BingCategories.BingCategory getCategory() {
            return category;
        }

        public ImageSearchLoader.SearchNetwork getSearchSource() {
            return source;
        }
    }

    class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ImageSearchResult>>, ImageSearchLoader.SearchErrorListener {

        private SearchLoaderCallbacks() {}

        @Override
        public Loader<List<ImageSearchResult>> onCreateLoader(int id, Bundle args) {
            // Id 5 must match the id used by restartLoader and getLoader; any other id yields
            // null.
            if (id == 5) {
                ImageSearchLoader loader = new ImageSearchLoader(getActivity(), args);
                // Registers this object so loader errors reach onSearchError.
                loader.setListener(this);
                return loader;
            }
            else {
                Checks.require(DebugFlags.enabled && false, "unhandled id: " + id);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<ImageSearchResult>> loader, List<ImageSearchResult> data) {
            deliverResults(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<ImageSearchResult>> loader) {
        }

        public void deliverResults(Loader<List<ImageSearchResult>> loader, List<ImageSearchResult> newData) {
            // A null list is ignored; the adapter, the state and the empty view stay unchanged.
            if (newData != null) {
                AppLogger.getInstance().info("ToolsAreaImageSearchFragment: Load is finished. new size: " + newData.size());

                ImageSearchLoader imageSearchLoader = (ImageSearchLoader) loader;
                // Only the first page of a typed search switches the screen. For example, a typed
                // search returning 20 results moves SEARCH_LOADING to SEARCH_DETAILS and may
                // auto-display result 0; a later page of 20 is only appended, because it is not
                // the first page.
                if (imageSearchLoader.isFirstPage() && viewState == ViewState.SEARCH_LOADING) {
                    setViewState(ViewState.SEARCH_DETAILS);
                    if (newData.size() > 0) {
                        Pair request = owner.getPictureLayer();

                        // The first result auto-displays only when the canvas has no picture (or
                        // its payload is forced) and no video.
                        if ((request == null || request.second instanceof ForcedCategoryKey) && owner.getVideoLayer().first == null) {
                            new ImageDisplayTask(ToolsAreaImageSearchFragment.this, newData.get(0)).run();
                        }
                    }
                }

                // Every page is appended and the grid refreshed; the empty view is then updated
                // with updateImmediately true.
                adapter.addItems(newData);
                adapter.notifyDataSetChanged();
                updateEmptyView(true);
            }
        }

        @Override
        public void onSearchError(String description) {
            UIHelper.Dialog.createMessageDialog(description, null).show(getActivity().getSupportFragmentManager(), "bing_search_error_tag");
        }
    }

    public class ImageDisplayTask extends FragmentTask {

        private ImageSearchResult image;
        private final ToolsAreaImageSearchFragment outer = ToolsAreaImageSearchFragment.this;

        public ImageDisplayTask(Fragment fragment, ImageSearchResult image) {
            super(fragment);
            this.image = image;
        }

        public static ToolsAreaImageSearchFragment outerFragment(ImageDisplayTask task) {
            return task.outer;
        }

        public static ImageSearchResult getImage(ImageDisplayTask task) {
            return task.image;
        }

        @Override
        protected void execute() {
            // The task's work is a runnable posted to the main thread and delayed by 800 ms,
            // rather than done at once.
            MangoApplication.getInstance().getMainThreadHandler().postDelayed(new ImageSearchRunnable(this), 800);
        }
    }

    class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * First visible index from the previous callback; starts at 0.
         */
        private int lastFirstVisibleItem;

        private EndlessScrollListener() {}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the index of the last visible item, since it is first plus count.
            final int lastVisibleItem = firstVisibleItem + visibleItemCount;
            // A scroll counts as downward only when the first visible index grew since the last
            // callback.
            final boolean isScrollingDown = (firstVisibleItem > lastFirstVisibleItem);

            lastFirstVisibleItem = firstVisibleItem;

            // Loads more when fewer than 10 items lie beyond the visible ones. For example, with
            // 50 items, first 35 and 8 visible, 50 - 43 = 7, so a reload starts if loader 5 is not
            // already loading. Offline, it shows the network dialog instead, on each such
            // callback.
            if (isScrollingDown && (totalItemCount - lastVisibleItem < 10)) {
                if (IoUtils.AudioFeature.isNetworkConnected()) {
                    ImageSearchLoader loader = (ImageSearchLoader) getLoaderManager().<List<ImageSearchResult>>getLoader(5);
                    if (!loader.isLoading()) {
                        AppLogger.getInstance().info("ToolsAreaImageSearchFragment: needs new image search load!");
                        loader.reload();
                        AnalyticsManager.getInstance().logEvent("Bing Image Queries", "Bing Image Queries");
                    }
                }
                else {
                    showNetworkError();
                }
            }
        }
    }

    /**
     * The four screens that setViewState switches between; CATEGORY_OVERVIEW is the start and back
     * target.
     */
    enum ViewState {
        CATEGORY_OVERVIEW,
        CATEGORY_DETAILS,
        SEARCH_DETAILS,
        SEARCH_LOADING
    }
}
