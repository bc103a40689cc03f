/*
 * Part of a small working replacement of the app's API server for this machine (the real one is
 * not reachable here): address book, groups, media, messages, read status and blocking.
 */
package com.galvidex.server;

import static com.galvidex.server.LocalApiServer.jsonObject;
import static com.galvidex.server.LocalApiServer.now;

import com.galvidex.server.LocalApiServer.ApiError;
import com.galvidex.server.LocalApiServer.Call;
import com.galvidex.server.Store.Account;
import com.galvidex.server.Store.Group;
import com.galvidex.server.Store.Member;
import com.galvidex.server.Store.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageRoutes {
	private final Store store;

	MessageRoutes(Store store) {
		this.store = store;
	}

	// ---- address book

	/** POST /account/contacts/mango: keeps the contacts and says which addresses belong to accounts. */
	JSONObject postMangoContacts(Call c) throws JSONException {
		Account me = c.me();
		JSONArray invalid = new JSONArray();
		JSONArray added = save(me, c.body.optJSONArray("newContacts"), invalid);
		return jsonObject("newContacts", added, "updatedContacts", save(me, c.body.optJSONArray("updatedContacts"), invalid),
				"invalidPhoneNumbers", invalid);
	}

	private JSONArray save(Account me, JSONArray list, JSONArray invalid) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject contact = list.getJSONObject(i);
			String type = contact.optString("addressType", "phoneNumber");
			String address = contact.optString("address");
			if ("phoneNumber".equals(type) && !Store.validPhone(address)) {
				invalid.put(address);
				continue;
			}
			JSONObject kept = jsonObject("addressType", type, "address", address, "firstName", contact.optString("firstName"),
					"lastName", contact.optString("lastName"), "updated", now());
			me.contacts.put(type + ":" + address, kept);
			out.put(contactStatus(kept));
		}
		return out;
	}

	/** Y when the address belongs to an account, N when not. */
	private JSONObject contactStatus(JSONObject contact) throws JSONException {
		Account a = store.resolve(contact.optString("addressType"), contact.optString("address"));
		boolean member = a != null && !a.unaddressable;
		return jsonObject("addressType", contact.optString("addressType"), "address", contact.optString("address"),
				"mangoRegisteredPhoneNumber", member && a.phone != null ? a.phone : "", "status", member ? "Y" : "N");
	}

	/** The kept contacts changed, or whose account joined, since the since parameter. */
	private List<JSONObject> changedContacts(Call c, Account me) {
		long since = Store.since(c.param("since"));
		List<JSONObject> changed = new ArrayList<>();
		for (JSONObject contact : me.contacts.values()) {
			Account a = store.resolve(contact.optString("addressType"), contact.optString("address"));
			if (contact.optLong("updated") >= since || a != null && a.joined >= since) {
				changed.add(contact);
			}
		}
		return changed;
	}

	/** GET /account/contacts/mango. */
	JSONObject mangoContacts(Call c) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject contact : changedContacts(c, c.me())) {
			out.put(contactStatus(contact));
		}
		return jsonObject("contacts", out, "now", Store.format(now()));
	}

	// ---- groups

	private Group group(Call c, Account me) {
		Group g = store.groups.get(c.param("groupId"));
		if (g == null || !g.members.containsKey("a:" + me.id)) {
			throw new ApiError(404, "no such group: " + c.param("groupId"));
		}
		return g;
	}

	private static void touch(Group g) {
		for (Member m : g.members.values()) {
			if (m.account != null) {
				m.account.events++;
			}
		}
	}

	JSONObject createGroup(Call c) throws JSONException {
		Account me = c.me();
		Group g = new Group(store.newId());
		g.name = c.param("name", "");
		g.namespace = c.param("namespace");
		g.members.put("a:" + me.id, new Member(me, null, now()));
		store.groups.put(g.id, g);
		return jsonObject("groupId", g.id);
	}

	/** Rejected: [unknown usernames, over the member limit, invalid numbers]. */
	JSONObject addMembers(Call c) throws JSONException {
		Group g = group(c, c.me());
		JSONArray unknown = new JSONArray(), full = new JSONArray(), invalid = new JSONArray();
		JSONArray members = c.body.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			String type = members.getJSONObject(i).optString("addressType");
			String address = members.getJSONObject(i).optString("address");
			Account a = store.resolve(type, address);
			if (a == null && "U".equals(type)) {
				unknown.put(address);
			} else if (a == null && !Store.validPhone(address)) {
				invalid.put(address);
			} else {
				String key = a != null ? "a:" + a.id : "p:" + Store.digitsOf(address);
				if (!g.members.containsKey(key) && g.members.size() >= Store.MEMBERS_ALLOWED) {
					full.put(address);
				} else if (!g.members.containsKey(key)) {
					g.members.put(key, new Member(a, a != null ? a.phone : Store.e164(address), now()));
				}
			}
		}
		touch(g);
		return jsonObject("rejected", new JSONArray().put(unknown).put(full).put(invalid));
	}

	/** DELETE /group/member: the caller leaves; an empty group is gone. */
	JSONObject leaveGroup(Call c) throws JSONException {
		Account me = c.me();
		Group g = group(c, me);
		g.members.remove("a:" + me.id);
		if (g.members.isEmpty()) {
			store.groups.remove(g.id);
		}
		touch(g);
		return jsonObject("success", 1);
	}

	/** GET /group/members: members as GroupMember.fromJson reads them (N on the network, F a phone). */
	JSONObject members(Call c) throws JSONException {
		Group g = group(c, c.me());
		JSONArray out = new JSONArray();
		for (Member m : g.members.values()) {
			Account a = m.account;
			JSONArray addresses = a != null ? addresses(a) : new JSONArray().put(jsonObject("type", "pn", "id", m.phone));
			out.put(jsonObject("state", a != null ? "N" : "F", "firstName", a != null ? a.firstName : "", "lastName",
					a != null ? a.lastName : "", "groupId", g.id, "addressList", addresses, "lastActiveTimestamp", m.lastActive,
					"profilePicUrl", a != null ? a.picUrl() : ""));
		}
		return jsonObject("members", out);
	}

	JSONObject updateGroup(Call c) throws JSONException {
		Group g = group(c, c.me());
		g.name = c.param("name", g.name);
		touch(g);
		return jsonObject("success", 1);
	}

	JSONObject groups(Call c) throws JSONException {
		Account me = c.me();
		JSONArray out = new JSONArray();
		for (Group g : store.groups.values()) {
			if (g.members.containsKey("a:" + me.id)) {
				out.put(jsonObject("id", g.id, "name", g.name, "imageUrl", g.imageUrl));
			}
		}
		return jsonObject("groups", out, "membersAllowed", Store.MEMBERS_ALLOWED, "now", Store.format(now()));
	}

	JSONObject groupImage(Call c) throws JSONException {
		Group g = group(c, c.me());
		String id = store.putMedia(c.raw);
		g.imageUrl = c.url("/media/" + id);
		touch(g);
		return jsonObject("mediaId", id, "url", g.imageUrl);
	}

	// ---- media

	/** /media/upload: raw bytes kept under a media id, fetched back with GET /media/<id>. */
	JSONObject upload(Call c) throws JSONException {
		c.me();
		String id = store.putMedia(c.raw);
		return jsonObject("mediaId", id, "url", c.url("/media/" + id));
	}

	JSONObject uploadPicture(Call c) throws JSONException {
		c.me();
		String id = store.putMedia(c.raw);
		return jsonObject("picUrl", c.url("/media/" + id), "picId", Long.parseLong(id), "error", "");
	}

	private String url(Call c, String mediaId) {
		return mediaId != null && store.media.containsKey(mediaId) ? c.url("/media/" + mediaId) : "";
	}

	private JSONArray urls(Call c, List<String> mediaIds) {
		JSONArray out = new JSONArray();
		for (String id : mediaIds) {
			if (!url(c, id).isEmpty()) {
				out.put(url(c, id));
			}
		}
		return out;
	}

	private static List<String> list(JSONArray array) {
		List<String> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optString(i));
		}
		return out;
	}

	// ---- messages

	private Msg newMessage(Account me) {
		Msg m = new Msg(store.newId(), me, now());
		store.messages.put(m.id, m);
		me.textsSent++;
		return m;
	}

	/** Hands a message to an account unless it is the sender's own or the account blocks the sender. */
	private static void deliver(Msg m, Account to) {
		if (to != null && to != m.sender && !to.blocks(m.sender) && !m.status.containsKey(to)) {
			m.status.put(to, "U");
			to.events++;
			to.textsReceived++;
		}
	}

	private static void deliver(Msg m, Group g) {
		m.group = g;
		for (Member member : g.members.values()) {
			deliver(m, member.account);
			if (member.account == m.sender) {
				member.lastActive = m.time;
			}
		}
	}

	/** POST /messages/text/send. */
	JSONObject sendText(Call c) throws JSONException {
		Account me = c.me();
		String recipient = c.param("recipientId");
		if (recipient == null || recipient.isEmpty()) {
			throw new ApiError(1, "a recipient is required");
		}
		Msg m = newMessage(me);
		m.text = c.param("messageTxt", "");
		m.recipientId = recipient;
		m.recipientType = c.param("recipientType", "phone");
		m.senderId = c.param("senderId", me.phone != null ? me.phone : me.username != null ? me.username : me.id);
		m.senderType = c.param("senderType", me.phone != null ? "phone" : me.username != null ? "un" : "userId");
		m.senderName = c.param("senderName", me.name());
		m.mediaIds = list(c.body.optJSONArray("mediaIds"));
		deliver(m, store.resolve(m.recipientType, recipient));
		String time = Store.format(m.time);
		return jsonObject("now", time, "timeSent", time, "messageId", m.id, "numTextsSent", me.textsSent, "numTextsRec", me.textsReceived);
	}

	/** POST /communications/rich/send and /communications/international/send. */
	JSONObject sendRich(Call c) throws JSONException {
		Account me = c.me();
		String type = c.param("recipientAddressType", "");
		String address = c.param("recipientAddress", "");
		JSONObject attributes = c.body.optJSONObject("attributes");
		if (attributes == null || address.isEmpty()) {
			throw new ApiError(1, "attributes and a recipient are required");
		}
		Group g = "group".equals(type) ? group(c, me) : null;
		Msg m = newMessage(me);
		m.rich = true;
		m.text = c.param("payload", "");
		m.attributes = attributes;
		m.previewMediaId = c.param("previewMediaId");
		m.mediaIds = list(c.body.optJSONArray("mediaIds"));
		m.recipientType = type;
		m.recipientId = address;
		m.senderName = me.name();
		if (g != null) {
			deliver(m, g);
		} else {
			deliver(m, store.resolve(type, address));
		}
		return jsonObject("now", Store.format(m.time), "msgId", m.id);
	}

	/** POST /communications/group/send. */
	JSONObject sendGroup(Call c) throws JSONException {
		Account me = c.me();
		Group g = group(c, me);
		Msg m = newMessage(me);
		m.text = c.param("text", "");
		m.mediaIds = list(c.body.optJSONArray("mediaIds"));
		m.senderName = me.name();
		deliver(m, g);
		String time = Store.format(m.time);
		return jsonObject("msgId", m.id, "timeSent", time, "now", time);
	}

	/**
	 * GET /communications: the caller's sent and received messages changed since the since
	 * parameter, in the six lists MessageSyncRequest reads; group ones only when the app lists them.
	 */
	JSONObject communications(Call c) throws JSONException {
		Account me = c.me();
		long since = Store.since(c.param("since"));
		boolean groups = c.body.optJSONArray("supportedMessages") != null
				&& c.body.optJSONArray("supportedMessages").toString().contains("\"group\"");
		JSONArray[] lists = new JSONArray[6];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = new JSONArray();
		}
		for (Msg m : store.messages.values()) {
			boolean mine = m.sender == me;
			if (m.updated < since || !mine && !m.status.containsKey(me) || m.group != null && !groups) {
				continue;
			}
			int listIndex = (m.group != null ? 4 : m.rich ? 2 : 0) + (mine ? 0 : 1);
			lists[listIndex].put(m.group != null ? groupJson(c, m, me) : m.rich ? richJson(c, m, me) : simpleJson(c, m, me));
		}
		return jsonObject("sentMessages", lists[0], "recMessages", lists[1], "sentRichMessages", lists[2], "recRichMessages", lists[3],
				"sentGroupMessages", lists[4], "recGroupMessages", lists[5], "now", Store.format(now()));
	}

	/** An account's addresses as {type, id}: un (username), pn (phone) else on, and userId. */
	private static JSONArray addresses(Account a) throws JSONException {
		JSONArray out = new JSONArray();
		if (a.username != null) {
			out.put(jsonObject("type", "un", "id", a.username));
		}
		out.put(a.phone != null ? jsonObject("type", "pn", "id", a.phone) : jsonObject("type", "on", "id", a.username != null ? a.username : a.id));
		return out.put(jsonObject("type", "userId", "id", a.id));
	}

	/** The reader's status (U, R, D); the sender's own copy is read unless the sender deleted it. */
	private static String status(Msg m, Account viewer) {
		return m.sender == viewer ? m.senderStatus : m.status.get(viewer);
	}

	private JSONObject simpleJson(Call c, Msg m, Account viewer) throws JSONException {
		String statusCode = status(m, viewer);
		String status = "D".equals(statusCode) ? "deleted" : m.sender != viewer ? ("U".equals(statusCode) ? "unread" : "read")
				: m.status.isEmpty() ? "sent" : m.status.containsValue("R") ? "read" : "delivered";
		return jsonObject("messageId", m.id, "messageText", m.text, "senderId", m.senderId, "senderType", m.senderType,
				"senderName", m.senderName, "recipientId", m.recipientId, "recipientType", m.recipientType, "messageType", "normal",
				"messageStatus", status, "deliveryMethod", m.status.isEmpty() ? "offnet" : "onnet", "time", Store.format(m.time),
				"mediaUrls", urls(c, m.mediaIds));
	}

	private JSONObject richJson(Call c, Msg m, Account viewer) throws JSONException {
		String type = m.recipientType.toLowerCase(Locale.ROOT);
		String code = "phone".equals(type) ? "pn" : "username".equals(type) ? "un" : "userid".equals(type) ? "userId" : m.recipientType;
		return jsonObject("id", m.id, "payload", m.text, "senderName", m.senderName, "senderAddressList", addresses(m.sender),
				"recipientAddressList", new JSONArray().put(jsonObject("type", code, "id", m.recipientId)), "type", "rich",
				"status", status(m, viewer), "attributes", m.attributes, "previewMediaUrl", url(c, m.previewMediaId),
				"mediaUrls", urls(c, m.mediaIds), "time", Store.format(m.time));
	}

	private JSONObject groupJson(Call c, Msg m, Account viewer) throws JSONException {
		JSONObject json = jsonObject("messageId", m.id, "groupId", m.group.id, "type", m.rich ? "rich" : "normal", "payload", m.text,
				"senderName", m.senderName, "senderAddressList", addresses(m.sender), "status", status(m, viewer),
				"time", Store.format(m.time), "mediaUrls", urls(c, m.mediaIds));
		return m.rich ? json.put("attributes", m.attributes).put("previewMediaUrl", url(c, m.previewMediaId)) : json;
	}

	/** POST /communications/status: read (R), unread (U) or deleted (D) for the caller's messages. */
	JSONObject status(Call c) throws JSONException {
		Account me = c.me();
		JSONArray list = c.body.optJSONArray("messages");
		for (int i = 0; list != null && i < list.length(); i++) {
			Msg m = store.messages.get(list.getJSONObject(i).optString("messageId"));
			String statusCode = list.getJSONObject(i).optString("messageStatus");
			if (m == null || !statusCode.matches("[URD]") || m.sender != me && !m.status.containsKey(me)) {
				continue;
			}
			if (m.sender == me) {
				m.senderStatus = "D".equals(statusCode) ? "D" : m.senderStatus;
			} else {
				m.status.put(me, statusCode);
				m.sender.events++;
			}
			m.updated = now();
		}
		// calls and voicemails: this server keeps none
		return jsonObject("success", 1);
	}

	/** POST /messages/text/block: block 1 adds the address to the caller's blocked list, 0 removes it. */
	JSONObject block(Call c) throws JSONException {
		Account me = c.me();
		String type = c.param("addressType", "phone");
		String address = c.param("address", "");
		String key = type + ":" + ("phone".equals(type) ? Store.digitsOf(address) : "username".equals(type)
				? address.toLowerCase(Locale.ROOT) : address);
		if (c.intParam("block", 1) == 1) {
			me.blocked.add(key);
		} else {
			me.blocked.remove(key);
		}
		return jsonObject("success", 1);
	}
}
