/*
 * Queries the telephony carriers provider once, in the constructor, for the rows marked current.
 * It copies id, name, apn, type and proxy into five parallel arrays sorted by _id, so index i in
 * every array describes the same access point. The static proxy fields are process-wide and are
 * not written by this class.
 */
package mf.tools.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The access points of the current operator, read once at construction; the arrays are parallel
 * by index. Also holds the proxy found by APNEngine.checkNet.
 */
public class APNInfo {
	/**
	 * Proxy of the current network; null and -1 when there is none (Wi-Fi or no proxy).
	 */
	public static String PROXY_HOST = null;
	public static int PROXY_PORT = -1;

	protected Context mContext = null;
	protected String[] mApTitle = null;
	protected String[] mApType = null;
	protected String[] mApValue = null;
	protected String[] mApProxy = null;
	protected int[] mApId = null;

	/**
	 * Every level reads the telephony carriers table: the files name no other access point list
	 * for level 1 (its current choice is kept in PREFERAPN_OMS10_URI, see APNEngine).
	 */
	public APNInfo(Context ctx, int sdkVersion) {
		mContext = ctx;
		loadApInfo();
	}

	public int getApSize() {
		// mApTitle stands for the size of all five arrays because they are allocated together.
		return (mApTitle == null) ? 0 : mApTitle.length;
	}

	public String[] getApTitle() {
		return mApTitle;
	}

	public String[] getApType() {
		return mApType;
	}

	public String[] getApValue() {
		return mApValue;
	}

	public int[] getApId() {
		return mApId;
	}

	public int getApId(int index) {
		// There is no range check: index must be below getApSize, and when nothing was loaded the
		// array is null.
		return mApId[index];
	}

	public String getApProxy(int index) {
		return mApProxy[index];
	}

	protected void loadApInfo() {
		Cursor c = mContext.getContentResolver().query(
				Carriers.CONTENT_URI,
				new String[] {
					Carriers._ID,
					Carriers.NAME,
					Carriers.APN,
					Carriers.TYPE,
					Carriers.PROXY
				}, Carriers.CURRENT + "=?", new String[] { "1" }, Carriers.DEFAULT_SORT_ORDER);
		// A null cursor leaves the arrays null, which getApSize reports as 0.
		if (c == null) return;
		// The arrays are sized from getCount before the loop, so rows and slots line up; for
		// example, three current APNs give length-3 arrays filled at 0, 1 and 2.
		int count = c.getCount();
		mApId = new int[count];
		mApTitle = new String[count];
		mApValue = new String[count];
		mApType = new String[count];
		mApProxy = new String[count];
		int i = 0;
		try {
			while (c.moveToNext()) {
				// Column indexes follow the projection order: 0 is _id, 1 name, 2 apn, 3 type and
				// 4 proxy.
				mApId[i] = c.getInt(0);
				mApTitle[i] = c.getString(1);
				mApValue[i] = c.getString(2);
				mApType[i] = c.getString(3);
				mApProxy[i] = c.getString(4);
				i++;
			}
		}
		finally {
			// The cursor is closed even when reading a row throws.
			c.close();
		}
	}

	public static final class Carriers {
		/**
		 * The access point table (telephony provider)
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");

		/**
		 * The preferred access point: query gives its _id, update with apn_id sets it
		 */
		public static final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");

		/**
		 * Level 1 (OMS 1.0) data connection settings: name/value rows such as
		 * "current_dataconnection". The files do not give this address; it is assumed.
		 */
		public static final Uri PREFERAPN_OMS10_URI = Uri.parse("content://settings/data_connection");

		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String APN = "apn";
		public static final String TYPE = "type";
		public static final String PROXY = "proxy";
		/**
		 * 1 for the access points of the current SIM operator
		 */
		public static final String CURRENT = "current";
	}
}
