/*
 * Drives the restriction list and log screens under Robolectric against three rows saved before
 * each test: two under id 7 named wakelock and one under id 3 named alarm. Each test opens a
 * screen through open, which keeps the controller so the @After step can pause, stop and destroy
 * it. The test then polls with waitForRows until the loaders have filled the list. After each test
 * the store's static instance field is set to null, so the next test does not reuse the instance
 * built in this one.
 */
package com.galvidex.background.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pop.messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BackgroundRestrictionStore;
import unnamed.MediaRecord;
import unnamed.RestrictionRecords;

/**
 * The background-restriction screens over the rows RestrictionRecords saves: the list of restrictions
 * with their counts (tapping one opens its logs, clear all empties it) and the logs of one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestrictionLogScreensTest {

    /**
     * Controller of the activity the current test opened; it stays null when no screen was opened,
     * which is why closeScreen checks it.
     */
    private ActivityController<?> screen;

    @Before
    public void saveRestrictions() {
        // The timestamps order the two wakelock rows: 2000 is newer than 1000, so the logs test
        // expects "held 9 s" before "held 5 s". The alarm row at 1500 falls between them in time
        // but belongs to another id.
        save(7, "wakelock", "held 5 s", 1000L);
        save(7, "wakelock", "held 9 s", 2000L);
        save(3, "alarm", "every minute", 1500L);
    }

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Clears the cached singleton through reflection; without this, the instance created
        // during this test would carry over into the next one.
        ReflectionHelpers.setStaticField(BackgroundRestrictionStore.class, "instance", null);
    }

    @Test
    public void restrictionListShowsCountsAndOpensTheLogsOfATappedRow() {
        // setup() runs create, start and resume, so the loaders have already been started when the
        // list is looked up.
        ListView list = (ListView) open(RestrictionWSActivity.class, new Intent()).findViewById(R.id.ws_list);
        // Two rows, because the three saved records fall under two restriction ids, 7 and 3.
        waitForRows(list, 2);
        // most frequent first, its count in parentheses
        assertEquals("wakelock", text(list, 0, R.id.name));
        // The wakelock row counts its two saved records and shows the count as "(2)".
        assertEquals("(2)", text(list, 0, R.id.count));

        // A null view is passed as the clicked view, so the click handling may use only the
        // position and the id.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Robolectric records the started intent instead of launching it; the intent must carry
        // the tapped row's id and name.
        Intent logs = shadowOf((RestrictionWSActivity) screen.get()).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), logs.getComponent().getClassName());
        assertEquals(7, logs.getIntExtra("extra_restriction_id", 0));
        assertEquals("wakelock", logs.getStringExtra("extra_restriction_name"));
    }

    @Test
    public void clearAllEmptiesTheStoreAndTheList() {
        RestrictionWSActivity activity = open(RestrictionWSActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.ws_list);
        waitForRows(list, 2);
        activity.findViewById(R.id.clear_all).performClick();
        // Waiting for zero rows shows that the list reloaded after the clear; the next assertion
        // then checks the stored rows themselves, not only the adapter.
        waitForRows(list, 0);
        assertEquals(0, RestrictionRecords.queryAll(RuntimeEnvironment.getApplication()).getCount());
    }

    @Test
    public void logsScreenShowsTheNamedRestrictionsRowsNewestFirst() {
        // The extras mirror the intent that the list screen builds when a row is tapped.
        Intent intent = new Intent().putExtra("extra_restriction_id", 7).putExtra("extra_restriction_name", "wakelock");
        LogsActivity activity = open(LogsActivity.class, intent);
        assertEquals("wakelock", ((TextView) activity.findViewById(R.id.restriction_label)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.logs_listview);
        waitForRows(list, 2);
        // Newest first: the row saved at 2000 comes before the row saved at 1000.
        assertEquals("held 9 s", text(list, 0, R.id.log_data));
        assertEquals("held 5 s", text(list, 1, R.id.log_data));
    }

    @Test
    public void logsScreenWithoutANameShowsTheId() {
        // Only the id extra is given, so the label falls back to the id written as text.
        LogsActivity activity = open(LogsActivity.class, new Intent().putExtra("extra_restriction_id", 3));
        assertEquals("3", ((TextView) activity.findViewById(R.id.restriction_label)).getText().toString());
        // Id 3 has one saved record, the alarm row.
        waitForRows((ListView) activity.findViewById(R.id.logs_listview), 1);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so the @After step can tear the activity down even when an assertion fails.
        screen = controller;
        return controller.get();
    }

    private static void save(int id, String name, String meta, long time) {
        MediaRecord record = new MediaRecord();
        record.setIdentifier(id);
        record.setRestrictionName(name);
        record.setMetaData(meta);
        record.setTimestamp(time);
        RestrictionRecords.save(record, RuntimeEnvironment.getApplication());
    }

    private static String text(ListView list, int position, int viewId) {
        // Builds a new row view from the adapter at that position rather than reading the list's
        // attached children, which Robolectric may not have laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** The loaders run on their own threads; the main looper delivers their cursors. */
    private static void waitForRows(ListView list, int rows) {
        // Five-second deadline; once it passes, the loop ends and the assertion reports the count
        // actually reached.
        long end = System.currentTimeMillis() + 5000;
        while (list.getCount() != rows && System.currentTimeMillis() < end) {
            // Idling the main looper delivers any loader result that has finished; the yield lets
            // the loader threads run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(rows, list.getCount());
    }
}
