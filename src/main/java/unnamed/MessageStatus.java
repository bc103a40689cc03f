/*
 * Turns message rows from a cursor into read-receipt text. Each instance tracks changes between
 * successive updateStatuses calls. In group mode it remembers each message's seen-by text and
 * records the ones that changed. Otherwise it keeps the pending ids and reports those that left
 * the list since the last call. The static methods parse the JSON list of readers, drop the
 * current user and the author, map ids to names through the given map, and join them as "A, B &
 * C".
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.galvidex.coreui.util.UIHelper;
import com.pop.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.IoUtils.CommunicationsParser;
import unnamed.IoUtils.AvatarLoader;

public class MessageStatus {

    /**
     * Non-group mode: latestIds holds the ids collected by the previous call, and unseenIds the
     * ones that dropped out since.
     */
    private List<Integer> unseenIds = new ArrayList<Integer>();
    private List<Integer> latestIds = new ArrayList<Integer>();

    private final boolean isGroup;

    /**
     * Group mode: the last seen-by text for each message id, kept across calls so the next update
     * can detect a change.
     */
    private SparseArray<String> statusById = new SparseArray<String>();
    private SparseArray<String> changedStatus = new SparseArray<String>();

    public MessageStatus(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void updateStatuses(Context context, Cursor item, Map<String, String> nameMap) {

        List<Integer> unseenIdsCopy = new ArrayList<Integer>();
        changedStatus.clear();
        // Fixed column positions: 0 is the message id and 5 the status that must be 401; 4, 10 and
        // 26 are read below as status, author and the readers JSON.
        final int status_index = 5;
        final int msg_id_index = 0;
        boolean hasOkStatus;
        int status;
        // An empty cursor skips the loop and keeps the id lists from the previous call;
        // changedStatus has already been cleared.
        if (item.moveToFirst()) {
            do {
                status = item.getInt(status_index);

                hasOkStatus = status == 401;
                if (hasOkStatus) {

                    if (isGroup) {
                        String author = item.getString(10);
                        String readStatus = buildStatusText(context, nameMap, item.getString(26), author);
                        Integer messageId = item.getInt(msg_id_index);
                        // A message seen for the first time is only stored; a change is recorded
                        // only when a stored text differs, so the first call reports nothing.
                        if (statusById.indexOfKey(messageId) > -1) {
                            if (!readStatus.equals(statusById.get(messageId))) {
                                changedStatus.put(messageId, readStatus);
                            }
                        }
                        statusById.put(messageId, readStatus);
                    } else if (item.getInt(4) != 104) {
                        unseenIdsCopy.add(item.getInt(msg_id_index));
                    }
                }
            } while (item.moveToNext());

            // keep the previous ids that are no longer in the current list
            unseenIds = latestIds;
            // E.g. previous [1,2,3] and current [2,3] leave unseenIds [1]; the old latestIds list
            // is modified here and then replaced by the current list.
            unseenIds.removeAll(unseenIdsCopy);

            latestIds = unseenIdsCopy;
        }
    }

    public boolean hasPendingUpdate() {
        if (isGroup) {
            return changedStatus.size() > 0;
        } else {
            return unseenIds.size() > 0;
        }
    }

    public String getLatestStatus() {
        if (isGroup) {
            // SparseArray keeps keys sorted, so this returns the text for the largest changed
            // message id; call hasPendingUpdate first, because an empty array has no last key.
            return changedStatus.get(changedStatus.keyAt(changedStatus.size() - 1));
        }
        return null;
    }

    /**
     * Returns "" for a null map or no readers. Otherwise it returns the seen-by-everyone text when
     * every JSON element gave an address, or else the joined names of the remaining readers.
     */
    public static String buildStatusText(Context context, Map<String, String> infoMap, String readBy, String author) {

        if (infoMap == null) {
            return "";
        }

        AppLogger.getLogger().log(Level.INFO, String.format("Message status: %s", readBy));

        String result = "";
        if (!TextUtils.isEmpty(readBy)) {
            Pair<List<String>, Boolean> data = parseSeenIds(readBy);
            List<String> seenIds = data.first;
            boolean seenByEverybody = data.second;

            seenIds = excludeUser(seenIds, ProfileManager.getInstance().getUsername());

            if (!TextUtils.isEmpty(author)) {
                String userId = null;
                // When several ids map to the author's name, the last one iterated wins; a name
                // missing from the map leaves userId null and removes nothing.
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    if (entry.getValue().equals(author)) {
                        userId = entry.getKey();
                    }
                }

                if (!TextUtils.isEmpty(userId)) {
                    // don't show the status to the message author
                    seenIds = excludeUser(seenIds, userId);
                }
            }

            if (seenIds.size() > 0) {
                if (seenByEverybody) {
                    result = context.getResources().getString(R.string.meta_data_seen_by_everyone);
                } else {
                    List<String> names = resolveNames(seenIds, infoMap);
                    result = joinNames(names);
                }
            }
        }
        return result;
    }

    public static String getCursorStatus(Context context, Cursor item) {
        return getStatusText(context, item, null);
    }

    public static String getStatusText(Context context, Cursor item, Map<String, String> nameMap) {
        String result;
        // Column 4 is the status: 100 gives the sending text, 104 or 106 the seen text, and any
        // other value "".
        int status = item.getInt(4);
        final boolean isSeen = status == 104
                || status == 106;
        if (status == 100) {
            result = context.getString(R.string.meta_data_sending);
        } else if (isSeen) {
            if (nameMap != null) {
                String to = item.getString(10);
                String readBy = item.getString(26);
                result = buildSeenByText(context, nameMap, readBy, to);
            } else {
                result = context.getString(R.string.meta_data_seen);
            }
        } else {
            result = "";
        }
        return result;
    }

    public static String buildSeenByText(Context context, Map<String, String> infoMap, String seenBy, String author) {

        if (infoMap == null) {
            return "";
        }

        AppLogger.getLogger().log(Level.INFO, String.format("Message status: %s", seenBy));

        String result = "";
        if (!TextUtils.isEmpty(seenBy)) {
            Pair<List<String>, Boolean> data = parseSeenIds(seenBy);
            List<String> seenIds = data.first;
            boolean seenByEverybody = data.second;

            // The current user and the author are removed from this list as well as from seenIds.
            List<String> unseenIds = new ArrayList<String>();
            // The unseen ids are the map's ids that are absent from the parsed readers list.
            for (Map.Entry<String, String> ids : infoMap.entrySet()) {
                if (!seenIds.contains(ids.getKey())) {
                    unseenIds.add(ids.getKey());
                }
            }
            seenIds = excludeUser(seenIds, ProfileManager.getInstance().getUsername());
            unseenIds = excludeUser(unseenIds, ProfileManager.getInstance().getUsername());

            if (!TextUtils.isEmpty(author)) {
                String userId = null;
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    if (entry.getValue().equals(author)) {
                        userId = entry.getKey();
                    }
                }

                if (!TextUtils.isEmpty(userId)) {
                    // don't show the status to the message author
                    seenIds = excludeUser(seenIds, userId);
                    unseenIds = excludeUser(unseenIds, userId);
                }
            }

            if (seenIds.size() > 0) {
                if (seenByEverybody) {
                    result = context.getResources().getString(R.string.meta_data_seen_by_everyone);
                } else {
                    List<String> names = resolveNames(seenIds, infoMap);
                    List<String> unseenNames = resolveNames(unseenIds, infoMap);

                    // If no seen id resolves to a name in the map, the result stays "".
                    if (names.size() > 0) {
                        // The except form needs more than five map entries, more seen than unseen
                        // ids, and at least one resolvable unseen name; e.g. 8 entries, 5 seen and
                        // 2 unseen give the except text with the 2 names.
                        if (infoMap.size() > 5 && seenIds.size() > unseenIds.size() && unseenNames.size() > 0) {
                            result = context.getString(R.string.meta_data_seen_by_except, joinNames(unseenNames));
                        } else {
                            result = context.getString(R.string.meta_data_seen_by, joinNames(names));
                        }
                    }
                }
            }
        }
        return result;
    }

    private static Pair<List<String>, Boolean> parseSeenIds(String seenBy) {

        // Starts true and turns false on any element without an address; an empty array keeps it
        // true, but callers then have no ids and show nothing.
        boolean isWholeGroupSeen = true;
        List<String> parsedIds = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(seenBy);
            int jsonArrayLength = jsonArray.length();
            String address = null;
            for (int i = 0; i < jsonArrayLength; i++) {
                // Each element is itself a JSON array from which the address is taken; valid phone
                // numbers are reformatted with AvatarLoader.formatPhoneNumber before being stored.
                address = CommunicationsParser.extractAddress(jsonArray.getJSONArray(i));
                if (address != null) {
                    if (AvatarLoader.isValidPhoneNumber(address)) {
                        address = AvatarLoader.formatPhoneNumber(address, true);
                    }
                    parsedIds.add(address);
                } else {
                    isWholeGroupSeen = false;
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is logged, and the ids parsed so far are returned with the flag as it
            // stood.
            AppLogger.getLogger().log(Level.SEVERE, e);
        }

        return new Pair<List<String>, Boolean>(parsedIds, isWholeGroupSeen);

    }

    private static List<String> resolveNames(List<String> seenIds, Map<String, String> infoMap) {
        List<String> names = new ArrayList<String>();
        int count = seenIds.size();
        for (int i = 0; i < count; i++) {
            String key = seenIds.get(i);

            // Ids missing from the map, and names whose first split part is empty, are skipped, so
            // the result can be shorter than seenIds.
            if (infoMap.containsKey(key)) {
                String fullName = infoMap.get(key);
                String displayName = UIHelper.NameUtil.splitNameParts(fullName).first;
                if (!TextUtils.isEmpty(displayName)) {
                    names.add(displayName);
                }
            }
        }
        return names;
    }

    private static String joinNames(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        // Commas separate all but the last two names, which are joined by an ampersand: [A] gives
        // "A", [A,B] gives "A & B", [A,B,C] gives "A, B & C".
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));

            if (i < ids.size() - 2) {
                sb.append(", ");
            } else if (i == ids.size() - 2) {
                sb.append(" & ");
            }
        }
        return sb.toString();
    }

    private static List<String> excludeUser(List<String> collection, String userId) {
        Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(userId), "The username can not be empty");
        List<String> filtered = new ArrayList<String>();
        for (String value : collection) {
            // Matching ignores case; a new list is returned and the input is left unchanged.
            if (!userId.equalsIgnoreCase(value)) {
                filtered.add(value);
            }
        }
        return filtered;
    }
}
