package com.galvidex.coreui.activities;


import com.pop.messenger.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.activities.base.PhotoPickerActivity;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.ReactiveImageView;
import com.galvidex.coreui.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractRequest;
import unnamed.Assertions;
import unnamed.CacheManager;
import unnamed.Checks;
import unnamed.ConversationDatabase;
import unnamed.DbQueries;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.GroupMember;
import unnamed.GroupsHelper;
import unnamed.InviteTextRequest;
import unnamed.PhoneInviteTextRequest;
import unnamed.IoUtils;
import unnamed.MediaObject;
import unnamed.MediaObjectDownloadManager;
import unnamed.MemberAdapter;
import unnamed.MessageUtils;
import unnamed.PhotoMedia;
import unnamed.ProfileManager;
import unnamed.ScaledBitmapLoader;
import unnamed.SendInviteRequest;
import unnamed.ThreadInfo;

/**
 * Group details screen. Shows a group's name, icon and members, lets the user rename it, change
 * its icon, add members, invite off-network members or leave. It reloads the group whenever the
 * event bus reports a group update or an icon change for this group.
 */
public class CoreGroupDetails extends PhotoPickerActivity implements AdapterView.OnItemClickListener, UIHelper.Dialog.DialogCallback,ReactiveImageView.ImageLoadedListener
{

	/**
	 * The group id of the group that is being shown/edited.
	 */
	protected String groupId;
	/**
	 * The adapter used to build the contacts list.
	 */
	protected MemberAdapter contactsAdapter;
	/**
	 * Textview showing the group name.
	 */
	protected TextView groupNameView;
	/**
	 * Button to add more friends to the group.
	 */
	protected Button addFriendsButton;
	/**
	 * Button to leave the current group.
	 */
	protected Button leaveGroupButton;
	/**
	 * View showing the group icon.
	 */
	private RoundImageView groupIconView;
	private RelativeLayout groupImageLayout;
	/**
	 * Text view showing the number of members in the group.
	 */
	private TextView memberCountView;
	/**
	 * Server url of this group's icon, so only its download is taken as the group icon.
	 */
	private String groupIconUrl;
	/**
	 * List view used to display the members in this group.
	 */
	protected ListView contactsList;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// The views are looked up before groupId is read. The load task reads groupId on a
		// background thread, so groupId must be set before createLoadTask().execute() runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// initViews must run first: updateGroupInfo and loadGroupIcon use groupIconView and
		// memberCountView without null checks.
		initViews();
		groupNameView = (TextView) findViewById(R.id.tv_group_name);
		groupNameView.setOnClickListener(this);
		addFriendsButton = (Button) findViewById(R.id.bt_add_friends);
		leaveGroupButton = (Button) findViewById(R.id.bt_leave_group);
		addFriendsButton.setOnClickListener(this);
		leaveGroupButton.setOnClickListener(this);
		contactsAdapter = createAdapter();
		contactsList = (ListView) findViewById(R.id.lv_contacts);
		contactsList.setOnItemClickListener(this);
		groupId = getIntent().getStringExtra("group_id");
		Checks.require(DebugFlags.enabled && !TextUtils.isEmpty(groupId), "we need to have group id around here!");
		setSupportProgressBarIndeterminateVisibility(true);
		// The task delivers its result on the UI thread after onCreate returns, so the adapter set
		// on the next line is in place by then.
		createLoadTask().execute();
		contactsList.setAdapter(contactsAdapter);
		registerListeners();
	}

	protected void initViews(){
		groupIconView = (RoundImageView) findViewById(R.id.iv_group_icon);
		groupIconView.setImageLoadedListener(this);
		memberCountView = (TextView) findViewById(R.id.tv_group_icon);
		groupImageLayout = (RelativeLayout) findViewById(R.id.rl_group_image);
		groupImageLayout.setOnClickListener(this);
	}

	/**
	 * Creates the adapter used to display the group members. Derived classes can override it.
	 *
	 * @return The adapter to display the group members.
	 */
	protected MemberAdapter createAdapter()
	{
		return new MemberAdapter(new ArrayList<GroupMember>(), this);
	}

	/**
	 * Registers this activity with the event bus for the messages it handles.
	 */
	public void registerListeners()
	{
		EventBus.getInstance().register(4008, this); // photo media ready
		EventBus.getInstance().register(1101, this); // thread icon updated
		EventBus.getInstance().register(1062, this); // group updated
	}

	/**
	 * Creates the load task that will load/refresh the members of the group. Derived classes can
	 * override it.
	 *
	 * @return The load task.
	 */
	protected AsyncTask<Void, ?, ?> createLoadTask()
	{
		return new LoadGroupTask();
	}

	@Override
	protected void configureActionBar()
	{
		super.configureActionBar();
		setActionBarTitle(getString(R.string.group_details));
	}

	@Override
	public boolean onSuccessMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1062: // group updated
				createLoadTask().execute();
				break;
			case 1101: // thread icons updated for the given ids
				// msg.obj carries the ids whose icons changed. A reload starts once per match, so
				// an id listed twice starts two loads.
				for (String id : (String[]) msg.obj)
				{
					if (groupId.equals(id))
					{
						setSupportProgressBarIndeterminateVisibility(true);
						createLoadTask().execute();
					}
				}
				break;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		GroupsHelper.refreshGroupMembers(groupId);
	}

	@Override
	public void onRequestCompleted(AbstractRequest response, Message msg)
	{
		// The 1079 branch dismisses the "invite_progress_dialog" shown by sendInvite. The two tags
		// must stay equal.
		super.onRequestCompleted(response, msg);
		switch (msg.what)
		{
			// invite text received
			case 1079:
				// a failed request carries its error, not a response: close the progress and say why
				if (MessageUtils.isError(msg))
				{
					UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
					showNetworkErrorAlert();
					break;
				}
				final PhoneInviteTextRequest.InviteTextResponse inviteResponse = ((PhoneInviteTextRequest.InviteTextResponse) msg.obj);
				// only handle invites started from the group details screen
				if (10 == inviteResponse.getSource())
				{
					// dismiss the progress and send the invite by SMS or through the server
					UIHelper.Dialog.dismissDialog(getSupportFragmentManager(), "invite_progress_dialog");
					switch (inviteResponse.getInviteType())
					{
						case TYPE_CLIENT:
							startActivity(IoUtils.GeneralUtils.createSmsIntent(inviteResponse.getPhoneNumber(),
									inviteResponse.getMessageBody()));
							break;
						case TYPE_SERVER:
							final SendInviteRequest sendInviteRequest = new SendInviteRequest(inviteResponse.getPhoneNumber(),
									inviteResponse.getMessageBody());
							sendInviteRequest.setSilent(true);
							sendInviteRequest.send();
							break;
					}
				}
				break;
			// a media object is ready; if it is this group's icon, store it as the group icon
			case 4008:
				final PhotoMedia photoMedia = (PhotoMedia) msg.obj;
				if (groupIconUrl != null && groupIconUrl.equals(photoMedia.getServerUrl()))
				{
					// The database is closed in finally, so it is released even if updating the
					// thread info or loading the icon throws.
					ConversationDatabase db = null;
					try
					{
						db = ConversationDatabase.getInstance().open();
						ConversationDatabase.getInstance().updateThreadInfo(new ThreadInfo(groupId, null, photoMedia));
						loadGroupIcon(photoMedia.getLocalPath());
					} finally
					{
						IoUtils.DbUtils.close(db);
					}
				}
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// members were picked
			case 4:
				// reload the members if the selection was confirmed
				if (resultCode == Activity.RESULT_OK)
				{
					createLoadTask().execute();
				}
				break;
			// back from a member's page
			case 5:
				setSupportProgressBarIndeterminateVisibility(true);
				createLoadTask().execute();
				EventBus.getInstance().sendEvent(4015);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Mutates the list it is given by dropping every entry that matches either of our own
	 * addresses, so the adapter count excludes us.
	 */
	private void updateContacts(List<GroupMember> result)
	{
		// remove ourselves from the contact list.
		GroupMember.removeMatching(result,
				new String[]
						{
								ProfileManager.getInstance().getPingerNumber(),
								ProfileManager.getInstance().getRegisteredNumber()
						});
		contactsAdapter.setMembers(result);
	}

	/**
	 * Sets the group info for the current group thread. The group thread is displayed in the top
	 * part of the screen.
	 *
	 * @param thread The updated group thread.
	 */
	protected void updateGroupInfo(ThreadInfo thread)
	{
		// The caption equals the placeholder when the stored caption was empty (see
		// loadGroupData). In that case the view keeps its current text and color.
		setSupportProgressBarIndeterminateVisibility(false);
		// only show a real group name, not the default placeholder
		if (!thread.getCaption().equals(getString(R.string.name_this_group)))
		{
			groupNameView.setTextColor(getResources().getColorStateList(R.color.selector_group_name));
			groupNameView.setText(thread.getCaption());
		}
		groupIconView.setTag(null);
		// Relies on updateContacts having run first. applyGroupData calls it before this method,
		// so the count reflects the new member list. With 4 other members the badge reads "+4".
		final int size = contactsAdapter.getCount();
		memberCountView.setText("+" + size);
		if (thread.getMediaObject() != null)
		{
			groupIconUrl = thread.getMediaObject().getServerUrl();
			// No local file yet: only a download is queued, and the icon view is left unchanged
			// here.
			if (TextUtils.isEmpty(thread.getMediaObject().getLocalPath()))
			{
				MediaObjectDownloadManager.getInstance().enqueueDownload(thread.getMediaObject());
			} else
			{
				loadGroupIcon(thread.getMediaObject().getLocalPath());
			}
		}
	}

	@Override
	protected int pickerButtonId()
	{
		return R.id.rl_group_image;
	}

	public void onGroupIconUpdated(String path, Bitmap newImage)
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPhotoReady(final Bitmap bitmap, final String path)
	{
		// Shows the picked file at once, then crops, saves and uploads it in the background.
		loadGroupIcon(path);
		new SaveIconTask(bitmap, path).execute();
	}

	@Override
	protected boolean showsPrimaryButton()
	{
		return true;
	}

	/**
	 * Async task that crops and saves the picked picture and sets it as the group icon.
	 */
	public class SaveIconTask extends AsyncTask<Void, Void, Boolean>
	{

		private String path;
		private Bitmap bitmap;

		private SaveIconTask(Bitmap bitmap, String path)
		{
			this.bitmap = bitmap;
			this.path = path;
		}

		/**
		 * Runs off the UI thread, so the view callback is posted with runOnUiThread. The crop
		 * overwrites the picked file with a 256x256 center cut, and that file is then uploaded. If
		 * cropping returns null, the uncropped file is uploaded and the original bitmap is what
		 * gets cached.
		 */
		protected Boolean doInBackground(Void... params)
		{
			// first we crop the image.
			Bitmap finalImage = UIHelper.BitmapUtil.cropCenterFromFile(path, 256, 256);
			if (finalImage != null)
			{
				UIHelper.BitmapUtil.saveBitmap(finalImage, path, Bitmap.CompressFormat.PNG, 80);
				bitmap = UIHelper.BitmapUtil.makeCircle(finalImage);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						onGroupIconUpdated(path, bitmap);
					}
				});
			}
			// update the group image and cache it under its server url.
			PhotoMedia media = new PhotoMedia(null, path);
			MediaObject mediaObject = GroupsHelper.updateGroupImage(groupId, media);
			if (mediaObject != null
					&& !TextUtils.isEmpty(mediaObject.getServerUrl()))
			{
				CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).putBitmap(bitmap, mediaObject.getServerUrl());
			}
			// Success means only that updateGroupImage returned a media object. A missing server
			// URL just skips the cache entry.
			return mediaObject != null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			CoreGroupDetails.this.setSupportProgressBarIndeterminateVisibility(true);
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			onIconSaved(result);
		}

		protected void onIconSaved(Boolean result)
		{
			CoreGroupDetails.this.setSupportProgressBarIndeterminateVisibility(false);

			if (!result)
			{
				Toast.makeText(CoreApplication.getCoreInstance(),
						CoreGroupDetails.this.getString(R.string.error_gms_could_not_save_picture),
						Toast.LENGTH_LONG).show();
				// Null path and bitmap tell onGroupIconUpdated that the new icon was not saved.
				CoreGroupDetails.this.onGroupIconUpdated(null, null);
			}
		}
	}

	;

	@Override
	public void onClick(View v)
	{

		final int id = v.getId();
		if (id == R.id.tv_group_name)
		{
			// use an empty name when the default group name is shown
			final CharSequence name = (groupNameView.getText().equals(getString(R.string.name_this_group))) ? ""
					: groupNameView.getText();

			// group names are limited to 30 characters
			final UIHelper.Dialog.EditInputDialog dialog = (UIHelper.Dialog.EditInputDialog) UIHelper.Dialog.createEditInputDialogWithExtra(
					getResources().getString(R.string.name_this_group),
					getResources().getString(R.string.button_ok),
					getResources().getString(R.string.cancel), name,
					getResources().getString(R.string.group_name),
					InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
					30);
			dialog.setCallback(this);
			dialog.setSoftInputVisible();
			dialog.show(getSupportFragmentManager(), "group_name");
		}
		else if (id == R.id.bt_add_friends)
		{
			// open the contacts activity to pick up more contacts, a group holds at most 30 members
			if ((30 - contactsAdapter.getCount()) > 0)
			{
				final Intent intent = new Intent(this, PingerApplication.getInstance().getAppletConfig().getAddGroupMembersScreen());
				intent.putExtra("group_id", groupId);
				intent.putExtra("thread_id", getIntent().getLongExtra("thread_id", -1));
				// we only send how many spots are left
				intent.putExtra("available_contacts_position", (30 - contactsAdapter
						.getCount()));
				startActivityForResult(intent, 4);
			} else
			{
				UIHelper.Dialog.createMessageDialog(
						getResources().getString(
								R.string.error_too_many_selected_contacts_for_group,
								String.valueOf(30)), null)
						.show(getSupportFragmentManager(), "too_many_members");
			}
		} else if (id == R.id.bt_leave_group)
		{
			new LeaveGroupTask().execute();
		}
		// Every click is also passed to the base class, including the group image layout, which
		// this method does not handle itself.
		super.onClick(v);
	}

	@Override
	public void onDialogDismissed(DialogFragment dialog)
	{

	}

	@Override
	public void onDialogCancelled(DialogFragment dialog)
	{

	}

	@Override
	public void onDialogButtonClicked(final int buttonCode, DialogFragment dialog)
	{
		if ("group_name".equals(dialog.getTag()))
		{
			// The name is trimmed, so input made only of spaces counts as empty and shows the
			// invalid-name alert.
			final String name = ((UIHelper.Dialog.EditInputDialog) dialog).getPrimaryText().trim();

			// we go in positive.
			if (buttonCode == DialogInterface.BUTTON_POSITIVE)
			{
				if (!TextUtils.isEmpty(name))
				{
					// The view shows the new name before the server rename finishes. A failed save
					// only shows a toast.
					groupNameView.setText(name);
					groupNameView.setTextColor(getResources().getColorStateList(R.color.selector_group_name));
					new SaveNameTask().execute(name);
				} else
				{
					UIHelper.Dialog.showDialog(getSupportFragmentManager(),
							UIHelper.Dialog.createAlertDialogFromResources(this,
									R.string.error_invalid_group_name, -1), "invalid_group_name");
				}
			}
		}
	}

	/**
	 * Sends an invite to the selected contact.
	 *
	 * @param address The address of the contact that we intend to invite.
	 */
	private void sendInvite(final String address)
	{
		Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(address), "address is empty !");
		// Stays up until the invite text response (1079) for source 10, or a failed 1079, arrives
		// and dismisses it by this tag.
		final DialogFragment dialogProgress = UIHelper.Dialog
				.createProgressDialogWithText(getString(R.string.loading), false);
		UIHelper.Dialog.showDialog(getSupportFragmentManager(), dialogProgress, "invite_progress_dialog");
		final PhoneInviteTextRequest textInviteRequest = new PhoneInviteTextRequest(address, true);
		textInviteRequest.setOnlyUrl(true);
		textInviteRequest.send();
	}

	/**
	 * Async task that renames the group.
	 */
	class SaveNameTask extends AsyncTask<String, Void, Boolean>
	{

		private SaveNameTask()
		{
		}

		protected Boolean doInBackground(String... params)
		{
			return GroupsHelper.renameGroup(groupId, params[0]);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			onNameSaved(result);
		}

		protected void onNameSaved(Boolean result)
		{
			CoreGroupDetails.this.setSupportProgressBarIndeterminateVisibility(false);

			if (!result)
			{
				Toast.makeText(CoreApplication.getCoreInstance(),
						getString(R.string.error_gms_could_not_save_name),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	;

	/**
	 * Load a thread icon into the groupIconView.
	 *
	 * @param icon_path The icon path to load the bitmap from.
	 */
	protected void loadGroupIcon(final String icon_path)
	{
		// An empty or null path hides the icon. INVISIBLE keeps its layout space, so the header
		// does not shift.
		if (!TextUtils.isEmpty(icon_path))
		{
			groupIconView.setTag(null);

			CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL)
					.load(ScaledBitmapLoader.getDisplay(this), icon_path,
							groupIconView, 0);
			groupIconView.setVisibility(View.VISIBLE);
		} else
		{
			groupIconView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id)
	{
		final GroupMember contact = contactsAdapter.getMember(position);
		// Marked on-network members are ignored. Unmarked ones open the contact page with request
		// code 5, which triggers a reload on return.
		switch (contact.getState())
		{
			case ONNET:
				if (!contact.isMarked())
				{
					final String address = contact.getPrimaryAddress();
					Checks.require(
							DebugFlags.enabled && !TextUtils.isEmpty(address),
							"address should not be empty!");
					// preload the contact's image
					CacheManager.getInstance().getCache(CacheManager.CacheSize.SMALL).preload(address);
					// open the contact's page
					startActivityForResult(IoUtils.ContactIntents.createInsertIntent(address,
									contact.getFirstName() + " " + contact.getLastName()),
							5);
				}
				break;
			case OFFNET:
				sendInvite(contact.getPrimaryAddress());
				break;
		}

	}

	/**
	 * Hides the member count once the group icon is loaded.
	 */
	@Override
	public void onImageLoaded()
	{
		// The member count badge shares the header with the icon and is hidden once an image is
		// shown.
		memberCountView.setVisibility(View.GONE);
	}

	/**
	 * async task that loads the group data in a background.
	 */
	public class LoadGroupTask extends AsyncTask<Void, Void, Pair<ThreadInfo, List<GroupMember>>>
	{
		protected LoadGroupTask()
		{
		}

		protected Pair<ThreadInfo, List<GroupMember>> doInBackground(Void... params)
		{
			return loadGroupData(params);
		}

		protected void onPostExecute(Pair<ThreadInfo, List<GroupMember>> result)
		{
			applyGroupData(result);
		}

		/**
		 * Runs on the background thread and does one database lookup per member to set its marked
		 * flag. An empty caption is replaced by the placeholder so updateGroupInfo can recognize
		 * it.
		 */
		protected Pair<ThreadInfo, List<GroupMember>> loadGroupData(Void... params)
		{
			Pair<ThreadInfo, List<GroupMember>> result = ConversationDatabase.getInstance()
					.getThreadWithMembers(groupId);
			ThreadInfo thread = result.first;
			List<GroupMember> members = result.second;
			if (TextUtils.isEmpty(thread.getCaption()))
			{
				thread.setCaption(getString(R.string.name_this_group));
			}
			// check to see which of the members are marked
			if (members != null)
			{
				for (final GroupMember contact : members)
				{
					contact.setMarked(DbQueries.existsByPath(contact.getPrimaryAddress()));
				}
			}
			return result;
		}

		protected void applyGroupData(Pair<ThreadInfo, List<GroupMember>> result)
		{
			updateContacts(result.second);
			updateGroupInfo(result.first);
		}

	}

	/**
	 * Async task that is called when we need to leave the current group.
	 */
	class LeaveGroupTask extends AsyncTask<Void, Void, Boolean>
	{

		private LeaveGroupTask()
		{
		}

		protected Boolean doInBackground(Void... params)
		{
			return leaveGroup(params);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			CoreGroupDetails.this
					.setSupportProgressBarIndeterminateVisibility(true);
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			onLeaveResult(result);
		}

		protected Boolean leaveGroup(Void... params)
		{
			return GroupsHelper.leaveGroup(groupId);
		}

		protected void onLeaveResult(Boolean result)
		{
			CoreGroupDetails.this.setSupportProgressBarIndeterminateVisibility(false);

			if (!result)
			{
				Toast.makeText(
						CoreApplication.getCoreInstance(),
						CoreGroupDetails.this
								.getString(R.string.error_gms_could_not_leave_group),
						Toast.LENGTH_LONG).show();
			} else
			{
				// The result code is set before finish so the calling activity receives it.
				CoreGroupDetails.this.setResult(13);
				CoreGroupDetails.this.finish();
			}
		}
	}
}
