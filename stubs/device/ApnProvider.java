package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Host-only stand-in for the phone's telephony carriers provider (authority "telephony"), which
 * Robolectric does not have. It serves content://telephony/carriers (columns _id, name, apn, type,
 * proxy, port, current) from an in-memory table with one "cmnet" and one "cmwap" entry, and
 * content://telephony/carriers/preferapn: query gives the preferred row (none at first), update
 * with apn_id sets it. Nothing else is supported.
 */
public class ApnProvider extends ContentProvider {

	private SQLiteDatabase db;
	private long preferredId = -1;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers(_id INTEGER PRIMARY KEY, name TEXT, apn TEXT, type TEXT,"
				+ " proxy TEXT, port TEXT, current INTEGER)");
		db.execSQL("INSERT INTO carriers VALUES(1, 'cmnet', 'cmnet', 'default,supl', NULL, NULL, 1)");
		db.execSQL("INSERT INTO carriers VALUES(2, 'cmwap', 'cmwap', 'default,supl', NULL, NULL, 1)");
		return true;
	}

	private static boolean isPreferApn(Uri uri) {
		return "preferapn".equals(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (isPreferApn(uri)) {
			return db.query("carriers", projection, "_id=?", new String[] { String.valueOf(preferredId) },
					null, null, null);
		}
		return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isPreferApn(uri) && values.containsKey("apn_id")) {
			preferredId = values.getAsLong("apn_id");
			return 1;
		}
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert only returns null here, whereas the platform's carriers provider adds the row and
		// returns its URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
