/*
 * Shows the margin-trading asset query: onBind finds the five read-only fields, sets up the
 * currency spinner and sends one query. onHandleData decodes the reply into a table of rows by
 * record and keeps it in rzrqZJCXInfo. rzrjZJCXSetValue then shows the record whose row-0 value
 * equals a kind string. That string comes from the spinner position, from events 416 to 418, or is
 * "0" right after a reply arrives. Error events become dialog messages.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 融资融券资产查询
 */
public class KRzrqZjcxHandler extends KingHandler {
	/** 资金查询结果 */
	private String[][] rzrqZJCXInfo;
	/** 用欲选项 */
	public final String[] rzrqZjcxTitle = {"货币代码", "余额", "可用资产", "证券市值", "总资产",
			"盈亏"};
	/** 用欲选下标 */
	public final int[] rzrqZjcxIndexs = {1, 2, 3, 4, 5, 6};
	/**
	 * The selected position, as a string ("0", "1" or "2"), is the kind matched against row 0 of
	 * the stored table.
	 */
	Spinner spinner_hbdm;

	EditText edt_ye;
	EditText edt_kyzc;
	EditText edt_zqsz;
	EditText edt_zzc;
	EditText edt_yk;
	/**
	 * Because it starts at 0, the callback the spinner fires for its first item is ignored. It
	 * changes only when the user picks a new position; the event-driven switches in onHandleEvent
	 * leave it unchanged.
	 */
	int prePosition = 0;// 用于确保第一次货币类型spinner不会被初始化
	String[] hbtyName = {"人民币", "港币", "美元"};
	private int modeID;

	public KRzrqZjcxHandler(KFMinister.KToken token) {
		super(token);
		// modeID picks which credential set zjcx sends; 124 selects the xyzj/xykh fields.
		modeID = token.task.getInt("mode_id");
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_rzrq_zjcx", "layout");
	}

	@Override
	public int getUIType() {
		return 3997697;
	}

	@Override
	public void onBind() {
		mm.setTitle("资产查询");
		initHbType(0);
		edt_ye = (EditText) mm.findWidget(getID("edt_ye"));

		edt_kyzc = (EditText) mm.findWidget(getID("edt_kyzc"));

		edt_zqsz = (EditText) mm.findWidget(getID("edt_zqsz"));

		edt_zzc = (EditText) mm.findWidget(getID("edt_zzc"));

		edt_yk = (EditText) mm.findWidget(getID("edt_yk"));

		// The query goes out only after all five fields are bound, because the reply handler
		// writes straight into them.
		zjcx();
	}

	private void initHbType(int i) {
		spinner_hbdm = (Spinner) mm.findWidget(getID("spinner_hbdm"));
		ArrayAdapter<String> bsAdapter = new ArrayAdapter<String>(
				mm.pleaseKing(), android.R.layout.simple_spinner_item, hbtyName);
		bsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_hbdm.setAdapter(bsAdapter);
		spinner_hbdm
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Example: picking 美元 (position 2) while prePosition is 0 shows the record
						// whose row 0 is "2" and stores 2. Picking 美元 again does nothing.
						if (prePosition == position) {
							return;
						}
						rzrjZJCXSetValue(String.valueOf(position));
						prePosition = position;
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 60) {
			if (Sys.isTimeRefreshTradeQuote(mm)) {
			}
		} else if (eventID == 31
				|| eventID == 11
				|| eventID == 61) {
			String message = data.getString("msg");
			if (eventID == 31
					&& StringUtils.isEmpty(message)) {
				message = "服务器错误！";
			}
			if (eventID == 11
					&& StringUtils.isEmpty(message)) {
				message = "网络连接失败！";
			}
			if (eventID == 61
					&& StringUtils.isEmpty(message)) {
				message = "网络连接超时！";
			}
			// Even a message the server supplies is replaced by the connection-failure text when
			// it is the raw socket error or contains a URL.
			if (!StringUtils.isEmpty(message)
					&& (message.equalsIgnoreCase("Socket is not connected") || message
							.indexOf("http://") != -1)) {
				message = "网络连接失败！";
			}
			mm.showDialog(message);
		} else if (eventID == 417) {
			// These events pass the same position strings as the spinner and onHandleData,
			// matching the order of hbtyName.
			rzrjZJCXSetValue("1");

		} else if (eventID == 418) {
			rzrjZJCXSetValue("2");
		} else if (eventID == 416) {
			rzrjZJCXSetValue("0");
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
		int pos = 0;
		// Reply layout: a 2-byte record count, then count records of seven zero-terminated strings
		// each.
		int count = KUtils.bytes2Short(info.revData, pos);
		pos += 2;

		if (count <= 0) {
			mm.showMessage("无满足条件数据...");
			return;
		}
		// The table holds one row per mapped field and one column per record. Fields that
		// getMappingIndex maps to -1 are dropped.
		String[][] wtQuery = new String[rzrqZjcxIndexs.length][count];
		int[] counts = new int[count];

		int dataLength = 7;
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < dataLength; j++) {
				int len = KUtils.bytes2StringZlen(info.revData, pos);
				int index = KTool.getMappingIndex(j, rzrqZjcxIndexs);
				if (index != -1) {
					wtQuery[index][i] = KUtils.bytes2StringZ(info.revData,
							pos, len);
				}
				// pos advances even for dropped fields, so the next read stays aligned. For count
				// 2, fourteen strings are consumed.
				pos += len;
			}
		}
		rzrqZJCXInfo = wtQuery;
		// After each reply the record whose row 0 is "0" is shown, which matches the spinner's
		// first item.
		rzrjZJCXSetValue("0");
	}

	/**
	 * Scans row 0 for the first column equal to kind and copies rows 1 to 4 of that column into
	 * the text fields. Row 5 goes to the profit field and sets its color. With no match it clears
	 * the fields; with no data yet it only shows the message.
	 */
	private void rzrjZJCXSetValue(String kind) {
		if (rzrqZJCXInfo != null) {
			boolean isHave = false;
			for (int i = 0; i < rzrqZJCXInfo[0].length; i++) {
				if (kind.equals(rzrqZJCXInfo[0][i])) {
					isHave = true;
					for (int j = 0; j < rzrqZJCXInfo.length; j++) {
						if (j == 1) {
							edt_ye.setText(rzrqZJCXInfo[j][i]);
						} else if (j == 2) {
							edt_kyzc.setText(rzrqZJCXInfo[j][i]);
						} else if (j == 3) {
							edt_zqsz.setText(rzrqZJCXInfo[j][i]);
						} else if (j == 4) {
							edt_zzc.setText(rzrqZJCXInfo[j][i]);
						} else if (j == 5) {
							// If the value is not a number, the catch leaves yk at 0, so the text
							// is still shown but drawn in black.
							double yk = 0;
							try {
								yk = Double.parseDouble(rzrqZJCXInfo[j][i]);
							} catch (Exception e) {
							}
							edt_yk.setText(rzrqZJCXInfo[j][i]);
							Log.i("Trade.rzrq", String.format("资金查询,盈亏[%s]", yk));
							if (yk > 0) {
								edt_yk.setTextColor(Color.RED);
							} else if (yk < 0) {
								edt_yk.setTextColor(Color.BLUE);
							} else {
								edt_yk.setTextColor(Color.BLACK);
							}
						}
					}
					break;
				}
			}
			if (!isHave) {
				mm.showMessage("无满足条件数据...");
				edt_ye.setText("");
				edt_kyzc.setText("");
				edt_zqsz.setText("");
				edt_zzc.setText("");
				edt_yk.setText("");
			}
		} else {
			mm.showMessage("无满足条件数据...");
		}
	}

	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};

	@Override
	public void onRefreshUI() {
	}

	/**
	 * 资金查询
	 */
	private void zjcx() {
		Request.requestRegister(mm, 8);
		// With modeID 124 the credit-account fields replace the trade account, password and
		// customer ID. The field order stays the same.
		if (modeID == 124) {
			Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount,
					Sys.xyzjPassword, Sys.deptID, Sys.xykhAccount}, 0, false);
		} else {
			Request.addArray(new String[]{Sys.accountType, Sys.tradeAccount,
					Sys.tradePassword, Sys.deptID, Sys.customerID}, 0, false);
		}
		// Request is driven through static calls in this order: register, add fields, set request
		// ID and command, pack, then start. onHandleData does not check the request ID.
		Request.setRequestID(2908);
		Request.setCmd(1);
		Request.packDES((short) 2,
				(short) 2908);
		Request.startNetWork();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
