package com.galvidex.mango.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvidex.coreui.util.UIHelper;
import com.galvidex.mango.app.MangoApplication;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaImageSearchFragment;
import com.galvidex.mango.fragments.creation.tools.ToolsAreaMusicFragment;
import com.galvidex.server.LocalApiServer;
import com.pop.messenger.R;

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
import unnamed.ContentBarType;
import unnamed.ITunesTopSongsProvider;
import unnamed.ImageSearchResult;
import unnamed.MusicListAdapter;
import unnamed.ScreenResolution;

/**
 * The composer's music and image search modules (here in the canvas creation screen, which holds
 * the same composer as the conversation screen) reach the outside services they call (iTunes,
 * GIPHY, Bing) at their own addresses, which the test JVM's hosts file points at the replacement
 * server: top songs list its catalogue's songs, and each search shows what matches the term typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComposerSearchTest {
    private LocalApiServer server;
    private CanvasCreationScreen screen;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(0);
        server.trust();
        ScreenTestSupport.start();
        // the screen size step of the app's onCreate, which the grids and pictures are sized from
        MangoApplication app = (MangoApplication) MangoApplication.getInstance();
        Point size = UIHelper.ScreenUtil.getDisplaySize(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        ReflectionHelpers.setField(app, "screenWidth", size.x);
        ReflectionHelpers.setField(app, "screenHeight", size.y);
        ReflectionHelpers.setField(app, "screenResolution", ScreenResolution.getScreenResolutionForWidth(size.x));
        // as MangoService does when the app starts (a provider left by an earlier test listens on a bus that is gone)
        ReflectionHelpers.setStaticField(ITunesTopSongsProvider.class, "instance", null);
        ITunesTopSongsProvider.getInstance().refreshTopSongs2();
        screen = ScreenTestSupport.open(CanvasCreationScreen.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stop();
        ReflectionHelpers.setStaticField(ITunesTopSongsProvider.class, "instance", null);
        server.stop();
    }

    /** Taps a module icon of the content bar (past the 300 ms refused after a switch); returns its tools. */
    private Fragment tapModule(ContentBarType module) throws InterruptedException {
        Thread.sleep(350);
        ((ViewGroup) screen.findViewById(R.id.module_icons_container)).getChildAt(module.ordinal()).performClick();
        // the tools area opens with a short animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.tools_area_container && !fragment.isHidden()) {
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

    @Test
    public void musicModuleListsTopSongsAndFindsTheSongsATermMatches() throws Exception {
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
        ToolsAreaImageSearchFragment images = (ToolsAreaImageSearchFragment) tapModule(ContentBarType.IMAGE_SEARCH);
        search(images, "mountain");
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        assertEquals(Arrays.asList("snowy-mountain", "mountain-lake"), shownMedia(images));

        search(images, "zebra");
        ScreenTestSupport.idleUntil(() -> shows(images.getView(), screen.getString(R.string.image_search_empty_view_text, "zebra")));
        assertTrue(shownMedia(images).isEmpty());

        // what a tap on the GIF category's row does: its results come from GIPHY, and so do the searches after it
        images.onCategoryClicked(BingCategories.BingCategory.GIF);
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        search(images, "cat");
        ScreenTestSupport.idleUntil(() -> !shownMedia(images).isEmpty());
        assertEquals(Arrays.asList("dancing-cat", "sleepy-cat"), shownMedia(images));
    }
}
