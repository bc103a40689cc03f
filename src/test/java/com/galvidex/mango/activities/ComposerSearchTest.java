package com.galvidex.mango.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;
import com.galvidex.server.LocalApiServer;
import com.pop.messenger.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BingCategories;
import unnamed.CategoryResults;
import unnamed.ContentBarType;
import unnamed.ITunesTopSongsProvider;
import unnamed.ImageSearchResult;
import unnamed.KeyboardManager;
import unnamed.MediaLayerSource;
import unnamed.MiscHelpers;
import unnamed.MusicListAdapter;

/**
 * The music and image search modules of a conversation's composer reach the outside services they
 * call (iTunes, GIPHY, Bing) at their own addresses, which the test JVM's hosts file points at the
 * replacement server: top songs list its catalogue's songs, and each search shows what matches the
 * term typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComposerSearchTest {
    private LocalApiServer server;
    private ConversationScreen screen;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(0);
        server.trust();
        // a conversation with another user of the app (the composer refuses GIFs and songs to phone numbers), opened as the inbox does
        long thread = ScreenTestSupport.start().getOrCreateThreadForAddress("ann", 11, "Ann", null, null).first;
        // the inbox brings the app to the foreground first, which lifts the background restrictor
        ScreenTestSupport.open(Inbox.class, new Intent());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationScreen.class);
        intent.putExtra("threadId", thread);
        intent.putExtra("username", "ann");
        intent.putExtra("name", "Ann");
        screen = ScreenTestSupport.open(ConversationScreen.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stop();
        server.stop();
    }

    /**
     * The soft keyboard (none here) as the app's keyboard observer sees it: the observer's window
     * is measured at the height the keyboard leaves.
     */
    private void keyboard(int height) {
        View observer = ReflectionHelpers.getField(KeyboardManager.getInstance(), "observableView");
        int window = screen.getWindow().getDecorView().getHeight();
        observer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window - height, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The keyboard comes up (as when the user taps the text field) with the content bar above it,
     * the user taps a module icon there (past the 300 ms refused after a switch), and the keyboard
     * goes down as the composer opens that module's tools; returns them.
     */
    private Fragment tapModule(ContentBarType module) throws InterruptedException {
        keyboard(0);
        keyboard(200); // over the observer's threshold of 30% of the screen
        View icon = ((ViewGroup) screen.findViewById(R.id.module_icons_container)).getChildAt(module.ordinal());
        assertTrue("icon on screen", icon.getGlobalVisibleRect(new Rect()));
        Thread.sleep(350);
        icon.performClick();
        keyboard(0);
        // the tools area opens with a short animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.tools_area_container && !fragment.isHidden() && fragment.getView().getGlobalVisibleRect(new Rect())) {
                return fragment;
            }
        }
        throw new AssertionError("no tools shown");
    }

    private static void search(Fragment tools, String query) {
        ((EditText) tools.getView().findViewById(R.id.search_box)).setText(query);
        tools.getView().findViewById(R.id.search_icon).performClick();
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> songs(MusicListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getSong(i).getSongName());
        }
        return names;
    }

    /** The catalogue entries of the results in the grid, read from their files' names. */
    private static List<String> shownMedia(Fragment tools) {
        GridView grid = (GridView) tools.getView().findViewById(R.id.image_search_grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageSearchResult item = (ImageSearchResult) grid.getAdapter().getItem(i);
            if (item != null) { // null: the header of a category's results
                names.add(item.getMediaUrl().replaceAll(".*/files/(.*)-\\d+\\.\\w+$", "$1"));
            }
        }
        return names;
    }

    /**
     * Waits for the categories the app fetches as it comes forward (MangoService on entering the
     * foreground) to be stored with their thumbnails.
     */
    private static void awaitCategories() {
        ScreenTestSupport.idleUntil(() -> {
            List<CategoryResults> saved = MiscHelpers.LayerPictureHelper.getSavedLayers();
            return saved != null && saved.size() == BingCategories.BingCategory.values().length && saved.stream().allMatch(category -> category.getResults()
                    .stream().allMatch(item -> new File(MiscHelpers.ImageKeyHelper.getThumbnailFilePath(item.getThumbMediaUrl(), false)).exists()));
        });
    }

    /** The overview's row of a category. */
    private static ViewGroup row(Fragment tools, BingCategories.BingCategory category) {
        return (ViewGroup) ((ViewGroup) tools.getView().findViewById(R.id.categories_container)).getChildAt(category.ordinal());
    }

    @Test
    public void musicModuleListsTopSongsAndFindsTheSongsATermMatches() throws Exception {
        // the conversation screen fetches the top songs as it opens
        ScreenTestSupport.idleUntil(() -> ITunesTopSongsProvider.getInstance().getTopSongs() != null);
        ToolsAreaMusicFragment music = (ToolsAreaMusicFragment) tapModule(ContentBarType.MUSIC);
        MusicListAdapter list = ToolsAreaMusicFragment.getAdapter(music);
        assertEquals(MusicListAdapter.ListType.TOP_SONGS, list.getListType());
        assertEquals(Arrays.asList("Morning Light", "Rain on the River", "River Road", "Night Drive", "Paper Boats", "Golden Hour",
                "Slow Dance", "Blue Static"), songs(list));

        search(music, "river");
        ScreenTestSupport.idleUntil(() -> list.getListType() == MusicListAdapter.ListType.SEARCH);
        assertEquals(Arrays.asList("Rain on the River", "River Road"), songs(list));

        search(music, "zebra");
        ScreenTestSupport.idleUntil(() -> list.getItemCount() == 0);
        assertTrue(shows(music.getView(), screen.getString(R.string.music_search_empty_view_text, "zebra")));
    }

    @Test
    public void imageSearchShowsThePicturesAndGifsATermMatches() throws Exception {
        awaitCategories();
        ToolsAreaImageSearchFragment images = (ToolsAreaImageSearchFragment) tapModule(ContentBarType.IMAGE_SEARCH);
        search(images, "mountain");
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        assertEquals(Arrays.asList("snowy-mountain", "mountain-lake"), shownMedia(images));

        search(images, "zebra");
        ScreenTestSupport.idleUntil(() -> shows(images.getView(), screen.getString(R.string.image_search_empty_view_text, "zebra")));
        assertTrue(shownMedia(images).isEmpty());

        // an empty search goes back to the overview; the GIF category's results come from GIPHY, and so do the searches after it
        search(images, "");
        row(images, BingCategories.BingCategory.GIF).findViewById(R.id.category_click_interceptor).performClick();
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        search(images, "cat");
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        assertEquals(Arrays.asList("dancing-cat", "sleepy-cat"), shownMedia(images));

        // past the first result's own display, the user picks the first GIF: it is downloaded and set as the canvas's video
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView grid = (GridView) images.getView().findViewById(R.id.image_search_grid);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        MediaLayerSource canvas = ReflectionHelpers.getField(images, "owner");
        ScreenTestSupport.idleUntil(() -> canvas.getVideoLayer().first != null);
        try (InputStream served = new URL(((ImageSearchResult) grid.getAdapter().getItem(0)).getMediaUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(canvas.getVideoLayer().first).toPath()));
        }
    }

    @Test
    public void overviewShowsTheCategoriesFetchedAsTheAppComesForward() throws Exception {
        awaitCategories();
        ToolsAreaImageSearchFragment images = (ToolsAreaImageSearchFragment) tapModule(ContentBarType.IMAGE_SEARCH);
        List<String> names = new ArrayList<String>();
        for (BingCategories.BingCategory category : BingCategories.BingCategory.values()) {
            names.add(((TextView) row(images, category).findViewById(R.id.category_name)).getText().toString());
            ImageView thumb = (ImageView) ((ViewGroup) row(images, category).findViewById(R.id.items_container)).getChildAt(0).findViewById(R.id.grid_image_view);
            ScreenTestSupport.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(Arrays.asList("BACKDROPS", "CUTE", "GIFs", "SEXY", "QUOTES", "NATURE"), names);

        row(images, BingCategories.BingCategory.NATURE).findViewById(R.id.category_click_interceptor).performClick();
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        assertEquals(Arrays.asList("green-valley"), shownMedia(images));
    }
}
