package com.renrinex.croplense;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.CropLensStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests against the stand-in server share; a test class extends it (or a harness that
 * does): the stand-in in-process on the port of croplens.base_url, started before the class's
 * tests and stopped after them, other users registered there as their apps do it, the
 * providers a test device lacks, and reading lists.
 */
public abstract class TestSupport {

	public static CropLensStubServer server;
	public static File state;

	@BeforeClass
	public static void startServer() throws Exception {
		startServer("");
	}

	/** Starts the stand-in with these master table rows (master.sql in its state folder), if any. */
	public static void startServer(String masterSql) throws Exception {
		// The setting must be in place before Util initialises its URLs.
		String base = System.getProperty("croplens.base_url");
		if (base == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				base = "http://127.0.0.1:" + s.getLocalPort() + "/";
			}
			System.setProperty("croplens.base_url", base);
		}
		state = Files.createTempDirectory("stub-state").toFile();
		if (!masterSql.isEmpty())
			Files.write(new File(state, "master.sql").toPath(), masterSql.getBytes("UTF-8"));
		server = CropLensStubServer.start(URI.create(base).getPort(), state);
	}

	/**
	 * Each test is a new process of the app: the one static connection, which the app keeps open,
	 * still points at the previous test's database file.
	 */
	@Before
	public void newProcessDatabase() throws Exception {
		closeAppDatabase();
	}

	public static void closeAppDatabase() throws Exception {
		Field shared = DataBaseHandler.class.getDeclaredField("db");
		shared.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) shared.get(null);
		if (db != null)
			db.close();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Registers a number and names the user, as NewHomeActivity and Registration do; the UserID. */
	public static String register(String mobile, String name) throws Exception {
		return register(mobile, name, "358240051111110");
	}

	public static String register(String mobile, String name, String imei) throws Exception {
		String id = new JSONObject(post(Util.URL_USER_CREATION, "Mobilenumber", mobile, "IMEI", imei))
				.getString("UserID");
		post(Util.URL_POST_UPDATE_USER_REGISTRATION, "UserId", id, "Name", name, "Email", "", "UserTypeID", "2",
				"ExpertGroup", "");
		return id;
	}

	/** A multipart POST of name/value pairs; the reply body. */
	public static String post(String url, String... nameValues) throws Exception {
		return WebService.getInstance().sendRequest(entity(nameValues), url);
	}

	public static MultipartEntity entity(String... nameValues) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		for (int i = 0; i < nameValues.length; i += 2)
			entity.addPart(nameValues[i], new StringBody(nameValues[i + 1]));
		return entity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a list's rows in the TextView textViewId, as its adapter binds them. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<String> rowTexts(RecyclerView list, int textViewId) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
		}
		return out;
	}

	/** A provider a test device lacks: what a subclass doesn't answer stays empty. */
	public abstract static class FakeProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's address book (ContactsContract): names and numbers set by the test. */
	public static class PhoneBook extends FakeProvider {

		static final List<String[]> ENTRIES = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (projection == null)
				projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER };
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = uri.getPath();
			for (int i = 0; i < ENTRIES.size(); i++) {
				String id = String.valueOf(i + 1);
				if (path.startsWith("/data/emails") || (path.startsWith("/data/phones") && args != null
						&& args.length > 0 && !id.equals(args[0])))
					continue;
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals(ContactsContract.Contacts._ID) ? id
							: projection[c].equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? "1"
									: projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)
											? ENTRIES.get(i)[1] : ENTRIES.get(i)[0];
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	public static void setPhoneBook(String... nameNumberPairs) {
		PhoneBook.ENTRIES.clear();
		for (int i = 0; i < nameNumberPairs.length; i += 2)
			PhoneBook.ENTRIES.add(new String[] { nameNumberPairs[i], nameNumberPairs[i + 1] });
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}
}
