/*
 * Stand-in for the CropLens server (the REST service behind Util.BASE_URL + "api/..."), which
 * can't be had here. Plain Java on the JDK's own HTTP server; no outside libraries.
 *
 * Start: stubs/server/run.sh [port (8085)] [state folder], or CropLensStubServer.start(port, dir)
 * in a test. Point the app at it with -Dcroplens.base_url=http://<host>:<port>/ (read by Util).
 *
 * It serves the endpoints the app calls, with the reply shapes its callers parse. Ids of expert
 * groups (GroupTypeID, tblExpertGroups_ln) are 2..7 as in the app's seed database; groups made by
 * users get ids from 101 up, so a bare id in a share list tells which kind it is; a number of 7 or
 * more digits in such a list is a phone number. A new lens's ExpertGroup is read by position, as
 * the app writes it: "groups,contact numbers,public" (colon lists, "0" for none; 1 in the third
 * slot is the public list, share type 3, id 1); a lens posted without recipient fields goes
 * public. Uploaded zips are unpacked and their files served under files/, at the
 * URLs the replies carry. Registration codes can't be sent by SMS: they are printed here.
 * Optional inputs in the state folder: master.sql (INSERT rows of master tables, served by
 * api/MasterSync and api/GetGroupType), patches/<id>.sql (api/PatchUpdate) and
 * files/app/<versionNo>.apk (api/GetApplicationPatch).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CropLensStubServer {

	private final HttpServer http;
	private final File dir;
	private final Store store;
	/** Master table rows (table → rows) and when each table last changed. */
	private final Map<String, List<Map<String, Object>>> master = new LinkedHashMap<>();
	private final Map<String, String> masterUpdatedOn = new LinkedHashMap<>();

	private CropLensStubServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		store = Store.load(dir);
		loadMaster();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(8));
	}

	/** Starts the server on port (0 picks a free one), keeping its state in dir. */
	public static CropLensStubServer start(int port, File dir) throws IOException {
		CropLensStubServer s = new CropLensStubServer(port, dir);
		s.http.start();
		// The XMPP server may be newer than the saved state: every registered user gets an account again.
		for (Store.User u : s.store.users.values()) {
			if (u.registered) {
				XmppPush.account(u.id, u.vcode);
			}
		}
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		XmppPush.stop();
	}

	/** The operator turns the location requirement on or off; every registered user is told (key 15). */
	public void setLocationRequired(boolean required) {
		synchronized (store) {
			store.locationRequired = required;
			for (Store.User u : store.users.values()) {
				store.notify(u.id, 15, Json.obj("Location", String.valueOf(required)));
			}
			store.save();
		}
	}

	/**
	 * The operator publishes a new app version as files/app/<version>.apk (api/GetApplicationPatch
	 * offers it); every registered user is told to update (key 99).
	 */
	public void publishApp(String version, byte[] apk) throws IOException {
		synchronized (store) {
			File target = new File(dir, "files/app/" + version.replaceAll("[^0-9.]", "") + ".apk");
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), apk);
			for (Store.User u : store.users.values()) {
				store.notify(u.id, 99, Json.obj("APP_UPDATE", true));
			}
			store.save();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		File dir = new File(args.length > 1 ? args[1] : "croplens-stub-state");
		CropLensStubServer s = start(port, dir);
		System.out.println("CropLens stand-in server on port " + s.port() + ", state in " + dir.getAbsolutePath());
		System.out.println("Point the app at it with -Dcroplens.base_url=http://<this host>:" + s.port() + "/");
	}

	// ------------------------------------------------------------------ request plumbing

	/** One request: the endpoint name (lower case), path segments after it, and all parameters. */
	private static final class Req {
		String method;
		String endpoint;
		List<String> segs = new ArrayList<>();
		Map<String, String> query;
		Multipart body;
		/** http://host/prefix/ : the base the client used, for the file URLs we hand out. */
		String base;

		String p(String name) {
			String v = body.fields.get(name);
			if (v == null) {
				v = query.get(name);
			}
			return v == null ? "" : v;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			java.net.URI uri = ex.getRequestURI();
			// A path starting with "//" (BASE_URL + "/api/...") parses as an authority.
			String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null
					? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
			rawPath = rawPath.replaceAll("/{2,}", "/");
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			int api = rawPath.toLowerCase(Locale.ROOT).indexOf("/api/");
			int files = rawPath.indexOf("/files/");
			byte[] raw = Multipart.readAll(ex.getRequestBody());
			if (api >= 0) {
				Req r = new Req();
				r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
				String host = ex.getRequestHeaders().getFirst("Host");
				r.base = "http://" + (host == null ? "localhost:" + port() : host) + rawPath.substring(0, api + 1);
				for (String seg : rawPath.substring(api + 5).split("/")) {
					if (!seg.isEmpty()) {
						r.segs.add(java.net.URLDecoder.decode(seg, "UTF-8"));
					}
				}
				r.endpoint = r.segs.isEmpty() ? "" : r.segs.remove(0).toLowerCase(Locale.ROOT);
				r.query = Multipart.query(ex.getRequestURI().getRawQuery());
				r.body = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw);
				synchronized (store) {
					reply = route(r);
					if (!r.method.equals("GET") || r.endpoint.equals("notification")
							|| r.endpoint.equals("usergroupactivity")) {
						store.save();
					}
				}
			} else if (files >= 0 && ex.getRequestMethod().equalsIgnoreCase("GET")) {
				reply = serveFile(java.net.URLDecoder.decode(rawPath.substring(files + 7), "UTF-8"));
			} else {
				reply = notFound();
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply serveFile(String rel) throws IOException {
		File root = new File(dir, "files").getCanonicalFile();
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			return notFound();
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".png") ? "image/png" : isAudio(name) ? "audio/mp4" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	/** Saves data as files/<folder>/<name> and returns the URL it is served at. */
	private String saveFile(Req r, String folder, String name, byte[] data) throws IOException {
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		File target = new File(new File(dir, "files/" + folder), safe);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), data);
		return r.base + "files/" + folder + "/" + safe;
	}

	private static boolean isAudio(String name) {
		return name.matches("(?i).*\\.(mp3|m4a|aac|3gp|amr|wav|ogg|mp4)$");
	}

	/** The files of an upload: the entries of a zip, or the file itself when it is not a zip. */
	private static Map<String, byte[]> uploaded(Multipart.FilePart part) {
		Map<String, byte[]> out = new LinkedHashMap<>();
		if (part == null) {
			return out;
		}
		try {
			out = Multipart.unzip(part.data);
		} catch (IOException e) {
			out.clear();
		}
		if (out.isEmpty() && !part.fileName.toLowerCase(Locale.ROOT).endsWith(".zip") && part.data.length > 0) {
			out.put(part.fileName, part.data);
		}
		return out;
	}

	private Reply route(Req r) throws IOException, ParseException {
		switch (r.endpoint) {
		case "registration":
			return registration(r);
		case "updateregistrationdetails":
			return updateRegistration(r);
		case "getgrouptype":
			return groupTypes();
		case "getusertypes":
			return userTypes();
		case "gcmregistration":
			return gcmRegistration(r);
		case "postinstallcount":
			return installation(r);
		case "mobileexceptionlogs":
			return exceptionLogs(r);
		case "locationfeature":
			return json(Json.obj("status", "Success", "Location", String.valueOf(store.locationRequired)));
		case "mastersync":
			return masterSync(r);
		case "getapplicationpatch":
		case "applicationupdate":
			return applicationPatch(r);
		case "patchupdate":
			return patches(r);
		case "patchstatusupdate":
			return patchStatus(r);
		case "getcontacts":
			return contacts(r);
		case "usergroup":
			return userGroup(r);
		case "usergroupactivity":
			return r.method.equals("GET") ? joinGroup(r) : r.method.equals("PUT") ? answerJoin(r) : exitGroup(r);
		case "lense":
			return r.method.equals("GET") ? lenses(r) : r.method.equals("PUT") ? shareByPut(r) : postLens(r);
		case "getlensdetails":
			return r.method.equals("PUT") ? assignedDetails(r) : lensPage(r);
		case "share":
			return share(r);
		case "thread":
		case "postingsolutions":
		case "postingsolutionszip":
			return postSolution(r);
		case "getthread":
			return json(solutionList(reportOf(r)));
		case "updatesolutionstatus":
			return solutionSeen(r);
		case "getsolutionsbyreportid":
			return solutionStates(r);
		case "updateunreadlensestatus":
			return lensRead(r);
		case "notification":
			return notifications(r);
		case "lensestatistics":
			return statistics(r);
		default:
			return notFound();
		}
	}

	// ------------------------------------------------------------------ users

	private Reply registration(Req r) {
		String mobile = r.p("Mobilenumber");
		if (Store.phone(mobile).isEmpty()) {
			return json(Json.obj("Status", "0"));
		}
		Store.User u = store.userForMobile(mobile);
		u.registered = true;
		u.imei = r.p("IMEI");
		u.vcode = store.newCode();
		System.out.println("*** Verification code for " + u.mobile + " (user " + u.id + "): " + u.vcode);
		XmppPush.account(u.id, u.vcode);
		return json(Json.obj("Status", "1", "UserID", String.valueOf(u.id), "VCode", u.vcode, "Name",
				u.name.isEmpty() ? "null" : u.name, "Email", u.email, "UserType", u.userType));
	}

	private Reply updateRegistration(Req r) {
		Store.User u = store.userById(Store.toInt(r.p("UserId")));
		if (u == null) {
			return json(Json.obj("State", "0"));
		}
		u.name = r.p("Name");
		u.email = r.p("Email");
		if (!r.p("UserTypeID").isEmpty()) {
			u.userType = r.p("UserTypeID");
		}
		u.expertGroups.clear();
		for (String t : Store.tokens(r.p("ExpertGroup"))) {
			if (Store.toInt(t) > 0) {
				u.expertGroups.add(Store.toInt(t));
			}
		}
		return json(Json.obj("State", "1"));
	}

	private Reply gcmRegistration(Req r) {
		String mobile = Store.phone(r.p("Mobilenumber"));
		store.gcmByMobile.put(mobile.isEmpty() ? "0" : mobile, r.p("GCMRegistrationID"));
		Store.User u = store.userByMobile(mobile);
		if (u != null) {
			u.gcmId = r.p("GCMRegistrationID");
		}
		return text("0");
	}

	private Reply installation(Req r) {
		Map<String, String> row = new TreeMap<>(r.body.fields);
		store.installations.add(row);
		return json(Json.obj("Status", "Success", "Count", store.installations.size()));
	}

	private Reply exceptionLogs(Req r) throws IOException {
		String logs = r.p("MobileExceptionLogs");
		System.out.println("app exception log: " + logs);
		try (FileWriter w = new FileWriter(new File(dir, "exceptions.log"), true)) {
			w.write(Store.now() + " " + logs + "\n");
		}
		return text("Success");
	}

	/** Friends: registered users whose numbers are in the user's phone book. */
	private Reply contacts(Req r) {
		Store.User u = store.userById(Store.toInt(r.query.containsKey("id") ? r.query.get("id") : r.p("UserId")));
		String list = r.body.fields.get("ContactsList");
		if (list != null) {
			Matcher m = Pattern.compile("\"MobileNumber\"\\s*:\\s*\"([^\"]*)\"").matcher(list);
			Matcher owner = Pattern.compile("\"UserId\"\\s*:\\s*\"?([0-9]+)").matcher(list);
			if (u == null && owner.find()) {
				u = store.userById(Store.toInt(owner.group(1)));
			}
			if (u == null) {
				return json(Json.obj("Status", "Failed"));
			}
			while (m.find()) {
				if (!Store.phone(m.group(1)).isEmpty()) {
					u.contacts.add(Store.phone(m.group(1)));
				}
			}
			return json(Json.obj("Status", "Success"));
		}
		if (u == null) {
			return json(Json.obj("Status", "Failed", "FriendList", Json.arr()));
		}
		if (r.body.fields.containsKey("Whos")) {
			u.contacts.clear();
			for (String t : Store.tokens(r.p("Whos"))) {
				if (!Store.phone(t).isEmpty()) {
					u.contacts.add(Store.phone(t));
				}
			}
		}
		List<Object> friends = new ArrayList<>();
		for (Store.User f : store.users.values()) {
			if (f.registered && f.id != u.id && u.contacts.contains(Store.phone(f.mobile))) {
				friends.add(Json.obj("UserId", String.valueOf(f.id), "UserName", Store.displayName(f), "Mobile", f.mobile));
			}
		}
		return json(Json.obj("Status", "Success", "FriendList", friends));
	}

	private Reply notifications(Req r) {
		List<Map<String, Object>> queue = store.queues.remove(Store.toInt(r.p("id")));
		return json(Json.obj("Status", "Success", "NotificationList", queue == null ? Json.arr() : queue));
	}

	// ------------------------------------------------------------------ master data, patches

	private static final Pattern INSERT = Pattern.compile(
			"(?is)insert\\s+(?:or\\s+replace\\s+)?into\\s+\"?(\\w+)\"?\\s*\\(([^)]*)\\)\\s*values\\s*\\((.*?)\\)\\s*;");
	private static final Pattern VALUE = Pattern.compile("\\s*('((?:[^']|'')*)'|[^,]+?)\\s*(,|$)");

	/** Master rows from master.sql in the state folder, or the expert groups alone. */
	private void loadMaster() throws IOException {
		File f = new File(dir, "master.sql");
		if (f.isFile()) {
			Matcher m = INSERT.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String[] cols = m.group(2).split(",");
				Map<String, Object> row = new LinkedHashMap<>();
				Matcher v = VALUE.matcher(m.group(3));
				for (int i = 0; i < cols.length && v.find(); i++) {
					row.put(cols[i].trim().replace("\"", ""), v.group(2) != null ? v.group(2).replace("''", "'") : v.group(1).trim());
				}
				if (m.group(1).equalsIgnoreCase("tblMasterVersionTrackingSystem")) {
					masterUpdatedOn.put(String.valueOf(row.get("TableName")), String.valueOf(row.get("UpdatedOn")));
				} else {
					master.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(row);
				}
			}
		}
		if (!master.containsKey("tblExpertGroups_ln")) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String[] group : Store.EXPERT_GROUPS) {
				rows.add(Json.obj("GroupId", group[0], "GroupName", group[1], "Lang_Id", "1"));
			}
			master.put("tblExpertGroups_ln", rows);
			masterUpdatedOn.putIfAbsent("tblExpertGroups_ln", "2017-01-01 00:00:00");
		}
	}

	private Reply groupTypes() {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> row : master.get("tblExpertGroups_ln")) {
			if ("1".equals(String.valueOf(row.get("Lang_Id")))) {
				out.add(Json.obj("GroupTypeID", Store.toInt(String.valueOf(row.get("GroupId"))), "GroupType1", row.get("GroupName")));
			}
		}
		return json(out);
	}

	private Reply userTypes() {
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> rows = master.get("tblUserTypes_ln");
		for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
			if ("1".equals(String.valueOf(row.get("Lang_Id")))) {
				out.add(Json.obj("UserTypeId", Store.toInt(String.valueOf(row.get("UserTypeId"))), "UserType", row.get("UserType")));
			}
		}
		return json(out);
	}

	/**
	 * The client lists its tables with their last update ({tbl[{tablename:"x",updatedon:"y",}...]},
	 * not JSON). Every master table changed since is sent whole, with its new tracking row. The
	 * reply starts with one filler character, which the app drops.
	 */
	private Reply masterSync(Req r) {
		Map<String, String> client = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Matcher m = Pattern.compile("(?i)tablename\\s*:?\\s*\"([^\"]*)\"\\s*,\\s*updatedon\\s*:?\\s*\"([^\"]*)\"")
				.matcher(r.p("TablesAndLastUpdatedDates"));
		while (m.find()) {
			client.put(m.group(1), m.group(2));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		List<Object> tracking = new ArrayList<>();
		for (Map.Entry<String, String> e : masterUpdatedOn.entrySet()) {
			String theirs = client.get(e.getKey());
			if (master.containsKey(e.getKey()) && (theirs == null || theirs.compareTo(e.getValue()) < 0)) {
				out.put(e.getKey(), master.get(e.getKey()));
				tracking.add(Json.obj("UpdatedOn", e.getValue(), "TableName", e.getKey()));
			}
		}
		if (!tracking.isEmpty()) {
			out.put("tblMasterVersionTrackingSystem", tracking);
		}
		return text(" " + Json.write(out));
	}

	/** Patches are patches/<id>.sql in the state folder; each user gets those not yet applied. */
	private Reply patches(Req r) throws IOException {
		Set<String> done = store.patchesDone.getOrDefault(Store.toInt(r.p("UserId")), Collections.<String>emptySet());
		List<Object> out = new ArrayList<>();
		File[] files = new File(dir, "patches").listFiles();
		if (files != null) {
			List<File> sorted = new ArrayList<>(java.util.Arrays.asList(files));
			sorted.sort((a, b) -> Integer.compare(Store.toInt(a.getName().replace(".sql", "")),
					Store.toInt(b.getName().replace(".sql", ""))));
			for (File f : sorted) {
				String id = f.getName().replace(".sql", "");
				if (f.getName().endsWith(".sql") && !done.contains(id)) {
					out.add(Json.obj("Query", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim(),
							"PatchId", id));
				}
			}
		}
		return json(out);
	}

	private Reply patchStatus(Req r) {
		int user = Store.toInt(r.p("UserID"));
		if (store.userById(user) == null) {
			return text("failed");
		}
		store.patchesDone.computeIfAbsent(user, k -> new LinkedHashSet<>()).addAll(Store.tokens(r.p("PatchID")));
		return text("success");
	}

	/** Newest files/app/<version>.apk above the client's VersionNo, or "same". */
	private Reply applicationPatch(Req r) {
		String best = null;
		File[] files = new File(dir, "files/app").listFiles();
		for (File f : files == null ? new File[0] : files) {
			String v = f.getName().replaceAll("\\.apk$", "");
			if (f.getName().endsWith(".apk") && compareVersions(v, r.p("VersionNo")) > 0
					&& (best == null || compareVersions(v, best) > 0)) {
				best = v;
			}
		}
		if (best == null) {
			return text("same");
		}
		return json(Json.arr(Json.obj("ApplicationPatchUrl", r.base + "files/app/" + best + ".apk")));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Store.toInt(x[i]) : 0, i < y.length ? Store.toInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ groups

	private Map<String, Object> groupJson(Store.Group g) {
		List<Object> members = new ArrayList<>();
		for (Map.Entry<Integer, Store.Member> e : g.members.entrySet()) {
			Store.User u = store.userById(e.getKey());
			members.add(Json.obj("UserId", e.getKey(), "IsGroupAdmin", e.getValue().admin, "GroupJoinedDate",
					e.getValue().joined, "GroupExitDate", "", "UserName", Store.displayName(u), "Mobile", u.mobile));
		}
		return Json.obj("GroupId", g.id, "GroupName", g.name, "GroupDescription", g.description, "GroupLogo", g.logo,
				"LogoThumb", g.logo, "GroupType", g.type, "GroupCreatedBy", String.valueOf(g.createdBy), "MemberList",
				members);
	}

	/** The fields of a group as create/edit replies and notifications 1, 2 and 9 carry them. */
	private Map<String, Object> groupSummary(Store.Group g, String descriptionKey) {
		List<String> ids = new ArrayList<>(), names = new ArrayList<>(), admins = new ArrayList<>(),
				mobiles = new ArrayList<>();
		for (Map.Entry<Integer, Store.Member> e : g.members.entrySet()) {
			Store.User u = store.userById(e.getKey());
			ids.add(String.valueOf(u.id));
			names.add(Store.displayName(u).replace(",", " "));
			admins.add(e.getValue().admin ? "1" : "0");
			mobiles.add(u.mobile);
		}
		return Json.obj("Status", "Success", "GroupId", String.valueOf(g.id), "LogoImage", g.logo, "LogoThumb", g.logo,
				"UserIds", String.join(",", ids), "UserNames", String.join(",", names), "AdminList",
				String.join(",", admins), "UserMobiles", String.join(",", mobiles), "GroupName", g.name,
				descriptionKey, g.description, "GroupType", g.type, "CreatedBy", String.valueOf(g.createdBy));
	}

	private static boolean isAdmin(Store.Group g, int userId) {
		Store.Member m = g.members.get(userId);
		return m != null && m.admin;
	}

	private Reply groupList(List<Store.Group> list) {
		List<Object> out = new ArrayList<>();
		for (Store.Group g : list) {
			out.add(groupJson(g));
		}
		return json(Json.obj("Status", "Success", "GroupDetailList", out));
	}

	private Reply userGroup(Req r) throws IOException {
		switch (r.method) {
		case "POST":
			return createGroup(r);
		case "PUT":
			// With the group's fields it is an edit (AddNewGroupActivity), without them a change of members (GroupAdminEdit).
			return r.body.fields.containsKey("GroupName") ? editGroup(r) : editMembers(r);
		case "DELETE":
			return deleteGroup(r);
		default:
			break;
		}
		List<Store.Group> list = new ArrayList<>();
		if (!r.segs.isEmpty()) {
			// api/UserGroup/<uid>: the user's groups.
			int uid = Store.toInt(r.segs.get(0));
			for (Store.Group g : store.groups.values()) {
				if (g.members.containsKey(uid)) {
					list.add(g);
				}
			}
		} else if (r.query.containsKey("q")) {
			// Search of public groups the user is not in: ?id=5&no=<page>&q=<text>&uid=<uid>, 10 a page.
			String q = r.p("q").toLowerCase(Locale.ROOT);
			int uid = Store.toInt(r.p("uid"));
			List<Store.Group> hits = new ArrayList<>();
			for (Store.Group g : store.groups.values()) {
				if (g.type.equals("1") && !g.members.containsKey(uid) && (g.name.toLowerCase(Locale.ROOT).contains(q)
						|| g.description.toLowerCase(Locale.ROOT).contains(q))) {
					hits.add(g);
				}
			}
			int from = Math.max(0, (Math.max(1, Store.toInt(r.p("no"))) - 1) * 10);
			list = hits.subList(Math.min(from, hits.size()), Math.min(from + 10, hits.size()));
		} else if (r.query.containsKey("id")) {
			// ?id=<uid>&no=<group ids the device has>: the user's other groups.
			int uid = Store.toInt(r.p("id"));
			List<String> known = Store.tokens(r.p("no"));
			for (Store.Group g : store.groups.values()) {
				if (g.members.containsKey(uid) && !known.contains(String.valueOf(g.id))) {
					list.add(g);
				}
			}
		} else {
			for (Store.Group g : store.groups.values()) {
				if (g.type.equals("1")) {
					list.add(g);
				}
			}
		}
		return groupList(list);
	}

	private Store.User caller(Req r) {
		Store.User u = store.userById(Store.toInt(r.p("UserId")));
		if (u == null) {
			u = store.userByMobile(r.p("Mobilenumber"));
		}
		if (u == null) {
			u = store.userById(Store.toInt(r.p("GroupCreatedBy")));
		}
		return u;
	}

	private Reply createGroup(Req r) throws IOException {
		Store.User creator = caller(r);
		if (creator == null || r.p("GroupName").isEmpty()) {
			return json(Json.obj("Status", "Failed"));
		}
		Store.Group g = new Store.Group();
		g.id = store.nextGroup++;
		g.created = Store.now();
		g.createdBy = creator.id;
		setGroupFields(r, g);
		addMember(g, creator.id, true);
		List<String> contacts = Store.tokens(r.p("Contacts"));
		List<String> adminFlags = Store.tokens(r.p("AdminContacts"));
		for (int i = 0; i < contacts.size(); i++) {
			Store.User u = store.userForToken(contacts.get(i));
			if (u != null && !g.members.containsKey(u.id)) {
				addMember(g, u.id, i < adminFlags.size() && adminFlags.get(i).equals("1"));
			}
		}
		store.groups.put(g.id, g);
		for (int id : g.members.keySet()) {
			if (id != creator.id) {
				store.notify(id, 1, groupSummary(g, "Description"));
			}
		}
		return json(groupSummary(g, "Description"));
	}

	private void setGroupFields(Req r, Store.Group g) throws IOException {
		if (!r.p("GroupName").isEmpty()) {
			g.name = r.p("GroupName");
		}
		if (r.body.fields.containsKey("GroupDescription")) {
			g.description = r.p("GroupDescription");
		}
		if (!r.p("GroupType").isEmpty()) {
			g.type = r.p("GroupType").equals("1") || r.p("GroupType").equalsIgnoreCase("true") ? "1" : "0";
		}
		Multipart.FilePart logo = r.body.files.get("image1");
		if (logo != null && logo.data.length > 0) {
			g.logo = saveFile(r, "groups/" + g.id, logo.fileName, logo.data);
		}
	}

	private static void addMember(Store.Group g, int userId, boolean admin) {
		Store.Member m = new Store.Member();
		m.admin = admin;
		m.joined = Store.now();
		g.members.put(userId, m);
	}

	/** PUT {GroupId, AdminId, GroupName, GroupDescription, GroupType[, image1]}: an admin edits the group. */
	private Reply editGroup(Req r) throws IOException {
		Store.Group g = store.groups.get(Store.toInt(r.p("GroupId")));
		Store.User u = store.userById(Store.toInt(r.p("AdminId")));
		if (g == null || u == null || !isAdmin(g, u.id)) {
			return json(Json.obj("Status", "Failed"));
		}
		setGroupFields(r, g);
		for (int id : g.members.keySet()) {
			if (id != u.id) {
				store.notify(id, 2, groupSummary(g, "Description"));
			}
		}
		return json(groupSummary(g, "Description"));
	}

	/** PUT {GroupId, AdminId, AddUserIds, RemoveUserIds}; the lists hold phone numbers or user ids. */
	private Reply editMembers(Req r) {
		Store.Group g = store.groups.get(Store.toInt(r.p("GroupId")));
		int admin = Store.toInt(r.p("AdminId"));
		if (g == null || !isAdmin(g, admin)) {
			return json(Json.obj("Status", "Failed"));
		}
		Map<String, Object> out = Json.obj("Status", "Success");
		List<String> ids = new ArrayList<>(), mobiles = new ArrayList<>(), names = new ArrayList<>(),
				dates = new ArrayList<>();
		for (String t : Store.tokens(r.p("AddUserIds"))) {
			Store.User u = store.userForToken(t);
			if (u != null && !g.members.containsKey(u.id)) {
				addMember(g, u.id, false);
				ids.add(String.valueOf(u.id));
				mobiles.add(u.mobile);
				names.add(Store.displayName(u).replace(",", " "));
				dates.add(g.members.get(u.id).joined);
			}
		}
		if (!Store.tokens(r.p("AddUserIds")).isEmpty()) {
			out.put("AddUserIds", String.join(",", ids));
			out.put("AddMobiles", String.join(",", mobiles));
			out.put("AddUserNames", String.join(",", names));
			if (!ids.isEmpty()) {
				for (int id : g.members.keySet()) {
					if (id != admin) {
						store.notify(id, 12, Json.obj("GroupId", g.id, "AddUserIds", String.join(",", ids), "AddMobiles",
								String.join(",", mobiles), "JoinDates", String.join(",", dates), "AddUserNames",
								String.join(",", names), "AdminId", String.valueOf(admin)));
					}
				}
			}
		}
		List<String> rIds = new ArrayList<>(), rMobiles = new ArrayList<>(), rNames = new ArrayList<>(),
				rDates = new ArrayList<>();
		for (String t : Store.tokens(r.p("RemoveUserIds"))) {
			String digits = t.replaceAll("[^0-9]", "");
			Store.User u = digits.length() >= 7 ? store.userByMobile(digits) : store.userById(Store.toInt(digits));
			if (u != null && u.id != admin && g.members.remove(u.id) != null) {
				rIds.add(String.valueOf(u.id));
				rMobiles.add(u.mobile);
				rNames.add(Store.displayName(u).replace(",", " "));
				rDates.add(Store.now());
			}
		}
		if (!Store.tokens(r.p("RemoveUserIds")).isEmpty()) {
			out.put("RemoveUserIds", String.join(",", rIds));
			if (!rIds.isEmpty()) {
				Set<Integer> told = new LinkedHashSet<>(g.members.keySet());
				for (String id : rIds) {
					told.add(Store.toInt(id));
				}
				for (int id : told) {
					if (id != admin) {
						store.notify(id, 13, Json.obj("GroupId", g.id, "RemoveUserIds", String.join(",", rIds),
								"RemoveMobiles", String.join(",", rMobiles), "RemoveDates", String.join(",", rDates),
								"RemoveUserNames", String.join(",", rNames)));
					}
				}
			}
		}
		return json(out);
	}

	/** DELETE ?id=<user>&no=<group>; only an admin may. */
	private Reply deleteGroup(Req r) {
		int uid = Store.toInt(r.query.containsKey("id") ? r.query.get("id") : r.p("UserId"));
		Store.Group g = store.groups.get(Store.toInt(r.query.containsKey("no") ? r.query.get("no") : r.p("GroupId")));
		if (g == null || !isAdmin(g, uid)) {
			return json(Json.obj("Status", "Failed"));
		}
		store.groups.remove(g.id);
		for (int id : g.members.keySet()) {
			if (id != uid) {
				store.notify(id, 3, Json.obj("GroupId", String.valueOf(g.id), "GroupName", g.name));
			}
		}
		return json(Json.obj("Status", "Success"));
	}

	/** GET ?id=<user>&no=<group>: joins a public group, or asks the admins of a private one. */
	private Reply joinGroup(Req r) {
		Store.User u = store.userById(Store.toInt(r.p("id")));
		Store.Group g = store.groups.get(Store.toInt(r.p("no")));
		if (u == null || g == null) {
			return json(Json.obj("Status", "Failed"));
		}
		if (g.members.containsKey(u.id)) {
			return json(Json.obj("Status", "Success"));
		}
		if (!g.type.equals("1")) {
			for (Map.Entry<Integer, Store.Member> e : g.members.entrySet()) {
				if (e.getValue().admin) {
					store.notify(e.getKey(), 6, Json.obj("GroupId", g.id, "UserId", u.id, "UserMobile", u.mobile,
							"UserName", Store.displayName(u), "Reason", "", "Profesion", u.userType));
				}
			}
			return json(Json.obj("Status", "Requested"));
		}
		for (int id : g.members.keySet()) {
			store.notify(id, 5, Json.obj("GroupId", g.id, "UserId", u.id, "Mobile", u.mobile, "JoinDate", Store.now(),
					"UserName", Store.displayName(u)));
		}
		addMember(g, u.id, false);
		store.notify(u.id, 9, groupSummary(g, "GroupDescription"));
		return json(Json.obj("Status", "Success"));
	}

	/**
	 * PUT {GroupId, UserId (who asked), AdminId, Status ("Approved" or "Denied"), Reason}: an admin's
	 * answer to a join request (key 6). Approved: the members hear of the new member (key 7) and the
	 * asker gets the group (key 9); denied: the asker is told (key 8). No screen of this app sends it.
	 */
	private Reply answerJoin(Req r) {
		Store.Group g = store.groups.get(Store.toInt(r.p("GroupId")));
		Store.User u = store.userById(Store.toInt(r.p("UserId")));
		Store.User admin = store.userById(Store.toInt(r.p("AdminId")));
		if (g == null || u == null || admin == null || !isAdmin(g, admin.id)) {
			return json(Json.obj("Status", "Failed"));
		}
		if (!r.p("Status").equalsIgnoreCase("Approved")) {
			store.notify(u.id, 8, Json.obj("GroupName", g.name, "Reason", r.p("Reason"), "AdminName",
					Store.displayName(admin)));
			return json(Json.obj("Status", "Success"));
		}
		if (!g.members.containsKey(u.id)) {
			addMember(g, u.id, false);
			for (int id : g.members.keySet()) {
				if (id != u.id) {
					store.notify(id, 7, Json.obj("GroupId", g.id, "UserId", u.id, "Mobile", u.mobile, "JoinDate",
							g.members.get(u.id).joined, "UserName", Store.displayName(u)));
				}
			}
			store.notify(u.id, 9, groupSummary(g, "GroupDescription"));
		}
		return json(Json.obj("Status", "Success"));
	}

	/** POST {UserId, GroupId, Whos}: leaves a group; Whos may name the member who becomes admin. */
	private Reply exitGroup(Req r) {
		int uid = Store.toInt(r.p("UserId"));
		Store.Group g = store.groups.get(Store.toInt(r.p("GroupId")));
		if (g == null || !g.members.containsKey(uid)) {
			return json(Json.obj("Status", "Failed"));
		}
		Store.Member left = g.members.remove(uid);
		int newAdmin = 0;
		if (g.members.isEmpty()) {
			store.groups.remove(g.id);
			return json(Json.obj("Status", "Success"));
		}
		boolean anyAdmin = false;
		for (Store.Member m : g.members.values()) {
			anyAdmin |= m.admin;
		}
		if (left.admin && !anyAdmin) {
			newAdmin = g.members.containsKey(Store.toInt(r.p("Whos"))) ? Store.toInt(r.p("Whos"))
					: g.members.keySet().iterator().next();
			g.members.get(newAdmin).admin = true;
		}
		for (int id : g.members.keySet()) {
			store.notify(id, 4, Json.obj("GroupId", String.valueOf(g.id), "UserId", String.valueOf(uid), "AdminId",
					String.valueOf(newAdmin)));
		}
		return json(Json.obj("Status", "Success"));
	}

	// ------------------------------------------------------------------ lenses

	private static String jsonText(List<String> urls) {
		return Json.write(urls);
	}

	private Map<String, Object> lensJson(Store.Report rep, int viewer) {
		Store.User author = store.userById(rep.userId);
		String[] assigned = Store.assigned(rep);
		boolean read = rep.userId == viewer || rep.readBy.contains(viewer);
		return Json.obj("ReportId", rep.id, "UserName", Store.displayName(author), "UserId", String.valueOf(rep.userId),
				"Audio", rep.audio, "ReportDesc", rep.description, "CreatedDate", rep.created, "ThumbPath",
				rep.images.isEmpty() ? "" : rep.images.get(0), "ReportStatus", read ? "True" : "False", "Crop", rep.crop,
				"Soil", rep.soil, "Season", rep.season, "Severity", rep.severity, "Priority", rep.priority, "Irrigation",
				rep.irrigation, "Images", jsonText(rep.images),
				"Image1", jsonText(rep.images), "AssignedIds", assigned[0], "SharedByIds", assigned[1]);
	}

	/** Lenses the user may see, newest first. */
	private List<Store.Report> visible(int uid) {
		List<Store.Report> out = new ArrayList<>();
		for (Store.Report rep : store.reports.values()) {
			if (store.canSee(rep, uid)) {
				out.add(rep);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/**
	 * GET ?id=<uid>&no=<report id>&q=<1 newer|2 older>&uid=<share type>&res=<shared-with id>. Newer:
	 * everything above no (the newest 20 when no is 0); older: the 20 below no. uid and res, when
	 * both given, keep only lenses shared that way (3 and 1: the public list).
	 */
	private Reply lenses(Req r) {
		int uid = Store.toInt(r.p("id"));
		int no = Store.toInt(r.p("no"));
		boolean older = r.p("q").equals("2");
		int type = Store.toInt(r.p("uid"));
		int with = Store.toInt(r.p("res"));
		List<Object> out = new ArrayList<>();
		for (Store.Report rep : visible(uid)) {
			if (type > 0 && with > 0 && !store.hasShare(rep, type, with)) {
				continue;
			}
			boolean inRange = older ? rep.id < no : rep.id > no;
			int limit = older || no == 0 ? 20 : 100;
			if (inRange && out.size() < limit) {
				out.add(lensJson(rep, uid));
			}
		}
		return json(out);
	}

	/** POST {Whos Mine|Others, UserId, Offset, PageCount, LenseFlag GetLatest|LoadMore}. */
	private Reply lensPage(Req r) {
		int uid = Store.toInt(r.p("UserId"));
		boolean mine = r.p("Whos").equalsIgnoreCase("Mine");
		int offset = Store.toInt(r.p("Offset"));
		int count = Store.toInt(r.p("PageCount"));
		String flag = r.p("LenseFlag");
		List<Object> out = new ArrayList<>();
		for (Store.Report rep : visible(uid)) {
			if (mine != (rep.userId == uid)) {
				continue;
			}
			boolean inRange = flag.equalsIgnoreCase("LoadMore") ? rep.id < offset
					: !flag.equalsIgnoreCase("GetLatest") || offset == 0 || rep.id > offset;
			if (inRange && (count <= 0 || out.size() < count)) {
				out.add(lensJson(rep, uid));
			}
		}
		return json(out);
	}

	/** PUT {ReportIds}: the share rows of each report. */
	private Reply assignedDetails(Req r) {
		List<Object> out = new ArrayList<>();
		for (String t : Store.tokens(r.p("ReportIds"))) {
			Store.Report rep = store.reports.get(Store.toInt(t));
			if (rep != null) {
				List<String> types = new ArrayList<>(), ids = new ArrayList<>();
				for (Store.Share s : rep.shares) {
					types.add(String.valueOf(s.type));
					ids.add(String.valueOf(s.withId));
				}
				out.add(Json.obj("ReportId", rep.id, "ShareTypeId", String.join(",", types), "ShareWithIds",
						String.join(",", ids)));
			}
		}
		return json(Json.obj("Status", "Success", "AssignedDetails", out));
	}

	/** Shares from an ExpertGroup list (group ids, expert group ids, phone numbers) and a Contact list. */
	private List<Store.Share> sharesFrom(String groups, String contacts, int by) {
		List<Store.Share> out = new ArrayList<>();
		for (String t : Store.tokens(groups)) {
			String digits = t.replaceAll("[^0-9]", "");
			int id = Store.toInt(digits);
			if (digits.length() >= 7) {
				out.add(share(2, store.userForMobile(digits).id, by));
			} else if (id >= Store.FIRST_GROUP_ID && store.groups.containsKey(id)) {
				out.add(share(1, id, by));
			} else if (id > 0 && id < Store.FIRST_GROUP_ID) {
				out.add(share(3, id, by));
			}
		}
		for (String t : Store.tokens(contacts)) {
			Store.User u = store.userForToken(t);
			if (u != null) {
				out.add(share(2, u.id, by));
			}
		}
		return out;
	}

	/**
	 * Shares of a new lens (api/Lense POST, also a pending report resent): ExpertGroup's slots are
	 * group ids (groups or expert groups, told apart by their id), contact numbers and the share
	 * type 3 ids (1 = public); Contact repeats the numbers. Any other shape is read as a plain list.
	 */
	private List<Store.Share> lensShares(String slots, String contacts, int by) {
		String[] slot = slots.split(",", -1);
		if (slot.length != 3) {
			return sharesFrom(slots, contacts, by);
		}
		List<Store.Share> out = sharesFrom(slot[0], "", by);
		for (String t : Store.tokens(slot[1] + "," + contacts)) {
			Store.User u = t.equals("0") ? null : store.userForMobile(t);
			if (u != null) {
				out.add(share(2, u.id, by));
			}
		}
		for (String t : Store.tokens(slot[2])) {
			if (Store.toInt(t) > 0) {
				out.add(share(3, Store.toInt(t), by));
			}
		}
		return out;
	}

	private static Store.Share share(int type, int withId, int by) {
		Store.Share s = new Store.Share();
		s.type = type;
		s.withId = withId;
		s.byUser = by;
		return s;
	}

	/** Adds the shares not there yet; returns the users who can see the lens only now. */
	private Set<Integer> addShares(Store.Report rep, List<Store.Share> shares) {
		Set<Integer> before = new LinkedHashSet<>();
		for (Store.User u : store.users.values()) {
			if (store.canSee(rep, u.id)) {
				before.add(u.id);
			}
		}
		for (Store.Share s : shares) {
			if (!store.hasShare(rep, s.type, s.withId)) {
				rep.shares.add(s);
			}
		}
		Set<Integer> reached = new LinkedHashSet<>();
		for (Store.Share s : rep.shares) {
			reached.addAll(store.audience(s));
		}
		reached.removeAll(before);
		reached.remove(rep.userId);
		return reached;
	}

	/** POST a new lens: image1 is a zip of the photos and the voice note. */
	private Reply postLens(Req r) throws IOException {
		Store.User author = store.userById(Store.toInt(r.p("UserId")));
		if (author == null) {
			return new Reply(400, "text/plain", "Unknown UserId".getBytes(StandardCharsets.UTF_8));
		}
		Store.Report rep = new Store.Report();
		rep.id = store.nextReport++;
		rep.userId = author.id;
		rep.created = Store.now();
		rep.description = r.p("Description");
		rep.crop = r.p("Crop");
		rep.soil = r.p("SoilType");
		rep.irrigation = r.p("Irrigation");
		rep.severity = r.p("Severity");
		rep.season = r.p("Season");
		rep.priority = r.p("Priority");
		rep.latitude = r.p("Latitude");
		rep.longitude = r.p("Longitude");
		for (Map.Entry<String, byte[]> e : uploaded(r.body.files.get("image1")).entrySet()) {
			String url = saveFile(r, "reports/" + rep.id, e.getKey(), e.getValue());
			if (isAudio(e.getKey())) {
				rep.audio = url;
			} else {
				rep.images.add(url);
			}
		}
		List<Store.Share> shares = lensShares(r.p("ExpertGroup"), r.p("Contact"), author.id);
		if (shares.isEmpty() && r.p("ExpertGroup").isEmpty() && r.p("Contact").isEmpty()) {
			shares.add(share(3, 1, author.id));
		}
		store.reports.put(rep.id, rep);
		Set<Integer> reached = addShares(rep, shares);
		List<String> groupIds = new ArrayList<>(), mobiles = new ArrayList<>();
		for (Store.Share s : rep.shares) {
			if (s.type == 1) {
				groupIds.add(String.valueOf(s.withId));
			} else if (s.type == 2) {
				mobiles.add(store.userById(s.withId).mobile);
			}
		}
		String sharedIds = (groupIds.isEmpty() ? "0" : String.join(":", groupIds)) + ","
				+ (mobiles.isEmpty() ? "0" : String.join(":", mobiles));
		for (int id : reached) {
			// Polling gets the shape MyNotificationsTask reads, XMPP the lens NotificationReceiver stores.
			store.notify(id, 10, Json.obj("Title", "New Lense", "Mesage",
					Store.displayName(author) + " has shared a new lense", "ReportId", String.valueOf(rep.id),
					"SharedIds", sharedIds), lensPacket(rep, author.id));
		}
		return json(Json.arr(lensJson(rep, author.id)));
	}

	private void notifyShared(Store.Report rep, Set<Integer> reached, int by) {
		for (int id : reached) {
			store.notify(id, 14, lensPacket(rep, by));
		}
	}

	/** A lens with its shares, as a notification's Data (key 14, and key 10 over XMPP); UserId is the sharer. */
	private Map<String, Object> lensPacket(Store.Report rep, int by) {
		Store.User author = store.userById(rep.userId);
		return Json.obj("ReportId", rep.id, "UserId", String.valueOf(by), "AssignedIds", Store.assigned(rep)[0],
				"UserName", Store.displayName(author), "Audio", rep.audio, "ReportDesc", rep.description,
				"CreatedDate", rep.created, "ThumbPath", rep.images.isEmpty() ? "" : rep.images.get(0), "Crop",
				rep.crop, "Soil", rep.soil, "Season", rep.season, "Severity", rep.severity, "Priority",
				rep.priority, "Irrigation", rep.irrigation, "Images", String.join(",", rep.images));
	}

	/** POST {ReportId, Contact, ExpertGroup}: shares an existing lens further. */
	private Reply share(Req r) {
		Store.Report rep = store.reports.get(Store.toInt(r.p("ReportId")));
		if (rep == null) {
			return json(Json.obj("Status", "error", "Message", "no such report"));
		}
		Store.User by = store.userById(Store.toInt(r.p("UserId")));
		int byId = by == null ? rep.userId : by.id;
		notifyShared(rep, addShares(rep, sharesFrom(r.p("ExpertGroup"), r.p("Contact"), byId)), byId);
		return json(Json.obj("Status", "Success"));
	}

	/** PUT {UserId, Whos (ids), PostId (report), ShareType}. */
	private Reply shareByPut(Req r) {
		Store.Report rep = store.reports.get(Store.toInt(r.p("PostId")));
		int type = Store.toInt(r.p("ShareType"));
		int by = Store.toInt(r.p("UserId"));
		if (rep == null || type < 1 || type > 3) {
			return json(Json.obj("Status", "Failed"));
		}
		List<Store.Share> shares = new ArrayList<>();
		for (String t : Store.tokens(r.p("Whos"))) {
			int id = type == 2 && store.userForToken(t) != null ? store.userForToken(t).id : Store.toInt(t);
			if (id > 0) {
				shares.add(share(type, id, by));
			}
		}
		notifyShared(rep, addShares(rep, shares), by);
		return json(Json.obj("Status", "Success"));
	}

	private Reply lensRead(Req r) {
		Store.Report rep = reportOf(r);
		if (rep == null) {
			return json(Json.obj("Status", "Failed"));
		}
		rep.readBy.add(Store.toInt(r.p("UserId")));
		return json(Json.obj("Status", "Success"));
	}

	private Store.Report reportOf(Req r) {
		String id = r.p("ReportID").isEmpty() ? r.p("ReportId") : r.p("ReportID");
		return store.reports.get(Store.toInt(id));
	}

	// ------------------------------------------------------------------ solutions

	private Map<String, Object> solutionJson(Store.Solution s) {
		return Json.obj("SolutionId", s.id, "ReportId", s.reportId, "UserName",
				Store.displayName(store.userById(s.userId)), "Solution", s.text, "SolutionPostedDate", s.posted,
				"SolutionAudioPath", s.audio, "SolutionVideoPath", "", "SolutionStatus",
				s.seenBy.isEmpty() ? "Unseen" : "Seen", "UserId", String.valueOf(s.userId));
	}

	private List<Object> solutionList(Store.Report rep) {
		List<Object> out = new ArrayList<>();
		for (Store.Solution s : store.solutions.values()) {
			if (rep != null && s.reportId == rep.id) {
				out.add(solutionJson(s));
			}
		}
		return out;
	}

	/** POST {ReportID, UserId, SolutionDesc, image1 = zip holding the voice note}. */
	private Reply postSolution(Req r) throws IOException {
		Store.Report rep = reportOf(r);
		Store.User u = store.userById(Store.toInt(r.p("UserId")));
		if (rep == null || u == null) {
			return new Reply(400, "text/plain", "Unknown report or user".getBytes(StandardCharsets.UTF_8));
		}
		Store.Solution s = new Store.Solution();
		s.id = store.nextSolution++;
		s.reportId = rep.id;
		s.userId = u.id;
		s.text = r.p("SolutionDesc");
		s.posted = Store.now();
		for (Map.Entry<String, byte[]> e : uploaded(r.body.files.get("image1")).entrySet()) {
			s.audio = saveFile(r, "solutions/" + s.id, e.getKey(), e.getValue());
		}
		Set<Integer> told = new LinkedHashSet<>();
		told.add(rep.userId);
		for (Store.Solution other : store.solutions.values()) {
			if (other.reportId == rep.id) {
				told.add(other.userId);
			}
		}
		store.solutions.put(s.id, s);
		told.remove(u.id);
		for (int id : told) {
			store.notify(id, 11, solutionJson(s));
		}
		return json(solutionList(rep));
	}

	/** POST {ReportID, UserId}: the user has seen the others' solutions of the report. */
	private Reply solutionSeen(Req r) {
		Store.Report rep = reportOf(r);
		int uid = Store.toInt(r.p("UserId"));
		if (rep == null) {
			return json(Json.obj("Status", "Failed"));
		}
		for (Store.Solution s : store.solutions.values()) {
			if (s.reportId == rep.id && s.userId != uid) {
				s.seenBy.add(uid);
			}
		}
		return json(Json.obj("Status", "Success"));
	}

	/** POST {SolutionIDs csv}: [{SolutionID, SolutionStatus}]. */
	private Reply solutionStates(Req r) {
		List<Object> out = new ArrayList<>();
		for (String t : Store.tokens(r.p("SolutionIDs"))) {
			Store.Solution s = store.solutions.get(Store.toInt(t));
			if (s != null) {
				out.add(Json.obj("SolutionID", s.id, "SolutionStatus", s.seenBy.isEmpty() ? "Unseen" : "Seen"));
			}
		}
		return json(out);
	}

	// ------------------------------------------------------------------ statistics

	/**
	 * GET ?id=<uid>&no=<yyyy-MM-dd>&q=<0 days after no up to today | 1 the 30 days before no>.
	 * For each group the user administers and each member: lenses the member shared with the group,
	 * counted per day ("~" between days). Status 0 when there is nothing to count.
	 */
	private Reply statistics(Req r) throws ParseException {
		int uid = Store.toInt(r.p("id"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date base = day.parse(r.p("no").isEmpty() ? day.format(new Date()) : r.p("no"));
		boolean top = !r.p("q").equals("1");
		List<String> days = new ArrayList<>();
		Calendar c = Calendar.getInstance();
		c.setTime(base);
		String today = day.format(new Date());
		for (int i = 0; i < 30; i++) {
			c.add(Calendar.DAY_OF_MONTH, top ? 1 : -1);
			String d = day.format(c.getTime());
			if (top && d.compareTo(today) > 0) {
				break;
			}
			days.add(d);
		}
		List<Store.Group> mine = new ArrayList<>();
		for (Store.Group g : store.groups.values()) {
			if (isAdmin(g, uid)) {
				mine.add(g);
			}
		}
		if (days.isEmpty() || mine.isEmpty()) {
			return json(Json.obj("Status", 0, "Value", "", "GIds", "", "GNs", ""));
		}
		Map<Integer, List<Store.Group>> byMember = new LinkedHashMap<>();
		for (Store.Group g : mine) {
			for (int m : g.members.keySet()) {
				byMember.computeIfAbsent(m, k -> new ArrayList<>()).add(g);
			}
		}
		List<String> pieces = new ArrayList<>();
		for (Map.Entry<Integer, List<Store.Group>> e : byMember.entrySet()) {
			Store.User u = store.userById(e.getKey());
			List<String> gids = new ArrayList<>(), counts = new ArrayList<>();
			for (Store.Group g : e.getValue()) {
				List<String> perDay = new ArrayList<>();
				for (String d : days) {
					int n = 0;
					for (Store.Report rep : store.reports.values()) {
						if (rep.userId == u.id && rep.created.startsWith(d) && store.hasShare(rep, 1, g.id)) {
							n++;
						}
					}
					perDay.add(String.valueOf(n));
				}
				gids.add(String.valueOf(g.id));
				counts.add(String.join("~", perDay));
			}
			pieces.add(Json.write(Json.obj("GID", String.join(",", gids), "GLC", String.join(",", counts), "UserId",
					String.valueOf(u.id), "UserName", Store.displayName(u), "Mobile", u.mobile, "MId",
					u.id == uid ? "0" : String.valueOf(uid))));
		}
		List<String> ids = new ArrayList<>(), names = new ArrayList<>();
		for (Store.Group g : mine) {
			ids.add(String.valueOf(g.id));
			names.add(g.name.replace(",", " "));
		}
		return json(Json.obj("Status", 1, "Value", String.join("~~", pieces), "GIds", String.join(",", ids), "GNs",
				String.join(",", names)));
	}
}
