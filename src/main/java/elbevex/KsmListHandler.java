/*
 * Shows a list screen whose content and behaviour depend on the modeID read from the task bundle.
 * The constructor copies parallel arrays (item texts, ids, account flags, details, status) from
 * the task. onBind either fills the ListView from listItems or, for mode 34 with req_event set,
 * sends a request instead. onHandleData routes replies by modeID to parsers that decode the
 * payload and hand the result to KTool for the next screen. Row taps index the same parallel
 * arrays by position.
 */
package elbevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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

import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KsmListHandler extends KingHandler implements
		OnItemClickListener {
	private String[] fundCompanycode;

	private String[] fundCompanys;

	protected int modeID;
	
	protected String title; // 界面标题

	protected String stkCode;

	// 真实展示list
	protected String[] listItems;

	/**
	 * Parallel to listItems: onItemClick uses the tapped row position as an index here and into
	 * listNeedAccount, listDetailsInfo and listDZStatus, so each needs at least as many entries as
	 * listItems.
	 */
	protected String[] listIDs;
	// 有无账号标志位
	protected String[] listNeedAccount;

	protected String[] listDetailsInfo;

	protected String[] listDZStatus;

	/**
	 * When true, modes 34 and 44 fetch their data instead of showing listItems, and the screen
	 * closes once the reply has been handled.
	 */
	protected boolean hasReqEvent;

	protected ListView list;

	protected String[][] listItemsExtInfo;

	public int isFundAnswer = 0;
	private int newModeID = 0;

	private byte[] resTypes;

	/**
	 * Bundle getters return null, 0 or false for absent keys, so any of these fields may be unset
	 * depending on what the caller put in the task.
	 */
	public KsmListHandler(KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
		title = token.task.getString("title");
		stkCode = mToken.task.getString("code");
		listItems = token.task.getStringArray("list_items");
		listIDs = token.task.getStringArray("list_ids");
		listNeedAccount = token.task.getStringArray("list_accounts");
		listDetailsInfo = token.task.getStringArray("list_details");
		listDZStatus = token.task.getStringArray("list_status");
		resTypes = token.task.getByteArray("res_types");
		hasReqEvent = token.task.getBoolean("req_event");

		Log.w(":::::::", String.format(":::::[%s]", modeID));
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_sm_list", "layout");
	}

	@Override
	public int getUIType() {
		// Mode 1 maps to 1048577, the listed modes map to 1310721, and any other mode keeps the
		// default 1.
		int i = 1;
		if (modeID == 1) {
			i = 1048577;
		} else if (modeID == 5 || modeID == 6 || modeID == 7 || modeID == 8
				|| modeID == 10 || modeID == 12 || modeID == 30 || modeID ==16
				|| modeID ==90) {
			i = 1310721;
		}
		return i;
	}

	@Override
	public void onBind() {

		if (!StringUtils.isEmpty(title))
			mm.setTitle(title);

		TextView textTitle = (TextView) mm.findWidget(mm.getResIdentifier(
				"text_title", "id"));
		TextView textSubTitle = (TextView) mm.findWidget(mm
				.getResIdentifier("text_subtitle", "id"));

		list = (ListView) mm.findWidget(mm
				.getResIdentifier("list_content", "id"));

		list.setEnabled(true);
		list.setClickable(true);

		list.setOnItemClickListener(this);
        mm.reBackRefreshBackground(mm);
		// Only modes 33 and 34 set an adapter here; for any other mode the list stays empty until
		// something else fills it.
		switch (modeID) {
		case 33:
			textSubTitle.setVisibility(View.VISIBLE);
			textSubTitle.setText("请选择服务类型：");
			list.setAdapter(new MyListAdapter(mKContext, listItems));
			break;
		case 34:
			if (hasReqEvent) {
				textTitle.setVisibility(View.VISIBLE);
				// Sends a two-element string array (phone id, cpid) under request id 21 and
				// command 1, packed with 3 and 21 before the background send; handleSmList parses
				// the reply for this mode.
				Request.requestRegister(mm, 16);
				Request.setRequestID(21);
				String[] data1 = new String[2];
				data1[0] = system.Sys.phoneID;
				data1[1] = system.Sys.cpid;
				Request.addArray(data1, 0, false);
				Request.setCmd(0x01);
				Request.packDES((short) 3,
						(short) 21);
				Request.startNetWorkBg();
			} else {
				list.setAdapter(new MyListAdapter(mKContext, listItems));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Same choice as mode 34 in onBind, but the request goes through KTool.reqInfo with the CPID
	 * taken from the config_cpid string resource.
	 */
	protected void bzsm_onBind(TextView textTitle) {
		int id_cpid = mm.getResIdentifier("config_cpid", "string");
		String CPID = mm.getRes().getString(id_cpid);
		if (hasReqEvent) {
			textTitle.setVisibility(View.VISIBLE);
			KTool.reqInfo(null, "9", null, CPID, mm);
		} else {
			list.setAdapter(new MyListAdapter(mKContext, listItems));
		}
	}

	@Override
	public String getStkCode() {
		// Only mode 1 exposes the stock code; every other mode returns null.
		if (modeID == 1) {
			return stkCode;
		} else {
			return null;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onHandleData(RequestInfo info) {
		switch (modeID) {
		case 33:
			handleZZBInfo(info);
			break;
		case 34:
			handleSmList(info);
			if (hasReqEvent)
				mm.close();
			break;
		case 44:
			handleInfoEx(info);
			if (hasReqEvent)
				mm.close();
			break;
		default:
			break;
		}
	}

	/**
	 * Reply layout after a 4-byte header: request 3001 holds a 2-byte count followed by one record
	 * per item, and any other request id holds a single text. Example: with count 2 at bytes 4 and
	 * 5, the first record starts at byte 6 and the loop reads two id/title/type triples.
	 */
	private void handleInfoEx(RequestInfo info) {
		byte[] data = info.revData;
		int pos = 0;
		pos += 4; // skip the 4-byte header
		int text_len = 0;
		if (info.requestID == 3001) {

			int listCount = KUtils.bytes2Short(data, pos); // 标题个数
			if (listCount == 0) {
				mm.sendWithText("elbevex.KTextInfoHandler", title, "没有相关信息...");
			} else {

				pos += 2;

				String[] listTitle = new String[listCount];
				String[] listID = new String[listCount];
				byte[] resType = new byte[listCount];

				for (int i = 0; i < listCount; i++) {
					text_len = KUtils.bytes2StringZlen(data, pos);
					listID[i] = KUtils.bytes2StringZ(data, pos, text_len); // 具体信息的ItemID
					pos += text_len;
					text_len = KUtils.bytes2Stringlen(data, pos);
					listTitle[i] = KUtils.bytes2String(data, pos, text_len);
					// The title length excludes its terminator byte, so the extra 1 skips it and
					// leaves pos on the type byte.
					pos += (text_len + 1);
					resType[i] = data[pos]; // 对应返回值的类型
					pos++;
				}
				KTool.showList(title, listTitle, listID, resType, stkCode,
						modeID, mm);
			}
		} else {
			text_len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, pos, text_len);

			String newMSG;
			// CRLF pairs are turned into LF only when the text already contains a newline;
			// otherwise the text is used unchanged.
			if (msg.indexOf("\n") != -1) {
				newMSG = msg.replaceAll("\r\n", "\n");
			} else {
				newMSG = msg;
			}
			if (msg == null || msg.length() == 0) {
				mm.sendWithText("elbevex.KTextInfoHandler", title, "没有相关信息...");
			} else {
				mm.sendWithText("elbevex.KTextInfoHandler", title, newMSG);
			}
		}
	}

	/**
	 * 定制结果处理
	 * @param info
	 */
	protected void handleZZBInfo(RequestInfo info) {
		String[] result = KDSResponse.handleZZBInfo(info);
		// result[0] equal to "1" means success; a non-empty result[1] replaces the default text,
		// and failure dialogs pass false.
		if (result[0].equals("1")) {
			if (StringUtils.isEmpty(result[1])) {
				mm.showDialog("定制成功");
			} else {
				mm.showDialog(result[1]);
			}
		} else {
			if (StringUtils.isEmpty(result[1])) {
				mm.showDialog("定制失败", false);
			} else {
				mm.showDialog(result[1], false);
			}
		}
	}

	protected void handleSmList(RequestInfo info) {
		Response r = new Response(info.revData);
		// The count is read as a short; zero or a negative value shows nothing, and the caller
		// still closes the screen when hasReqEvent is set.
		int num = r.getShort();

		if (num > 0) {
			String[] ids = new String[num];
			String[] titles = new String[num];
			String[] needAccounts = new String[num];
			String[] details = new String[num];
			String[] status = new String[num];

			for (int i = 0; i < num; i++) {
				ids[i] = r.getString();
				titles[i] = r.getUnicodeString();
				needAccounts[i] = r.getString();
				// CRLF is replaced before lone CR. In the reverse order, "\r\n" would first become
				// "\n\n" and give a blank line.
				details[i] = r.getUnicodeString().replaceAll("\r\n", "\n")
						.replaceAll("\r", "\n");
				status[i] = r.getString();
			}
			// Passes mode 34 to the new screen; without its own req_event it takes the non-request
			// path in onBind and shows these arrays directly.
			KTool.showSmLsit(title, ids, titles, needAccounts, details, status, 34, mm);
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.d("onHandleEvent", String.format(
				"KsmListHandler,eventID:[%s],modeID:[%s]", eventID, modeID));
		switch (eventID) {
		case 31:
		case 11:
		case 61:
			String message = data.getString("msg");
			if (StringUtils.isEmpty(message)) {
				message = "没有相关数据！";
			} else if (message
					.equalsIgnoreCase("Socket is not connected")
					|| message.indexOf("http://") != -1) {
				message = "没有相关数据！";
			}
			mm.showDialog(message, false);
			break;
		case 16:
			mm.close();
			mm.close();
			break;
		case 17:
			mm.close();
			break;
		case 14:
		case 1000:
			mm.close();
			break;
		case 23:
			// Logs out first, then goes home if the current page is a trade page; otherwise it
			// calls setTradeFalseLogo2.
			Sys.loginOut();
			// 当前页面处于交易区时回到主界面
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefreshUI() {
		
		// The background is refreshed only when the home_bg_update_status dimen is 0. The marquee
		// opens only when the stored preference is 0 (default 1) and the horseRaceLamp_open_status
		// resource is 1.
		int home_bg_update_status = KFMinister.getInt(mm, "home_bg_update_status", "dimen");
		if(home_bg_update_status == 0){
			mm.reBackRefreshBackground(mm);
		}
			
		int user_key_set_horse_race_lamp = (Integer)mm.getPreference("mf_user_data", "user_key_set_horse_race_lamp", 1);
		if(user_key_set_horse_race_lamp == 0 && Integer.valueOf(mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_open_status", "dimen"))) == 1){
			mm.openHorseRaceLampRefreshUI(mm);
		}else{
			mm.closeHorseRaceLampRefreshUI(mm);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		switch (modeID) {
		case 33:
			// Mode 33 requests with "1" and the tapped row's id; the reply goes to handleZZBInfo.
			if (listIDs != null && listIDs.length > 0) {
				KDSRequest.reqZZBInfo(mm, "1", listIDs[pos]);
			}
			break;
		case 34:
			if (listIDs != null && listIDs.length > 0) {
				// Only listIDs is checked for null, so the other parallel arrays must be set and
				// at least pos+1 long when mode 34 is shown from task data.
				KTool.showSmInfo(listItems[pos], listIDs[pos],
						listNeedAccount[pos], listDetailsInfo[pos],
						listDZStatus[pos], 34, true, mm);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK closes the screen; requestCode is not consulted.
		switch (resultCode) {
		case Activity.RESULT_OK:
			mm.close();
			break;
		default:
			break;
		}
	}

	/**
	 * getItem and getItemId both return the position; click handling relies on that position to
	 * index the outer arrays, not on the stored item.
	 */
	protected class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private String[] listData;

		public MyListAdapter(Context c, String[] data) {
			mContext = c;
			listData = data;
		}

		public int getCount() {
			return listData.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A new row is inflated only when no recycled view is passed in. Both branches set the
			// text and size because a recycled row still holds the previous row's text.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				int layout_item = mm.getResIdentifier("user_list_item_text",
						"layout");
				v = inflater.inflate(layout_item, null);
				int id_item = mm.getResIdentifier("text_item",
						"id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						K.textSize);
			} else {
				v = convertView;

				int id_item = mm.getResIdentifier("text_item",
						"id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						K.textSize);
			}
			return v;
		}
	}
}
