/*
 * Loads a conversation thread and its members from the conversation database. If the stored
 * caption is empty, it sets a default caption from a string resource. Each member is marked by
 * whether a record exists for its primary address, and gets its contact repository id looked up by
 * username. The database is opened inside the try and closed in finally, and any failure,
 * including reflection errors, is rethrown unchecked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pop.messenger.R;

import java.util.List;

public final class GroupLoader {
	public static Pair<ThreadInfo, List<MangoGroupMember>> loadGroup(String threadId) {
		try {
			ConversationDatabase db = ConversationDatabase.getInstance();
			try {
				db.open();
				Pair<ThreadInfo, List<MangoGroupMember>> info =
						db.getThreadWithMembers(threadId, MangoGroupMember.class);
				ThreadInfo group = info.first;
				List<MangoGroupMember> members = info.second;
				// The application context is reached by reflection only to resolve the caption
				// resource; the caption is set on the ThreadInfo inside the returned pair.
				if(TextUtils.isEmpty(group.getCaption())) {
					Class<?> appClass = Class.forName("com.galvidex.mango.app.MangoApplication");
					Object app = appClass.getMethod("getInstance").invoke(null);
					Context ctx = (Context) appClass.getMethod("getApplicationContext").invoke(app);
					String caption = ctx.getString(R.string.name_this_group);
					group.setCaption(caption);
				}
				if(members != null) {
					for(MangoGroupMember member : members) {
						member.setMarked(DbQueries.existsByPath(member.getPrimaryAddress()));
						member.setMangoContactDbId(ContactRepository.findIdByUsername(member.getUsername()));
					}
				}
				return info;
			} finally {
				IoUtils.DbUtils.close(db);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
