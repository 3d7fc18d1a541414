/*
 * Reads every row of the telephony apgroups table once, at construction, ordered by _id, into two
 * parallel arrays of names and types that the getters serve by index. If the query returns no
 * cursor, both arrays stay null, the size is 0 and each indexed getter returns null.
 */
package mf.tools.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provides Accesses to the APN Group table.
 */
public class APNGroup {
    protected Context mContext = null;
    protected String[] mGroupTitle = null;
    protected String[] mGroupType = null;

    public APNGroup(Context ctx) {
        mContext = ctx;
        loadApGroupInfo();
    }
    
    public int getApGroupSize() {
        return (mGroupTitle == null) ? 0 : mGroupTitle.length;
    } 
    
    public String getApGroupTitle(int index) {
        // With three rows, index 2 gives the third name, and index 3 or above returns null instead
        // of throwing.
        return (mGroupTitle == null || index >= mGroupTitle.length) ? null : mGroupTitle[index];
    } 
    
    /**
     * Returns the internal array itself, so a caller's changes show in this object; null when
     * loading got no cursor.
     */
    public String[] getApGroupTitle() {
        return mGroupTitle;
    }
    
    public String getApGroupType(int index) {
        return (mGroupType == null || index >= mGroupType.length) ? null : mGroupType[index];
    } 
    
    public String[] getApGroupType() {
        return mGroupType;
    }

    /**
     * Both arrays are sized from getCount before iterating, so row i fills slot i in each. The
     * cursor is closed even if reading a column throws.
     */
    protected void loadApGroupInfo() {
        Cursor c = mContext.getContentResolver().query(
                ApGroups.CONTENT_URI, 
                new String[] {
                    ApGroups.NAME,
                    ApGroups.TYPE
                }, null, null, ApGroups.DEFAULT_SORT_ORDER);
        if (c == null) return;
        int count = c.getCount();
        mGroupTitle = new String[count];
        mGroupType = new String[count];
        int i = 0;
        try {
            while(c.moveToNext()) {
                mGroupTitle[i] = c.getString(0);
                mGroupType[i] = c.getString(1);
                i++;
            }
        }
        finally {
            if (c != null) {
               c.close();
            }
        }
    }

    protected static final class ApGroups {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://telephony/apgroups");
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        
        /**
         * The visible attribute
         * <P>Type: INTEGER</P>
         */
        public static final String VISIBLE = "visible";
        
        /**
         * The name attribute
         * <P>Type: TEXT</P>
         */
        public static final String NAME = "name";
        
        /**
         * The type attribute
         * <P>Type: TEXT</P>
         */
        public static final String TYPE = "type";
    }
}
