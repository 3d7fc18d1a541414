/*
 * After a login succeeds, loginSuccess opens either the public notice screen or the home screen
 * and then closes the current screen.
 */
package elbevex;

import android.util.Log;

import common.InfoLogin;

import java.text.SimpleDateFormat;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

import util.StringUtils;

public abstract class KAuthenticateHandler extends KingHandler
{
	public KAuthenticateHandler(KFMinister.KToken token)
	{
		super(token);
	}
	
	public void loginSuccess()
	{
		Log.d("Login.First", "KAuthenticateHandler.loginSuccess()");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    String time = sdf.format(new Date());
	    
	    String txt_publicNotice = mm.getPreference("mf_system_data", "user_key_public_notice", 2).toString().trim();
	
		if (!StringUtils.isEmpty(InfoLogin.sGG.trim())) {
			if (StringUtils.isEmpty(txt_publicNotice)) {
				txt_publicNotice = "0";
			}
			// Dates are compared as yyyyMMdd integers. A blank stored value becomes 0, so the
			// notice then always shows, and the stored value is cleared before it opens.
			if (Integer.parseInt(time) - Integer.parseInt(txt_publicNotice) > 0) {
				mm.setPreference("mf_system_data", "user_key_public_notice", "");
				int id_class_KPublicNoticeHandler = mm.getResIdentifier("class_KPublicNoticeHandler", "string");

				mm.send(id_class_KPublicNoticeHandler);
			} else {
				int id_class_home = mm.getResIdentifier("class_home", "string");

				mm.send(id_class_home);
			}
		} else {
			int id_class_home = mm.getResIdentifier("class_home", "string");

			mm.send(id_class_home);
		}

		mm.close();
	}
}
