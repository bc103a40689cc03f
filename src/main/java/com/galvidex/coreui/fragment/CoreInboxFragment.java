/*
 * Shows the inbox as a pull-to-refresh list backed by a cursor adapter, fed by a loader with id 8.
 * onCreateView builds the handler, adapter, list, empty view and loader callbacks in that order.
 * It then subscribes to EventBus codes, starts the loader and may launch registration. Each bus
 * event handled in onRequestCompleted posts its work onto the fragment's handler. A loading
 * indicator is shown and hidden through delayed, cancellable runnables on the application's
 * main-thread handler. Header buttons, list items, preview images and the context menu start other
 * screens or a leave-group task, and most of them notify the optional InboxNavigationListener.
 */
package com.galvidex.coreui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvidex.core.app.CoreApplication;
import com.galvidex.coreui.app.PingerApplication;
import com.galvidex.coreui.util.UIHelper;
import com.galvidex.coreui.view.DefaultEmptyInboxView;

import java.util.logging.Level;

import unnamed.AppSettings;
import unnamed.AnalyticsManager;
import unnamed.AbstractRequest;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.Assertions;
import unnamed.AuthorizationManager;
import unnamed.AutoLoginManager;
import unnamed.BaseCursorAdapter;
import unnamed.BaseItemClickListener;
import unnamed.Checks;
import android.support.v4.content.Loader;
import unnamed.CoreService;
import unnamed.DebugFlags;
import unnamed.EventBus;
import unnamed.IoUtils;
import unnamed.GroupsCursorLoader;
import unnamed.HideRunnable;
import unnamed.CoreInboxCursorAdapter;
import unnamed.InboxManager;
import unnamed.InboxRefreshTask;
import unnamed.InboxRestartLoaderCopyTask;
import unnamed.InboxRestartLoaderTask;
import unnamed.LeaveGroupTask;
import unnamed.MessageUpdateRunnable;
import unnamed.MoreAppsRunnable;
import unnamed.R;
import unnamed.RefreshListRunnable;
import unnamed.RefreshListener;
import unnamed.RequestCallback;
import unnamed.ShowRunnable;

public class CoreInboxFragment extends SherlockFragment implements View.OnClickListener, CoreInboxCursorAdapter.OnPreviewImageClickListener, RequestCallback {

    /**
     * Created at the start of onCreateView, before any bus subscription, so posts from
     * onRequestCompleted always find it.
     */
    protected Handler handler;
    public BaseCursorAdapter adapter;
    private AuthorizationManager.AuthorizationListener registrationListener;
    private InboxNavigationListener listener;
    private PullToRefreshListView inboxList;
    private ConversationLoaderCallbacks loaderCallbacks;
    /**
     * Stored through setTask; while it is non-null, onCursorLoaded leaves the loading indicator as
     * it is.
     */
    private AsyncTask task;
    private RelativeLayout emptyView;
    /**
     * Each runnable is created once per fragment, so removeCallbacks can cancel a pending post by
     * identity.
     */
    private Runnable showRunnable = new ShowRunnable(this);
    private Runnable hideRunnable = new HideRunnable(this);

    /**
     * These static accessors let code that holds only a fragment reference reach its private state
     * and registration step.
     */
    public static void triggerRegistration(CoreInboxFragment coreInboxFragment) {
		coreInboxFragment.maybeStartRegistration();
	}
    
    public static ConversationLoaderCallbacks getLoaderCallbacks(CoreInboxFragment coreInboxFragment) {
    	
    	return coreInboxFragment.loaderCallbacks;
    }
    
    /**
     * Returns its argument so a caller can store and use the task in one expression.
     */
    public static AsyncTask setTask(CoreInboxFragment coreInboxFragment, AsyncTask task) {
    	
    	coreInboxFragment.task = task; 
    	return task;
    }
    
    public static PullToRefreshListView getInboxList(CoreInboxFragment coreInboxFragment) {
    	
    	return coreInboxFragment.inboxList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        handler = new Handler();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.inbox_fragment, container, false);

        // Created with a null cursor; rows appear only once the loader delivers a cursor to
        // changeCursor.
        adapter = createAdapter();
        inboxList = (PullToRefreshListView) layout.findViewById(R.id.inbox_list);
        inboxList.setOnItemClickListener(new InboxItemClickListener());
        inboxList.setOnRefreshListener(new RefreshListener(this));

        // The context menu is registered on the inner ListView, whose menu positions are shifted
        // by one in onContextItemSelected.
        registerForContextMenu(inboxList.getRefreshableView());

        final ListView lv = inboxList.getRefreshableView();
        final View footerView = inflater.inflate(R.layout.inbox_footer_view, null);
        // The footer is added with no data and isSelectable false, so taps on it are not treated
        // as item clicks.
        lv.addFooterView(footerView, null, false);
        inboxList.setAdapter(adapter);

        // Subclasses can return false to hide the whole header; its buttons then get no click
        // listeners.
        if (showHeader()) {
            layout.findViewById(R.id.settings_button).setOnClickListener(this);
            layout.findViewById(R.id.new_message_button).setOnClickListener(this);
            if (isMoreAppsButtonAvailable()) {
                layout.findViewById(R.id.more_app_button).setOnClickListener(this);
            }
        } else {
            layout.findViewById(R.id.header).setVisibility(View.GONE);
        }
        // Added to the layout hidden; updateEmptyView later makes it the list's empty view.
        emptyView = createEmptyView();
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView, createEmptyViewLayoutParams());

        // The callbacks must exist before initInboxLoader, and the empty view before any load can
        // finish.
        loaderCallbacks = createLoaderCallbacks();

        // load the inbox !
        registerEventHandlers();
        // Starts loading only after the callbacks exist, since initLoader hands them to the
        // LoaderManager.
        initInboxLoader();
        // May open the splash or registration screen on first launch.
        maybeStartRegistration();
        return layout;
    }

    protected boolean showHeader() {
        return true;
    }

    protected boolean isMoreAppsButtonAvailable() {
        return true;
    }

    protected BaseCursorAdapter createAdapter() {
        return new CoreInboxCursorAdapter(getActivity(), null, this);
    }

    protected ConversationLoaderCallbacks createLoaderCallbacks() {
        return new ConversationLoaderCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the subscriptions made in onCreateView.
        EventBus.getInstance().unsubscribe(this, true);
    }

    private void initInboxLoader() {
        // While an inbox request is still pending, the indicator is shown. The first-time flag
        // then keeps onCursorLoaded from hiding it or attaching the empty view.
        boolean pending = InboxManager.getInstance().hasPendingRequest();
        Bundle args = null;
        if (pending) {
            setLoadingVisible(true);
            args = new Bundle();
            args.putBoolean("extra_private_isFirstTime", true);
        } else {
            setLoadingVisible(false);
        }

        // If a loader with id 8 already exists, the LoaderManager reuses it and these args are
        // ignored. The id must match the case in onCreateLoader.
        getLoaderManager().initLoader(8, args, loaderCallbacks);
    }

    public void registerEventHandlers() {
        // Each code subscribed here has a matching case in onRequestCompleted.
        EventBus.getInstance().subscribe(4006, this);
        EventBus.getInstance().subscribe(1059, this, Integer.MAX_VALUE);
        EventBus.getInstance().subscribe(4007, this, 0);
        EventBus.getInstance().subscribe(4013, this);
        EventBus.getInstance().subscribe(4015, this);
        EventBus.getInstance().subscribe(2006, this);
        EventBus.getInstance().subscribe(4021, this);
        EventBus.getInstance().subscribe(1101, this);
    }

    public void setLoadingVisible(final boolean visible) {
        // The 200 ms delay lets quick toggles cancel out. For example, a show followed by a hide
        // within 200 ms removes the pending show, so the indicator never flashes.
        setLoadingVisibleDelayed(visible, 200L);
    }

    protected void setLoadingVisibleDelayed(final boolean visible, final long delay) {
        // Both pending runnables are removed first, so only the most recent request can take
        // effect.
        CoreApplication.getCoreInstance().getMainThreadHandler().removeCallbacks(showRunnable);
        CoreApplication.getCoreInstance().getMainThreadHandler().removeCallbacks(hideRunnable);
        // A zero delay runs the runnable at once on the calling thread instead of posting it.
        if (delay == 0) {
            if (visible) {
                showRunnable.run();
            } else {
                hideRunnable.run();
            }
        } else {
            if (visible) {
                CoreApplication.getCoreInstance().getMainThreadHandler().postDelayed(showRunnable, delay);
            } else {
                CoreApplication.getCoreInstance().getMainThreadHandler().postDelayed(hideRunnable, delay);
            }
        }
    }

    @Override
    public void onRequestCompleted(final AbstractRequest response, final Message message) {
        // Each case defers its work by posting it onto handler; refreshList posts as well.
        switch (message.what) {
        case 1059:
            handler.post(new InboxRestartLoaderTask(this));
            break;
        case 1101:
            handler.post(new MessageUpdateRunnable(this, message));
            break;
        case 2006:
            handler.post(new InboxRefreshTask(this));
            break;
        case 4006:
            handler.post(new InboxRestartLoaderTask(this));
            break;
        case 4007:
            refreshList();
            break;
        case 4013:
            // arg1 == 1 only adds the copy task. The list refresh runs for 4013 either way because
            // the case falls through.
            if (message.arg1 == 1) {
                handler.post(new InboxRestartLoaderCopyTask(this));
            }
            // falls through to refresh the list
        case 4015:
            refreshList();
            break;
        case 4021:
            if (isMoreAppsButtonAvailable()) {
                handler.post(new MoreAppsRunnable(this));
            }
            break;
        default:
        }
    }

    protected void refreshList() {
        handler.post(new RefreshListRunnable(this));
    }

    /**
     * Conditionally start the registration activity.
     */
    private void maybeStartRegistration() {
        // Auto-starts only when all four conditions hold: registration is enabled, no user is
        // logged in, auto-login is inactive, and registration was never started before.
        if (CoreApplication.getCoreInstance().getAppletConfig().isRegistrationEnabled() && !CoreService.getInstance().isUserLoggedIn() && !AutoLoginManager.isActive()
                && !AppSettings.WlcSettings.isRegistrationEverStarted()) {
            Assertions.check(DebugFlags.enabled && !CoreService.getInstance().isUserLoggedIn(), "user cannot be logged in here!");
            AppLogger.getLogger().log(Level.INFO, "Inbox: Registration flow started automatically");
            // A set registration listener chooses the listener-based launch over the plain splash.
            if (registrationListener != null) {
                UIHelper.SplashNavigator.launchWithListener(getActivity(), registrationListener);
            } else {
                UIHelper.SplashNavigator.launchWithSplash(getActivity());
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.new_message_button) {
            // Logs the analytics event before navigating.
            AnalyticsManager.getInstance().logFlurryEvent("Compose");
            composeMessage();
        } else if (viewId == R.id.settings_button) {
            AnalyticsManager.getInstance().logFlurryEvent("Settings");
            openSettings();
        } else if (viewId == R.id.more_app_button) {
            // The more-apps click listener is only attached when isMoreAppsButtonAvailable is
            // true.
            Assertions.check(DebugFlags.enabled && isMoreAppsButtonAvailable(), "it should not get here since isMoreAppsButtonAvailable() is false");
            openMoreApps();
        }
    }

    public void openSettings() {
        // The target activity class comes from the applet configuration.
        Intent settingsIntent = new Intent(getActivity(), PingerApplication.getInstance().getAppletConfig().getHomeScreen());
        settingsIntent.putExtra("back_button_badge_visible", true);
        startActivity(settingsIntent);
        notifyNavigated();
    }

    public void composeMessage() {
        // Logged-out users are sent to the splash flow instead of compose.
        if (CoreService.getInstance().isUserLoggedIn()) {
            openComposeActivity();
        } else {
            UIHelper.SplashNavigator.launchWithSplash(getActivity());
        }
    }

    public void openMoreApps() {
        AnalyticsManager.getInstance().logFlurryEvent("More apps by Pinger");
        Intent moreAppsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(PingerApplication.getInstance().getMoreAppsURL()));
        startActivity(moreAppsIntent);
        notifyNavigated();
        // The badge is cleared only while the network is connected. Event 4021 is posted, and this
        // fragment itself receives it and posts MoreAppsRunnable.
        if (IoUtils.AudioFeature.isNetworkConnected()) {
            AppSettings.Platform.setMoreAppsBadgeShown(false);
            EventBus.getInstance().post(4021);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the one used by openComposeWithContacts.
        switch (requestCode) {
        case 7:
            if (resultCode == Activity.RESULT_OK) {
                Assertions.check(DebugFlags.enabled && data.getExtras() != null, "null extras? not allowed!");
                final String managedAccountAi = data.getExtras().getString("new_message_name");
                final String contactPhoneNumber = data.getExtras().getString("new_message_phone_number");
                final String instagramId = data.getExtras().getString("extra_instagram_id");
                final String userId = data.getExtras().getString("extra_user_id");
                final String userName = data.getExtras().getString("extra_user_name");
                final Bundle groupAddressingData = data.getBundleExtra("extra_group_addressing_payload");
                long conversationId;
                String groupID = null;
                // A group payload supplies both the group id and the thread id. Otherwise the
                // thread id comes from the extras, and Bundle.getLong gives 0 when it is absent.
                if (groupAddressingData != null) {
                    groupID = groupAddressingData.getString("extra_group_id");
                    conversationId = groupAddressingData.getLong("extra_thread_id");
                } else {
                    conversationId = data.getExtras().getLong("new_message_thread_id");
                }
                // The first non-empty value wins, in this order: group id, phone number, the third
                // id, user id, then user name. For example, an empty group id with a phone number
                // set gives the phone number.
                final String displayName = !TextUtils.isEmpty(groupID) ? groupID : !TextUtils.isEmpty(contactPhoneNumber) ? contactPhoneNumber : 
                    !TextUtils.isEmpty(instagramId) ? instagramId : !TextUtils.isEmpty(userId) ? userId : userName;
                Checks.require(DebugFlags.enabled && (!TextUtils.isEmpty(contactPhoneNumber) || !TextUtils.isEmpty(instagramId) 
                        || !TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(groupID)),
                        "phone number or instagram id or user id is null!");
                // The final flag is true only when a user name was returned.
                final Intent intent = UIHelper.ConversationHelper.createConversationIntent(getActivity(), managedAccountAi, conversationId, groupID, displayName, !TextUtils.isEmpty(userName));
                intent.putExtra("extra_chatagram_bundle_payload", data.getBundleExtra("extra_chatagram_bundle_payload"));
                intent.putExtra("extra_optional_bundle", data.getBundleExtra("extra_optional_bundle"));
                startActivity(intent);
            }
            break;
        case 8:
            if (resultCode == Activity.RESULT_OK) {
                Assertions.check(DebugFlags.enabled && data.getExtras() != null, "null extras? not allowed!");
                final Bundle groupAddressingPayload = data.getBundleExtra("extra_group_addressing_payload");
                final String groupID = groupAddressingPayload.getString("extra_group_id");
                final Parcelable[] contactListArray = groupAddressingPayload.getParcelableArray("extra_group_addressing_contact_list");
                Checks.require(DebugFlags.enabled && contactListArray != null || !TextUtils.isEmpty(groupID), "The list should not be null or this should be a group");
                // Without a listener, the group addressing result is dropped.
                if (listener != null) {
                    listener.onGroupAddressed(groupAddressingPayload);
                }
            }
            break;
        default:
            // Any other request code fails this requirement.
            Checks.require(DebugFlags.enabled && false, "unknown request code: " + requestCode);
        }
    }

    private void notifyNavigated() {
        if (listener != null) {
            listener.onNavigated();
        }
    }

    /**
     * An overridable hook; here position and view are unused and the intent is simply started.
     */
    protected void launchIntent(final int position, final View view, final Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onPreviewImageClick(final long conversationId, final long messageID, final String phoneNumber, String name, String groupId) {
        AppLogger.getLogger().log(Level.INFO, "Inbox: Preview image clicked!");
        // The message id is added so the opened conversation receives it under "message_to_play".
        final Intent intent = UIHelper.ConversationHelper.createConversationIntent(getActivity(), phoneNumber, conversationId, groupId, name);
        intent.putExtra("message_to_play", messageID);
        startActivity(intent);
        notifyNavigated();
    }

    class InboxItemClickListener extends BaseItemClickListener {
        @Override
        public void handleItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
            AppLogger.getLogger().log(Level.INFO, "Inbox: Inbox item clicked!");
            // The list's click position is one higher than the adapter index, so it is shifted
            // down before use.
            position--;
            final Cursor cursor = (Cursor) adapter.getItem(position);
            final long conversationId = adapter.getItemId(position);
            // Columns are read by fixed index, so the cursor built by createCursorLoader must keep
            // this column order.
            final String phoneNumber = cursor.getString(26);
            final boolean isGroupConversation = cursor.getInt(1) == 2;
            final String alias = cursor.getString(2);
            final boolean flagged = cursor.getInt(3) == 14;
            final String isGroupNameOrDescription = UIHelper.ConversationHelper.getDisplayName(cursor, isGroupConversation);
            final int unreadCount = cursor.getInt(7);
            final Intent intent = UIHelper.ConversationHelper.createConversationIntent(getActivity(), isGroupNameOrDescription, conversationId, phoneNumber, alias, flagged, unreadCount);
            launchIntent(position, view, intent);
            notifyNavigated();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_inbox, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (R.id.delete_item == item.getItemId()) {
            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The same one-row offset as in item clicks is applied before indexing the adapter.
            final int position = menuInfo.position - 1;
            final long id = adapter.getItemId(position);
            final Cursor cursor = (Cursor) adapter.getItem(position);
            final boolean isGroupConversationItem = cursor.getInt(1) == 2;
            // Group rows need confirmation in a dialog; other rows go straight to leaveGroup with
            // no dialog.
            if (isGroupConversationItem) {
                final String groupName = UIHelper.ConversationHelper.getDisplayName(cursor, isGroupConversationItem);
                final String message = String.format(getResources().getString(R.string.delete_and_leave_group_with_name), groupName);
                final CharSequence title = getResources().getString(R.string.leave_group);
                // the confirming action sits on the negative button
                final CharSequence positiveButton = getResources().getString(R.string.cancel);
                final CharSequence negativeButton = getResources().getString(R.string.ok);
                LeaveGroupDialog leaveDialog = createLeaveGroupDialog(message, title, positiveButton, negativeButton, id);
                // The tag names the dialog within the fragment manager.
                UIHelper.Dialog.showDialog(getFragmentManager(), leaveDialog, "delete_and_leave_group");
            } else {
                leaveGroup(id);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void leaveGroup(long id) {
        // A new task is created and executed for each call.
        new LeaveGroupTask(this, id).execute();
    }
    
	/**
	 * An empty hook that subclasses may override.
	 */
	public void onInboxReady() {
    }

	/**
	 * The loader callbacks
	 */
	public class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		/**
		 * Set when the loader is created and used only to log how long loading took.
		 */
		private long loadStartTime;
		/**
		 * Taken from the loader args; when true, onCursorLoaded skips hiding the indicator and
		 * attaching the empty view.
		 */
		private boolean isFirstTime;

		@Override
		public void onLoadFinished(final Loader loader, final Object conversationsCursor) {
			// The raw Object from the untyped callback is cast to a Cursor here.
			onCursorLoaded(loader, (Cursor) conversationsCursor);
		}

		@Override
		public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
			// Missing args, or a missing key, give false.
			isFirstTime = args != null ? args.getBoolean("extra_private_isFirstTime", false) : false;
			switch (id) {
			case 8:
				AppLogger.getLogger().log(Level.INFO, "Inbox: started conversation loading...");
				loadStartTime = System.currentTimeMillis();
				return createCursorLoader();
			default:
				Checks.require(DebugFlags.enabled && false, "invalid loader id: " + id);
				return null;
			}
		}

		public void onCursorLoaded(final Loader<Cursor> loader, final Cursor conversationsCursor) {
			AppLogger.getLogger().log(Level.INFO, "Inbox: finished conversation loading after: " + 
					(System.currentTimeMillis() - loadStartTime) + " ms. ItemCount: " + conversationsCursor.getCount());
			// Swaps in the new cursor and notifies the list so rows redraw.
			adapter.changeCursor(conversationsCursor);
			adapter.notifyDataSetChanged();
			if (!isFirstTime) {
				// The indicator is hidden only when no task is stored.
				if (task == null) {
					setLoadingVisible(false);
				}
				updateEmptyView();
			}
		}

		@Override
		public void onLoaderReset(final Loader loader) {
			AppLogger.getLogger().log(Level.INFO, "Inbox: loader reset, changing cursor to null");
			// On reset, the adapter switches to a null cursor so it no longer reads the one the
			// loader is releasing.
			adapter.changeCursor(null);
			adapter.notifyDataSetInvalidated();
		}
	}
    
	/**
	 * This method can be overridden to customize the empty view that appears
	 * when items are not yet loaded or no conversations exist.
	 */
	protected void updateEmptyView() {
		// The empty view is attached only once; later calls do nothing.
		if (inboxList.getRefreshableView().getEmptyView() == null) {
			inboxList.setEmptyView(emptyView);
		}
	}
    
	protected GroupsCursorLoader createCursorLoader() {
		// Built with the hosting activity as its context.
		return new GroupsCursorLoader(getActivity());
	}

	/**
	 * Returns the applet's empty inbox view, or the default one if the applet has none.
	 */
	private RelativeLayout createEmptyView() {
		// The applet configuration can supply its own layout; when it supplies none, the default
		// view is used.
		RelativeLayout emptyViewLayout = PingerApplication.getInstance().getAppletConfig().getRootLayout();
		if (emptyViewLayout == null) {
			emptyViewLayout = new DefaultEmptyInboxView(getActivity());
		}
		return emptyViewLayout;
	}

	private RelativeLayout.LayoutParams createEmptyViewLayoutParams() {
		 // Without configured params, the empty view fills the parent in both dimensions.
		 RelativeLayout.LayoutParams layoutParams = PingerApplication.getInstance().getAppletConfig().getRootLayoutParams();
		 if (layoutParams == null) {
		 layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 }
		 return layoutParams;
	}
	
	/**
	 * Callback interfaces that listens on events happened from the {@link CoreInboxFragment}
	 */
	public interface InboxNavigationListener {
	
		/**
		 * Called after this fragment starts settings, compose, more apps or a conversation from a
		 * list item or preview image.
		 */
		void onNavigated();
	
		/**
		 * Receives the group addressing bundle from a successful compose result.
		 */
		void onGroupAddressed(Bundle groupAddressingData);
	}
	
	/**
	 * DialogFragment that is opened when a user wants to delete a group
	 */
	@SuppressLint("ValidFragment")
	public class LeaveGroupDialog extends UIHelper.Dialog.AlertDialogFragment {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Only the negative button leaves the group; createLeaveGroupDialog gives it the OK
			// label.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// A missing id reads as -1, which fails the check that follows.
				final long id = getArguments().getLong("deleting_thread_id", -1);
				Checks.require(DebugFlags.enabled && id > -1, "Thread Id can not be less then 0!");
				leaveGroup(id);
				break;
			default:
				break;
			}
		}
	}

	public LeaveGroupDialog createLeaveGroupDialog(CharSequence message, CharSequence title, CharSequence positiveButton, CharSequence negativeButton,
			long id) {
		// The thread id stored here is read back in LeaveGroupDialog.onClick.
		final Bundle args = new Bundle();
		args.putCharSequence("message", message);
		args.putCharSequence("title", title);
		args.putCharSequence("positiveButtonText", positiveButton);
		args.putCharSequence("negativeButtonText", negativeButton);
		args.putLong("deleting_thread_id", id);
		// An inner class instance, so its onClick can call leaveGroup on this fragment.
		final CoreInboxFragment.LeaveGroupDialog leaveGroupDialog = new CoreInboxFragment.LeaveGroupDialog();
		leaveGroupDialog.setArguments(args);
		return leaveGroupDialog   ;
	}
	
    public void openComposeActivity() {
        // Passing null adds no contact list, so compose opens without preset addressees.
        openComposeWithContacts(null);
    }

    public void openComposeWithContacts(Parcelable[] parcelableContacts) {
        Intent composeIntent = new Intent(getActivity(), PingerApplication.getInstance().getAppletConfig().getGroupCreateScreen());
        // Contacts are added together with load_from_intent; both extras are set only when a list
        // is given.
        if (parcelableContacts != null) {
            composeIntent.putExtra("extra_group_addressing_contact_list", parcelableContacts);
            composeIntent.putExtra("load_from_intent", true);
        }
        composeIntent.putExtra("back_button_badge_visible", true);
        // The result comes back to the request code 8 case in onActivityResult.
        startActivityForResult(composeIntent, 8);
        notifyNavigated();
    }
    
	public void setRegistrationListener(final AuthorizationManager.AuthorizationListener listener) {
		// May stay null; maybeStartRegistration then falls back to the plain splash launch.
		this.registrationListener = listener;
	}
	
	public void setListener(InboxNavigationListener listener) {
		// May stay null; every use of listener checks for null first.
		this.listener = listener;
	}
}
