/*
 * Shows the access points reported by APNEngine as a preference list, marks the stored default,
 * and saves a new default when the user changes one. onCreate sets up an empty screen with a
 * background chosen from the saved theme. onResume rebuilds the rows through fillList each time
 * the activity comes to the front, so the list follows the engine's current data. Rows for MMS
 * access points are placed after all other rows and cannot be selected, and a change on a row goes
 * through onPreferenceChange to APNEngine.setDefaultApn.
 */
package mf.services;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.util.ArrayList;

import mf.K;
import mf.tools.apn.APNEngine;
import mf.tools.apn.APNInfo;

public class ApnSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    static final String TAG = "ApnSettings";
    PreferenceScreen root;           
    static String PROPERTY_ICC_OPERATOR_NUMERIC = "gsm.sim.operator.numeric";  
    private int mAPID;
    APNEngine mApEngine;    
 
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Resolved through getResIdentifier, so an app resource of this name wins and a platform
        // resource of the same name is the fallback; the result is 0 if neither exists.
        int xml_setting = getResIdentifier("apn_settings","xml");
        int bgDrawable = 0;
        
        SharedPreferences settings = getSharedPreferences("mf_system_data", 0);
        String themeStyle = settings.getString("themeStyle", "");	
        
        // An empty or "theme1" value picks the first background. A value other than those and
        // "theme2" leaves bgDrawable at 0 and K.themeStyle unchanged, and setBackgroundResource(0)
        // then sets no background.
        if("".equalsIgnoreCase(themeStyle)||themeStyle.equalsIgnoreCase("theme1")) {
        	K.themeStyle = "theme1";
        	bgDrawable = getResIdentifier("king_bg", "drawable");
        } else if(themeStyle.equalsIgnoreCase("theme2")) {
        	K.themeStyle = "theme2";
        	bgDrawable = getResIdentifier("king_bg1", "drawable");
        }
       
        root = getPreferenceManager().createPreferenceScreen(this);
        root.setLayoutResource(xml_setting);
        setPreferenceScreen(root);
        getListView().setItemsCanFocus(true);
        getListView().setBackgroundResource(bgDrawable);
    }
   
   /**
    * Returns the meta-data value stored under key in this activity's manifest entry, or null when
    * the entry can't be found or carries no meta-data.
    */
   public Object getMetaData(String key) {
	   ActivityInfo info = null;
	   ComponentName cname = getComponentName();
	   try {
	       info = getPackageManager().getActivityInfo(cname, PackageManager.GET_META_DATA);
	   } catch (NameNotFoundException e) {
		   e.printStackTrace();
	   }
	   if(info != null && info.metaData != null) 
		   return info.metaData.get(key);
	   
   	   return null;
   }   

   public int getResIdentifier(String idName, String typeName /*id, string, ..*/) {
	   int id = 0;
	   // The name is fully qualified as package:type/entry, for example
	   // "<package>:drawable/king_bg", so the lookup goes by the type inside it. The second try
	   // looks up the same type and entry in the android package.
	   String resIdName = String.format("%s:%s/%s", this.getApplication().getPackageName(), typeName, idName);		    	 
	   id = getResources().getIdentifier(resIdName, "id", null);
	   if(id==0) {
	        resIdName = String.format("%s:%s/%s", "android", typeName, idName);		    	 
			id = getResources().getIdentifier(resIdName, typeName, "android");
	   }

	   return id;
 }

   @Override
    protected void onResume() {
        super.onResume();
        
        fillList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void fillList() {    	
        ApnPreference pref;
        
        mApEngine = APNEngine.getAPNEngine();
    	APNInfo apnInfo = mApEngine.getApInfo();
    	
        // Generate each preference option and add it to the parent option
        PreferenceScreen apnList = root;
        
        // Clearing first matters because fillList runs on every resume; without it the rows would
        // be added again.
        apnList.removeAll();
        
        ArrayList<Preference> mmsApnList = new ArrayList<Preference>();

        // Id of the default access point; the row whose id matches it is shown checked.
        mAPID = APNEngine.getDefaultAPN(this);
        
        // Indexes 0 to nSize-1 are read from each array, so every array must hold at least nSize
        // entries. Only apType may be null, and then every row is selectable.
        int nSize = apnInfo.getApSize();
        String[] apTitle = apnInfo.getApTitle();
        String[] apType = apnInfo.getApType();
        String[] apValue = apnInfo.getApValue();
        int[] apId = apnInfo.getApId();        
        
        for(int i=0; i < nSize; i++) {
            String name = apTitle[i];
            String apn_value = apValue[i];
            // The preference key is the access point id as text.
            String key = String.valueOf(apId[i]);
            String type = null;
            if(apType!=null) {
            	type = apType[i];
            }
            pref = new ApnPreference(this);
            pref.setKey(key);
            pref.setTitle(name);
            pref.setSummary(apn_value);
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(this);

            // MMS access points are listed last and cannot be selected
            boolean selectable = ((type == null) || !(type.equals("mms")));
            pref.setSelectable(selectable);
            if (selectable) {
                if (mAPID == apId[i]) {
                    pref.setChecked();
                }
                apnList.addPreference(pref);
            } else {
                mmsApnList.add(pref);
            }
        }
        
        // MMS rows were held back so they come after all selectable rows, keeping their original
        // order.
        for (Preference preference : mmsApnList) {
            apnList.addPreference(preference);
        }    	
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d(TAG, "onPreferenceChange(): Preference - " + preference
                + ", newValue - " + newValue + ", newValue type - "
                + newValue.getClass());

        // A String value is parsed as an access point id and stored as the default, and a
        // non-numeric string throws NumberFormatException. Other value types are ignored, and
        // returning true accepts the change.
        if (newValue instanceof String) {
            APNEngine.setDefaultApn(this, Integer.parseInt((String) newValue));
        }
        
        return true;
    }    
}
