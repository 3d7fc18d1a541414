/*
 * A list screen handler that takes its mode, title, query code, item texts, ids, resource types,
 * access levels and notice texts from the task bundle. It either shows the given items as text
 * rows or, in mode 25 with the request flag set, asks the server for a news list. Replies with
 * request ID 2017 are parsed into parallel arrays and handed on as a new list; 2018 replies carry
 * a body text shown on a text page. Item clicks in mode 25 check the access level and may store
 * the chosen command and resource type in user preferences before asking for login. Those stored
 * values are read back and cleared when the screen rebinds with the request flag or when a phone
 * number arrives, so the pending request continues.
 */
package elbevex;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mf.K;
import mf.KFMinister;
import mf.KFMinister.KToken;
import mf.KingHandler;

import network.KCodeEngine;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 简单列表类。用于显示简单的文本类型列表
 */
public class NKListHandler extends KingHandler implements OnItemClickListener {

	protected ListView		list;							// 文本内容列表控件

	protected int			modeID;							// 模块ID
	protected String		title;							// 标题
	protected String		stkCode;						// 股票代码，或者其他查询条件
	/**
	 * listItems, listIDs, resTypes, listAcessLevels and listNoticeInfos are parallel arrays
	 * indexed by the clicked row in onItemClick; only listIDs length is checked there, so the
	 * others must be at least as long.
	 */
	protected String[]		listItems;						// 列表数据，列表界面要显示的文本内容
	protected String[]		listIDs;						// 列表ID
	private byte[]			resTypes;
	/**
	 * Chooses between requesting the list from the server and showing listItems directly; when
	 * set, the screen also closes itself after handling a reply.
	 */
	protected boolean		hasReqEvent;
	private String[]		fundCompanycode;
	private String[]		fundCompanys;
	private String[]		listAcessLevels;
	private String[]		listNoticeInfos;
	private int				newModeID	= 0;
	String					bAccountType;

	public NKListHandler(KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
		title = token.task.getString("title");
		stkCode = mToken.task.getString("code");
		listItems = token.task.getStringArray("list_items");
		listIDs = token.task.getStringArray("list_ids");
		resTypes = token.task.getByteArray("res_types");
		hasReqEvent = token.task.getBoolean("req_event");
		listAcessLevels = token.task.getStringArray("list_AcessLevel");
		listNoticeInfos = token.task.getStringArray("list_NoticeInfo");
		bAccountType = getString("bAccountType");

	}

	/**
	 * Adapter over a String array whose length is the row count; getItem returns the position
	 * rather than the text.
	 */
	protected class MyListAdapter extends BaseAdapter {

		private Context		mContext;
		private String[]	listData;

		public MyListAdapter(Context c, String[] data) {
			mContext = c;
			listData = data;
		}

		@Override
		public int getCount() {
			return listData.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			// A fresh row is inflated only when no recycled view is given; both branches reset
			// text and size, so a recycled row never keeps the previous item's text.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				int layout_item;
				layout_item = mm.getResIdentifier("user_list_item_text", "layout");
				v = inflater.inflate(layout_item, null);

				int id_item = mm.getResIdentifier("text_item", "id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				// Size is applied in dip from the shared K.textSize value.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);

			} else {
				v = convertView;
				int id_item = mm.getResIdentifier("text_item", "id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			}
			return v;
		}
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_list", "layout");
	}

	@Override
	public int getUIType() {
		// Mode 1 and the group 5, 6, 7, 8, 10, 12 get their own UI type values; every other mode,
		// including 25, stays at 1.
		int uiType = 1;
		if (modeID == 1) uiType = 1048577;
		else if (modeID == 5 || modeID == 6 || modeID == 7 || modeID == 8
				|| modeID == 10 || modeID == 12) uiType = 1310721;
		return uiType;
	}

	@Override
	public void onBind() {

		// 设置外部传入的标题
		if (title != null && !"".equals(title)) {
			mm.setTitle(title);
		}
		TextView textTitle = (TextView) mm.findWidget(mm.getResIdentifier("text_title", "id"));

		// 初始化列表
		list = (ListView) mm.findWidget(mm.getResIdentifier("list_content", "id"));
		list.setEnabled(true);
		list.setClickable(true);
		list.setOnItemClickListener(this);

		// Only mode 25 binds further; any other mode leaves the list empty here.
		switch (modeID) {
		case 25:
			// A subclass can take over binding by returning true from qssd_onBind; the default
			// returns false, so the news binding runs.
			if (!qssd_onBind()) nzxxx_onBind(textTitle);

			break;
		}
	}

	/**
	 * Hook for subclasses; returning true skips the default mode-25 binding.
	 */
	protected boolean qssd_onBind() {
		return false;
	}

	protected void nzxxx_onBind(TextView textTitle) {
		String menuCMDID;

		menuCMDID = "NEWS?ULEVEL=x&CPID=x";
		// From onBind this method runs only in mode 25, so the mode-26 command applies only when a
		// subclass calls it.
		if (modeID == 26) menuCMDID = "PMD?MENU_ID=x&TIME=x&groupid=X";
		if (hasReqEvent) {
			textTitle.setVisibility(View.VISIBLE);
			// A non-empty value here is the command saved by onItemClick before a login prompt;
			// both saved values are cleared before the request so they are used once. A saved type
			// of 1 sends false, any other value sends true.
			String nzxxxModeID = (String) mm.getPreference("mf_user_data", "nzxxx_menuCMDID", 2);
			if (!StringUtils.isEmpty(nzxxxModeID)) {
				int resType = (Integer) mm.getPreference("mf_user_data", "nzxxx_resTypes", 1);
				mm.setPreference("mf_user_data", "nzxxx_menuCMDID", "");
				mm.setPreference("mf_user_data", "nzxxx_resTypes", "");
				KTool.reqInfoNewEx(nzxxxModeID, 0, 10000, Sys.zxPhoneID, bAccountType, Sys.zxTradeAccount,
						resType == 1 ? false : true, mm);
			} else KTool.reqInfoNewEx(menuCMDID, 0, 10000, Sys.zxPhoneID, bAccountType, Sys.zxTradeAccount, false, mm);
		} else {
			// Without the request flag the list shows the texts supplied in the task bundle.
			list.setAdapter(new MyListAdapter(mKContext, listItems));
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {

		// Replies with any other request ID are ignored.
		if (info.requestID == 2018 || info.requestID == 2017) handleInfoNewEx(info);

	}

	/**
	 * 处理返回数据：2017 为资讯列表，其余为资讯正文
	 * 
	 * @param info
	 */
	private void handleInfoNewEx(RequestInfo info) {
		byte[] data = info.revData;
		int pos = 0;
		int len;

		if (info.requestID == 2017) {
			// The first two bytes give the record count; zero shows a no-data text page and
			// returns before the screen is closed.
			int listCount = KUtils.bytes2Short(data, pos);
			if (listCount == 0) {
				mm.sendWithText("elbevex.KTextInfoHandler", title, "没有相关信息...");
				return;
			}
			pos += 2;
			String[] listID = new String[listCount];
			String[] listTitle = new String[listCount];
			byte[] resType = new byte[listCount];
			String[] listAcessLevel = new String[listCount];
			String[] listNoticeInfo = new String[listCount];
			String[] sExpand = new String[listCount];
			String temp;
			// Each record holds six fields in fixed order: id, title, resource type, access level,
			// notice, extra. Fields measured with bytes2Stringlen advance one byte past their
			// length, the others advance by the returned length alone; any change to this order
			// shifts every later field.
			for (int i = 0; i < listCount; i++) {

				len = KUtils.bytes2StringZlen(data, pos);
				listID[i] = KUtils.bytes2StringZ(data, pos, len);
				pos += len;
				len = KUtils.bytes2Stringlen(data, pos);
				listTitle[i] = KUtils.bytes2String(data, pos, len);
				pos += len + 1;
				len = KUtils.bytes2StringZlen(data, pos);
				temp = KUtils.bytes2StringZ(data, pos, len);
				// parseByte throws NumberFormatException unless the text is an integer from -128
				// to 127.
				resType[i] = Byte.parseByte(temp);
				pos += len;
				len = KUtils.bytes2StringZlen(data, pos);
				temp = KUtils.bytes2StringZ(data, pos, len);
				listAcessLevel[i] = temp;
				pos += len;
				len = KUtils.bytes2Stringlen(data, pos);
				listNoticeInfo[i] = KUtils.bytes2String(data, pos, len);
				pos += len + 1;
				len = KUtils.bytes2Stringlen(data, pos);
				sExpand[i] = KUtils.bytes2String(data, pos, len);
				pos += len + 1;
			}

			KTool.showNewList(title, listTitle, listID, resType, listAcessLevel, listNoticeInfo, stkCode, modeID, mm);

		} else {
			// The body reply starts with a 4-byte header that is skipped.
			pos += 4;
			len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, pos, len);
			String newMSG = "";
			// CRLF pairs become LF only when the text contains a newline, e.g. "a\r\nb" becomes
			// "a\nb"; an empty text shows the no-data message instead.
			if (msg.indexOf("\n") != -1) {
				newMSG = msg.replaceAll("\r\n", "\n");
			} else newMSG = msg;
			if (msg == null || msg.length() == 0) mm.sendWithText("elbevex.KTextInfoHandler", title, "没有相关信息...");
			else mm.sendWithText("elbevex.KTextInfoHandler", title, newMSG);
		}

		// With the request flag the screen exists only to forward the reply, so it closes once the
		// result page is sent.
		if (hasReqEvent) {
			mm.close();
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 207) {
			KTool.moduleSwitch(eventID, stkCode, null, mm);
		} else if (eventID >= 150 && eventID <= 154) {
			String stkCode = data.getString("code");
			short wMarketID = data.getShort("marketID");
			int modeID = data.getInt("mode_id");

			KTool.moduleSwitch(eventID, wMarketID, stkCode, null, mm, modeID);
		} else if (eventID == 2) {
			stkCode = data.getString("code");
			// For example code 600000 gives the title "[600000]"; the new code then replaces the
			// field used by later requests.
			title = String.format("[%s]", stkCode);
			mm.setTitle(title);
			KTool.reqInfo(null, "f", stkCode, null, mm);

		} else if (eventID == 17) {
			if (modeID == 6) {
				// 基金开户信息
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
				Extras.putStringArray("com_codes", fundCompanycode);
				mm.send(Extras);
			}
			if (modeID == 25) {
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go", 25);
				mm.send(extras);
			}
		} else if (eventID == 16) {
			// After the login page returns, the flag is cleared and the default news menu is
			// requested again.
			if (modeID == 25 && Sys.zxTrdLoginReturn == "true") {
				Sys.zxTrdLoginReturn = "";
				KTool.reqInfoNewEx("NEWS?ULEVEL=x&CPID=x", 0, 10000, Sys.zxPhoneID, bAccountType,
						Sys.zxTradeAccount, false, mm);
			}
		} else if (eventID == 31 || eventID == 11 || eventID == 61) {
			String message = data.getString("msg");
			// Empty messages and ones about a socket or containing an http address are replaced by
			// a generic no-data text.
			if (StringUtils.isEmpty(message)) {
				message = "没有相关数据！";
			} else if (message.equalsIgnoreCase("Socket is not connected")
					|| message.indexOf("http://") != -1) {
				message = "没有相关数据！";
			}
			if (KCodeEngine.wErrorNo == 100) // 该手机号码已经存在，请直接交易
			{
				// Clearing the stored phone ID or trade account means later requests send an empty
				// value in its place.
				Sys.zxPhoneID = "";
			} else if (KCodeEngine.wErrorNo == 101) // 交易账户号码已经被注册, 请直接交易
			{
				Sys.zxTradeAccount = "";
			} else if (KCodeEngine.wErrorNo == 103)
			{
			}
			
			mm.showDialog(message);
			
		} else if (eventID == 217 && modeID == 25) {
			// The phone number arrives under the key "phnoe".
			addToMyPhone(data.getString("phnoe"));
		}
		else if (eventID == 19) {
			// 进入基金风险测评页面
			Bundle Extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
			Extras.putInt("isFundCompanyAccount", 1);
			Extras.putInt("modeID", newModeID);
			mm.send(Extras);
			// The risk page opens first and this screen closes after it.
			mm.close();
		} else if (eventID == 23) {

			Sys.loginOut();// 请求注销
			// After logout the user is sent home from a trade page; otherwise only the trade login
			// mark is reset.
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}

	}

	public void addToMyPhone(String phnoe) {
		// Numbers shorter than 11 characters are ignored; a valid one becomes the global phone ID
		// and the command saved before the prompt is requested once, with its saved values cleared
		// first.
		if (phnoe != null && phnoe.length() >= 11) {
			String nzxxxModeID = (String) mm.getPreference("mf_user_data", "nzxxx_menuCMDID", 2);
			int resType = (Integer) mm.getPreference("mf_user_data", "nzxxx_resTypes", 1);
			mm.setPreference("mf_user_data", "nzxxx_menuCMDID", "");
			mm.setPreference("mf_user_data", "nzxxx_resTypes", "");
			Sys.zxPhoneID = phnoe;
			KTool.reqInfoNewEx(nzxxxModeID, 0, 10000, Sys.zxPhoneID, bAccountType, Sys.zxTradeAccount, resType == 1
					? false : true, mm);
		}
	}

	@Override
	public void onRefreshUI() {
		int home_bg_update_status = KFMinister.getInt(mm, "home_bg_update_status", "dimen");
		// The background is reloaded only when the dimen resource home_bg_update_status is 0.
		if (home_bg_update_status == 0) {
			mm.reBackRefreshBackground(mm);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		switch (modeID) {

		case 25:
			// Only mode 25 reacts to clicks, and a subclass can claim the click through
			// qssd_onItemClick.
			if (!qssd_onItemClick(pos)) {
				if (listIDs != null && pos < listIDs.length) {
					String menuCMDID = listIDs[pos];
					String sNoticeInfo = listNoticeInfos[pos];
					String bAcessLevel = listAcessLevels[pos];
					int resType = resTypes[pos];
					// A notice is shown but does not stop the request.
					if (!StringUtils.isEmpty(sNoticeInfo)) {
						mm.showDialog(sNoticeInfo);
					}
					// Access "-1" requests nothing; "0" requests at once without saving; "1" and
					// "2" save the command and type first; any other value saves then clears them.
					if (!bAcessLevel.equals("-1")) {

						if (!bAcessLevel.equals("0")) {

							mm.setPreference("mf_user_data", "nzxxx_menuCMDID", menuCMDID);
							mm.setPreference("mf_user_data", "nzxxx_resTypes", resType);

							if (bAcessLevel.equals("1")) {
								Boolean bRem = (Boolean) mm.getPreference("mf_system_data", "KeyRemember", 0);

								// For access "1" the prompt appears only when there is no trade
								// account and either the user is not logged in or KeyRemember is
								// off; e.g. logged in with remember off and no account still
								// prompts, and the saved command waits for event 17.
								if ((!Sys.getTradeLoginStatus() || !bRem) && StringUtils.isEmpty(Sys.zxTradeAccount)) {
									// 未登录
									mm.showYesNoDialog("温馨提示", "对不起，您需要登录后才可查看该项资讯！", "确定", "取消",
											17, 18);

									break;
								}
							} else if (bAcessLevel.equals("2")) {
								if (StringUtils.isEmpty(Sys.zxPhoneID)) {
								}
							} else {
								mm.setPreference("mf_user_data", "nzxxx_menuCMDID", "");
								mm.setPreference("mf_user_data", "nzxxx_resTypes", "");
							}
						}

						// In mode 25 modeID is always above 1, so reqInfoNewEx is used; resource
						// type 1 sends false, any other value sends true.
						if (modeID > 1) KTool.reqInfoNewEx(menuCMDID, 0, 10000, Sys.zxPhoneID, bAccountType,
								Sys.zxTradeAccount, resType == 1 ? false : true, mm);
						else KTool.reqInfo("1", menuCMDID, stkCode, String.valueOf(Sys.cpid), mm);
					}
				}
			}

		}

	}

	/**
	 * Hook for subclasses; returning true skips the default click handling.
	 */
	protected boolean qssd_onItemClick(int pos) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only mode 1 gets an options menu, built from menu_f10.
		if (modeID == 1) {
			int menuid = mm.getResIdentifier("menu_f10", "menu");
			MenuInflater inflater = mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
			return true;
		}

		return false;

	}

	/**
	 * Context menus are left empty on this screen.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	}

}
