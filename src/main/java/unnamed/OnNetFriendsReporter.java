/*
 * Each run records one analytics event parameter whose value is DbQueries.countPendingItems()
 * converted to text.
 */
package unnamed;

/*
 * Log the number of OnNet friends
 */
class OnNetFriendsReporter implements Runnable {
	final LoginState analytics;

	OnNetFriendsReporter(final LoginState analytics) {
		this.analytics = analytics;
	}

	@Override
	public void run() {
		AnalyticsManager.getInstance().recordEventParam(
				"OnNet friends when entering foreground",
				"Number of OnNet friends",
				String.valueOf(DbQueries.countPendingItems()), true);
	}
}
