/*
 * Part of the stand-in for the CropLens server (see CropLensStubServer): the server's state. Users,
 * groups, reports with their shares and solutions, friends' phone books, per-user notification
 * queues, installations and patch records. Kept in memory and written as one serialized file
 * (state.ser) in the state folder after every change. Callers hold the Store's lock.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	static final class User implements Serializable {
		private static final long serialVersionUID = 1L;
		int id;
		String mobile;
		String imei = "";
		String name = "";
		String email = "";
		String userType = "0";
		String vcode = "";
		String gcmId = "";
		/** True once the number itself registered; false for a number only named by others. */
		boolean registered;
		Set<Integer> expertGroups = new LinkedHashSet<>();
		/** The phone book last sent, as 10-digit numbers. */
		Set<String> contacts = new LinkedHashSet<>();
	}

	static final class Member implements Serializable {
		private static final long serialVersionUID = 1L;
		boolean admin;
		String joined;
	}

	static final class Group implements Serializable {
		private static final long serialVersionUID = 1L;
		int id;
		String name = "";
		String description = "";
		String logo = "";
		String type = "0";
		int createdBy;
		String created;
		Map<Integer, Member> members = new LinkedHashMap<>();
	}

	static final class Share implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1 user group, 2 user, 3 expert group (id 1 is the public list). */
		int type;
		int withId;
		int byUser;
	}

	static final class Solution implements Serializable {
		private static final long serialVersionUID = 1L;
		int id;
		int reportId;
		int userId;
		String text = "";
		String audio = "";
		String posted;
		Set<Integer> seenBy = new LinkedHashSet<>();
	}

	static final class Report implements Serializable {
		private static final long serialVersionUID = 1L;
		int id;
		int userId;
		String description = "";
		String created;
		String crop = "", soil = "", season = "", severity = "", priority = "", irrigation = "";
		String latitude = "", longitude = "";
		List<String> images = new ArrayList<>();
		String audio = "";
		List<Share> shares = new ArrayList<>();
		Set<Integer> readBy = new LinkedHashSet<>();
	}

	/**
	 * Expert group types (GroupTypeID, name) when no master.sql gives them, as in the app's seed
	 * database. None takes 1: a type 3 share with 1 is the public list.
	 */
	static final String[][] EXPERT_GROUPS = { { "7", "Agronomy" }, { "2", "Entomology" }, { "3", "Plant Pathology" },
			{ "4", "Soil Science" }, { "5", "Administration" }, { "6", "Horticulture" } };

	/** Server group ids start here, above the expert group ids, so a bare id tells which it is. */
	static final int FIRST_GROUP_ID = 101;

	final Map<Integer, User> users = new TreeMap<>();
	final Map<Integer, Group> groups = new TreeMap<>();
	final Map<Integer, Report> reports = new TreeMap<>();
	final Map<Integer, Solution> solutions = new TreeMap<>();
	final Map<Integer, List<Map<String, Object>>> queues = new TreeMap<>();
	final Map<String, String> gcmByMobile = new TreeMap<>();
	final List<Map<String, String>> installations = new ArrayList<>();
	/** Patch ids each user reported as applied. */
	final Map<Integer, Set<String>> patchesDone = new TreeMap<>();
	boolean locationRequired;
	int nextUser = 1, nextGroup = FIRST_GROUP_ID, nextReport = 1, nextSolution = 1;

	private transient File file;
	private transient SecureRandom random;

	static Store load(File dir) {
		File f = new File(dir, "state.ser");
		Store s = null;
		if (f.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
				s = (Store) in.readObject();
			} catch (Exception e) {
				System.out.println("state.ser unreadable, starting empty: " + e);
			}
		}
		if (s == null) {
			s = new Store();
		}
		s.file = f;
		s.random = new SecureRandom();
		return s;
	}

	void save() {
		File tmp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(this);
		} catch (Exception e) {
			System.out.println("state not saved: " + e);
			return;
		}
		if (!tmp.renameTo(file)) {
			file.delete();
			tmp.renameTo(file);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The last 10 digits of a phone number, the form numbers are matched in. */
	static String phone(String raw) {
		String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Numbers in a list written with ',' and ':' separators (and possibly a trailing one). */
	static List<String> tokens(String csv) {
		List<String> out = new ArrayList<>();
		if (csv != null) {
			for (String t : csv.split("[,:;]")) {
				if (!t.trim().isEmpty()) {
					out.add(t.trim());
				}
			}
		}
		return out;
	}

	String newCode() {
		return String.format("%04d", random.nextInt(10000));
	}

	User userById(int id) {
		return users.get(id);
	}

	User userByMobile(String raw) {
		String p = phone(raw);
		if (p.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (phone(u.mobile).equals(p)) {
				return u;
			}
		}
		return null;
	}

	/** The user with this number, created unregistered when nobody has it yet. */
	User userForMobile(String raw) {
		User u = userByMobile(raw);
		if (u == null && !phone(raw).isEmpty()) {
			u = new User();
			u.id = nextUser++;
			u.mobile = phone(raw);
			users.put(u.id, u);
		}
		return u;
	}

	/** A member list token: a phone number (7 digits or more) or a user id. */
	User userForToken(String token) {
		String digits = token.replaceAll("[^0-9]", "");
		if (digits.length() >= 7) {
			return userForMobile(digits);
		}
		return users.get(toInt(digits));
	}

	static String displayName(User u) {
		return u.name == null || u.name.isEmpty() || u.name.equals("null") ? u.mobile : u.name;
	}

	void notify(int userId, int key, Map<String, Object> data) {
		notify(userId, key, data, data);
	}

	/**
	 * Delivers a notification {key, Data} to a registered user once: pushed over XMPP (with pushData)
	 * while the user's XMPP session is online, else queued for api/Notification, which hands it out once.
	 */
	void notify(int userId, int key, Map<String, Object> data, Map<String, Object> pushData) {
		User u = users.get(userId);
		if (u == null || !u.registered) {
			return;
		}
		if (XmppPush.online(userId)) {
			XmppPush.push(userId, Json.obj("key", key, "Data", pushData));
			System.out.println("notification key " + key + " pushed to user " + userId);
			return;
		}
		queues.computeIfAbsent(userId, k -> new ArrayList<>())
				.add(Json.obj("NotificationData", Json.obj("key", key, "Data", data)));
		System.out.println("notification key " + key + " queued for user " + userId);
	}

	boolean canSee(Report r, int userId) {
		if (r.userId == userId) {
			return true;
		}
		User u = users.get(userId);
		for (Share s : r.shares) {
			if (s.type == 2 && s.withId == userId) {
				return true;
			}
			if (s.type == 1 && groups.containsKey(s.withId) && groups.get(s.withId).members.containsKey(userId)) {
				return true;
			}
			if (s.type == 3 && (s.withId == 1 || (u != null && u.expertGroups.contains(s.withId)))) {
				return true;
			}
		}
		return false;
	}

	boolean hasShare(Report r, int type, int withId) {
		for (Share s : r.shares) {
			if (s.type == type && s.withId == withId) {
				return true;
			}
		}
		return false;
	}

	/** Users a share reaches (group members, the user, or the expert group's members). */
	Set<Integer> audience(Share s) {
		Set<Integer> ids = new LinkedHashSet<>();
		if (s.type == 1 && groups.containsKey(s.withId)) {
			ids.addAll(groups.get(s.withId).members.keySet());
		} else if (s.type == 2) {
			ids.add(s.withId);
		} else if (s.type == 3) {
			for (User u : users.values()) {
				if (u.expertGroups.contains(s.withId)) {
					ids.add(u.id);
				}
			}
		}
		return ids;
	}

	/** "ids of type 1,ids of type 2,ids of type 3", ':' inside a slot and "0" for an empty slot. */
	static String[] assigned(Report r) {
		StringBuilder[] with = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		StringBuilder[] by = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		for (Share s : r.shares) {
			int slot = s.type - 1;
			if (with[slot].length() > 0) {
				with[slot].append(':');
				by[slot].append(':');
			}
			with[slot].append(s.withId);
			by[slot].append(s.byUser);
		}
		String a = "", b = "";
		for (int i = 0; i < 3; i++) {
			a += (i > 0 ? "," : "") + (with[i].length() == 0 ? "0" : with[i].toString());
			b += (i > 0 ? "," : "") + (by[i].length() == 0 ? "0" : by[i].toString());
		}
		return new String[] { a, b };
	}
}
