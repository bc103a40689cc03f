/*
 * Shows a list of apps to send through and hands the picked one back to the caller with setResult.
 * onCreate picks which app list to show from the intent's flags and fills the adapter. onItemClick
 * packs the chosen app's package, class and label together with the caller's extras, then
 * finishes.
 */
package com.galvidex.mango.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.view.PTextView;
import com.galvidex.mango.utils.InviteHelper;
import com.pop.messenger.R;

import java.util.List;

import unnamed.AppListAdapter;

public class ShareAppScreen extends ListenerActivity implements AdapterView.OnItemClickListener
{
	private AppListAdapter shareAppAdapter;
	private boolean pressAndHold;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app_layout);

		PTextView title = (PTextView) findViewById(R.id.share_dialog_title);
		ListView appList = (ListView) findViewById(R.id.share_apps_list);
		appList.setOnItemClickListener(this);
		pressAndHold = getIntent().getBooleanExtra("extra_press_and_hold", false);


		List<ResolveInfo> shareApps;
		// International send takes priority; otherwise the video flag decides which share app list
		// is loaded.
		if (getIntent().getBooleanExtra("extra_international_send", false)) {
			shareApps = InviteHelper.getInternationalSendApps();
			title.setText(R.string.international_send_link_button);
		} else {
			boolean shouldSendInviteVideo = getIntent().getBooleanExtra("extra_is_video_type", false);
			shareApps = InviteHelper.getShareApps(shouldSendInviteVideo);
			title.setText(R.string.share_pop);
		}
		// The array is sized to the list, so toArray fills it in place; an empty list gives an
		// empty adapter.
		ResolveInfo[] arrApps = new ResolveInfo[shareApps.size()];
		shareAppAdapter = new AppListAdapter(shareApps.toArray(arrApps), this);
		appList.setAdapter(shareAppAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ResolveInfo app = shareAppAdapter.getApp(position);
		String appName = app.activityInfo.applicationInfo.loadLabel(view.getContext().getApplicationContext()
				.getPackageManager()).toString();

		Intent data = new Intent();
		data.putExtra("extra_app_package_name", app.activityInfo.packageName);
		data.putExtra("extra_app_class_name", app.activityInfo.name);
		data.putExtra("extra_app_name", appName);
		data.putExtra("extra_press_and_hold", pressAndHold);

		// we also need to pass the payload over
		data.putExtras(getIntent());

		// putExtras above has already copied every caller extra, and it overwrites any of the four
		// keys set earlier. The id is re-added only when non-negative: -1 is the absent default,
		// so a missing id stays missing.
		long sharedMessageId = getIntent().getLongExtra("extra_shared_message_id", -1l);
		if (sharedMessageId >= 0l)
		{
			data.putExtra("extra_shared_message_id", sharedMessageId);
		}


		// RESULT_OK with data is the only result set here; leaving with back keeps the default
		// canceled result.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
