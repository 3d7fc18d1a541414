/*
 * Shows a stock's tick-by-tick trades as a grid. onBind calls action, which sets the title and
 * requests a screenful of rows through HQRequest.fb. onHandleData parses the binary reply into
 * colored columns, keeps the first and last tick times for the next request, and starts auto
 * refresh during trading hours. Timer and menu events then reload the data or pass the stock to
 * quote, trading or login screens.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import mf.KFMinister;

import network.RequestInfo;

import telvitix.hq.HQRequest;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

// 分笔
public class KStkBrushstrokeView extends KStkListView {
	/**
	 * Four columns for ordinary stocks, including the buy/sell category; DPFBTitle drops the
	 * category and is used when isGG is false.
	 */
	public static final String[] GGFBTitle = { "时间", "价格", "数量", "类别" };
	public static final String[] DPFBTitle = { "时间", "价格", "数量" };

	private int modeID;
	private short wMarketID;
	String stkCode;
	String stkName;
	int beginTime;
	int endTime;

	boolean isGG;

	public static KStkBrushstrokeView getKingPeople(KFMinister.KToken token) {
		return new KStkBrushstrokeView(token);
	}

	public KStkBrushstrokeView(KFMinister.KToken token) {
		super(token);
		setFocusable(true);
		stkCode = token.task.getString("code");
		wMarketID = token.task.getShort("marketID");

		modeID = token.task.getInt("mode_id");

		// Sys.isHKG is global, so the view built most recently sets it.
		if (modeID == 3) {
			Sys.isHKG = true;
		} else {
			Sys.isHKG = false;
		}

		// The four-column layout stays until the first reply decides the real column count.
		initGrid(GGFBTitle, GGFBTitle.length, 2);
	}

	public void setStkCode(String code) {
		stkName = null;
		stkCode = code;
	}

	/**
	 * what == 1 only updates the title; every other value also requests data.
	 */
	public void action(int what) {
		refresh();
		if (what != 1)
			request(stkCode, wMarketID);
	}

	public void request(String code, short marketID) {

		int actType = 0;

		// Rows that fit below the header, minus one. For example, drawHeight 500 and rowHeight 25
		// give (500 - 25) / 25 - 1 = 18.
		int reqCount = (drawHeight - rowHeight) / rowHeight - 1;

		Log.i("Brushstroke:", String.format(
				"code[%s]-actType[%s]-reqCount[%s]-beginTime[%s]-endTime[%s]",
				code, actType, reqCount, beginTime, endTime));

		// beginTime and endTime come from the previous reply and are 0 before the first one.
		reqBrushstroke(code, marketID, actType, reqCount, beginTime, endTime,
				2);
	}

	@Override
	public String getStkCode() {
		return stkCode;
	}

	public void refresh() {
		// Gives "name[code]-分笔" and leaves out the name while it is null, for example right after
		// setStkCode.
		String title = "";
		if (stkName != null) {
			title += stkName;
		}
		title += "[";
		title += stkCode;
		title += "]-分笔";
		mm.setTitle(title);
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// Header: market short, type short, 4 skipped bytes, a 9-byte zero-terminated code, a
		// 26-byte name, an int previous close and a short count, 49 bytes in total. Each record is
		// 17 bytes: an int time, a category byte, an int price, an int volume and 4 skipped bytes.
		byte[] data = info.revData;
		info.getServerCmdVersion();

		// Indexed by KFloat.compare(price, previous close) + 1, so results -1, 0 and 1 choose the
		// first color, white and red.
		int fbColor[] = { -10822331, Color.WHITE, Color.RED };
		int pos = 0;
		wMarketID = KUtils.bytes2Short(data, pos);
		pos += 2;

		int wType = KUtils.bytes2Short(data, pos);
		// A clear 0x0010 bit marks an ordinary stock, which sets the column count and the trade
		// menu items.
		isGG = (wType & 0x0010) == 0;
		pos += 2;
		pos += 4;
		stkCode = KUtils.bytes2StringZ(data, pos, 9);
		pos += 9;
		stkName = KUtils.bytes2String(data, pos, 26);
		pos += 26;
		KFloat nZrsp = new KFloat(KUtils.bytes2Integer(data, pos));
		pos += 4;
		int count = KUtils.bytes2Short(data, pos);
		pos += 2;
		refresh();
		// An empty reply updates only the title; the grid, menu and auto refresh stay as they
		// were.
		if (count == 0)
			return;
		Log.i("rev count:::::", String.format("rev count:::::[%s]", count));
		KFloat startKFloat = new KFloat();
		String datas[][] = new String[isGG ? 4 : 3][count];
		int fbcolor[][] = new int[isGG ? 4 : 3][count];
		for (int i = 0; i < count; i++) {
			// With a single record only beginTime is set, because the i == 0 branch is taken
			// first.
			if (i == 0)
				beginTime = KUtils.bytes2Integer(data, pos);
			else if (i == count - 1)
				endTime = KUtils.bytes2Integer(data, pos);
			datas[0][i] = timeFormat(KUtils.bytes2Integer(data, pos));
			// 时间
			fbcolor[0][i] = Color.WHITE;
			pos += 4;
			if (isGG) {
				// The category byte is read as one character: "B" is red and anything else green.
				// pos still advances past it when isGG is false.
				datas[3][i] = String.valueOf((char) data[pos]);
				// 类别
				fbcolor[3][i] = "B".equals(datas[3][i]) ? Color.RED
						: Color.GREEN;
			}
			pos++;
			startKFloat.init(KUtils.bytes2Integer(data, pos));
			datas[1][i] = startKFloat.toString();
			// price
			fbcolor[1][i] = fbColor[KFloat.compare(startKFloat, nZrsp) + 1];
			pos += 4;
			startKFloat.init(KUtils.bytes2Integer(data, pos));
			datas[2][i] = startKFloat.toString();
			// 数量
			fbcolor[2][i] = Color.YELLOW;
			pos += 4;
			pos += 4;
		}
		if (modeID == 0 || modeID == 1) {
			final Menu menu = mm.getOptionsMenu();
			if (menu != null) {
				menu.findItem(getID("EVENT_BUY")).setEnabled(isGG);
				menu.findItem(getID("EVENT_SALE")).setEnabled(isGG);
				menu.findItem(getID("EVENT_QUOTE_F10")).setEnabled(isGG);
			}
		}
		String[] ss = isGG ? GGFBTitle : DPFBTitle;
		initGrid(ss, ss.length, 2);

		int type[] = { 0, 1, 1, 1 };
		setGridData(datas, fbcolor, type, 0);

		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}

	public void reqBrushstroke(String code, short marketID, int actType,
			int reqCount, int beginTime, int endTime, int cmdVersion) {
		HQRequest.fb(mm, marketID, code, (byte) actType,
				reqCount, beginTime, endTime, cmdVersion);
	}

	/**
	 * Drops the last two digits and takes the next two as minutes; the rest is the hour, padded to
	 * two digits. For example, 93512 gives "09:35". Values under five digits give "00:00".
	 */
	public String timeFormat(int time) {
		String time_s = String.valueOf(time);
		String hour = null;
		String minute = null;
		if (time_s.length() < 5) {
			return "00:00";
		}
		minute = time_s.substring(time_s.length() - 4, time_s.length() - 2);
		hour = time_s.substring(0, time_s.length() - 4);
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		return hour + ":" + minute;
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 5) {
			mm.send(mm.getResIdentifier("class_stk_quote", "string"), wMarketID, stkCode, modeID);
		} else if (eventID == 207) {
			KTool.moduleSwitch(eventID, stkCode, stkName, mm);
		} else if (eventID >= 150
				&& eventID <= 154) {
			KTool.moduleSwitch(eventID, wMarketID, stkCode, stkName, mm,
					modeID);
		} else if (eventID == 60) {
			// Each tick reloads once and stops the timer; onHandleData restarts it while trading
			// time lasts.
			if (Sys.isTimeRefreshQuote(mm)) {
				action(2);
				mm.stopAutoRefresh();
			}
		} else if (eventID == 2) {
			request(data.getString("code"), data.getShort("marketID"));
		} else if (eventID == 205) {
			mm.stopAutoRefresh();
			action(0);
		} else if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} // 融资融券
		else if (eventID == 400) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode,
						(short) 0, 112);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode,
						(short) 0, 112);
			}
		} else if (eventID == 401) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode,
						(short) 0, 111);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode,
						(short) 0, 111);
			}
		} else if (eventID == 414) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode,
						(short) 0, 114);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode,
						(short) 0, 114);
			}
		} else if (eventID == 402) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode,
						(short) 0, 113);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode,
						(short) 0, 113);
			}
		} else if (eventID == 361) {
			send2MM(eventID);
		}
	}

	protected void send2MM(int eventId) {
		// An empty code does nothing. A code of more than 3 characters starting with "43" shows a
		// dialog and stops. From event 361 the entrust value is 1 and the login "go" value is 2;
		// only 360 would give 0 and 1.
		if (!StringUtils.isEmpty(stkCode)) {
			if (stkCode.length() > 3) {
				if (stkCode.substring(0, 2).equalsIgnoreCase("43")) {
					mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
					return;
				}
			}
			if (Sys.getTradeLoginStatus()) {
				mm.send(mm.getResIdentifier("class_trd_entrust", "string"), stkCode,
						(eventId != 360 ? 1 : 0));
			} else {
				Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				b.putInt("go", eventId != 360 ? 2 : 1);
				b.putString("code", stkCode);
				mm.send(b);
			}
		}
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public int getUIType() {
		int UIType = 0;
		// Modes 0 and 1 share a UI type, 3 and 4 each have their own, and any other mode returns
		// 0.
		if (modeID == 0
				|| modeID == 1) {
			UIType = 983042;
		} else if (modeID == 3) {
			UIType = 2949122;
		} else if (modeID == 4) {
			UIType = 3014658;
		}
		return UIType;
	}

	@Override
	public void onBind() {
		action(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = 0;
		// Modes 0 and 1 use the rzrq menu when the "rzrq" dimen resource is 1, and mode 3 uses the
		// Hong Kong menu. Other modes inflate nothing but still return true.
		if (modeID == 0
				|| modeID == 1) {
			Integer mIsTouZiVersion = mm.getRes().getInteger(
					mm.getResIdentifier("rzrq", "dimen"));
			if (mIsTouZiVersion != null && mIsTouZiVersion == 1) {
				menuid = mm.getResIdentifier("menu_brushstroke_rzrq", "menu");
			} else {
				menuid = mm.getResIdentifier("menu_brushstroke", "menu");
			}
		} else if (modeID == 3) {
			menuid = mm.getResIdentifier("menu_brushstroke_hk", "menu");
		} else {
			return true;
		}
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);
		// the Hong Kong menu keeps all its items visible
		if ((modeID == 0 || modeID == 1) && menu != null) {
			menu.findItem(getID("EVENT_BUY")).setVisible(isGG);
			menu.findItem(getID("EVENT_SALE")).setVisible(isGG);
			menu.findItem(getID("EVENT_QUOTE_F10")).setVisible(isGG);
		}
		return true;
	}

	@Override
	public void onRefreshUI() {
		// Restarts auto refresh only during trading time.
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}

	public int getType() {
		return 0;
	}
}
