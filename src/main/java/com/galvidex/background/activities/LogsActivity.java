/*
 * Shows the log entries for one restriction, chosen by the id and name passed as intent extras.
 * onCreate inflates the layout, reads the extras, attaches an adapter with no cursor and starts
 * loader 11, whose TypedCursorLoader is built with the restriction id. The loaded cursor is
 * swapped into the adapter, and it is cleared again when the loader resets.
 */
package com.galvidex.background.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.Loader;
import unnamed.ResourceIds;
import unnamed.RestrictionLogAdapter;
import unnamed.TypedCursorLoader;

public class LogsActivity extends FragmentActivity {

	private ListView logsListView;
	private RestrictionLogAdapter logsAdapter;

	private LogsLoaderCallbacks loaderCallbacks;
	private int restrictionId;
	private String restrictionName;
	private TextView restrictionLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds.LayoutIds.logs_activity);

		logsListView = (ListView) findViewById(ResourceIds.ViewIds.logs_listview);
		restrictionLabel = (TextView) findViewById(ResourceIds.ViewIds.restriction_label);

		// Must follow the label lookup, because it writes the label, and must precede initLoader,
		// because onCreateLoader reads restrictionId.
		readRestrictionExtras();
		
		logsAdapter = new RestrictionLogAdapter(this, null);
		logsListView.setAdapter(logsAdapter);
		
		loaderCallbacks = new LogsLoaderCallbacks();
		getSupportLoaderManager().initLoader(11, null, loaderCallbacks);
	}

	private void readRestrictionExtras() {
		Intent data = getIntent();
		// A missing id extra reads as 0, which the label logic treats as no id.
		restrictionId = data.getIntExtra("extra_restriction_id", 0);
		restrictionName = data.getStringExtra("extra_restriction_name");
		// Prefers the name; if the name is empty, it falls back to a positive id; with neither,
		// the label keeps its layout text.
		if (!TextUtils.isEmpty(restrictionName)) {
			restrictionLabel.setText(restrictionName);
		}
		else if (restrictionId > 0) {
			restrictionLabel.setText(""+restrictionId);
		}
	}

	/**
	 * Uses the raw LoaderCallbacks type, so results arrive as Object and are cast to Cursor.
	 */
	public class LogsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		protected LogsLoaderCallbacks() {
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			updateCursor(loader, (Cursor) data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			return new TypedCursorLoader(LogsActivity.this, restrictionId);
		}

		public void updateCursor(Loader<Cursor> loader, Cursor contactCursor) {
			logsAdapter.changeCursor(contactCursor);
			logsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Detaches the cursor on reset so the adapter no longer reads from it.
			logsAdapter.changeCursor(null);
			logsAdapter.notifyDataSetInvalidated();
		}
	}
}
