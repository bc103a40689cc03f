/*
 * Lists restriction records with loader 10 and lets the user clear them, run a ProgressDialogTask,
 * or open one record's logs. The layout is inflated in onCreateView. onActivityCreated then finds
 * the list and buttons through the host activity, sets this fragment as their click handler and
 * starts the loader. Clearing calls RestrictionRecords.clear and restarts the loader so the list
 * reloads. Tapping a row reads its id and name columns and opens LogsActivity with them.
 */
package com.galvidex.background.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galvidex.background.activities.LogsActivity;

import android.support.v4.content.Loader;
import unnamed.ContextCursorLoader;
import unnamed.RestrictionRecords;
import unnamed.ProgressDialogTask;
import unnamed.ResourceIds;
import unnamed.RestrictionAdapter;

public class RestrictionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button clearAllButton;
	private ListView wsList;
	private RestrictionAdapter restrictionAdapter;
	private RestrictionLoaderCallbacks loaderCallbacks;
	private Button saveToFileButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.restricted_ws_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter starts without a cursor and receives one when the loader finishes.
		restrictionAdapter = new RestrictionAdapter(getActivity(), null);

		// Views are looked up through the activity, so the fragment's layout must already be
		// attached, which holds once onActivityCreated runs.
		wsList = (ListView) getActivity().findViewById(ResourceIds.ViewIds.ws_list);
		wsList.setAdapter(restrictionAdapter);
		wsList.setOnItemClickListener(this);

		clearAllButton = (Button) getActivity().findViewById(ResourceIds.ViewIds.clear_all);
		clearAllButton.setOnClickListener(this);

		saveToFileButton = (Button) getActivity().findViewById(ResourceIds.ViewIds.save_to_file);
		saveToFileButton.setOnClickListener(this);

		loaderCallbacks = new RestrictionLoaderCallbacks();
		// Uses the activity's loader manager, and id 10 must match the restartLoader call in
		// onClick.
		getActivity().getSupportLoaderManager().initLoader(10, null, loaderCallbacks);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == ResourceIds.ViewIds.clear_all) {

			RestrictionRecords.clear(getActivity().getApplicationContext());

			// Restarting the loader under the same id creates a fresh ContextCursorLoader, so the
			// list reflects the cleared records.
			getActivity().getSupportLoaderManager().restartLoader(10, null, loaderCallbacks);
		}
		else if (view.getId() == ResourceIds.ViewIds.save_to_file) {

			new ProgressDialogTask(getActivity()).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter's item is cast to Cursor and read at the tapped row; getColumnIndex gives -1
		// if a column is absent.
		Cursor item = (Cursor) restrictionAdapter.getItem(position);

		int restrictionIdentifier = item.getInt(item.getColumnIndex("restriction_identifier"));
		String restrictionName = item.getString(item.getColumnIndex("restriction_name"));

		Intent logsIntent = new Intent(getActivity(), LogsActivity.class);
		// These extra keys must match the ones LogsActivity.readRestrictionExtras reads.
		logsIntent.putExtra("extra_restriction_id", restrictionIdentifier);
		logsIntent.putExtra("extra_restriction_name", restrictionName);

		startActivity(logsIntent);
	}

	public class RestrictionLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		protected RestrictionLoaderCallbacks() {
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			updateCursor(loader, (Cursor) data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new ContextCursorLoader(getActivity());
		}

		public void updateCursor(Loader<Cursor> loader, Cursor contactCursor) {
			restrictionAdapter.changeCursor(contactCursor);
			restrictionAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Detaches the cursor on reset so the adapter no longer reads from it.
			restrictionAdapter.changeCursor(null);
			restrictionAdapter.notifyDataSetInvalidated();
		}
	}
}
