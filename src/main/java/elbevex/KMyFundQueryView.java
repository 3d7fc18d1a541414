/*
 * Shows one of ten fund trading lists in a grid, chosen by the mode_id in the task: cancellable
 * orders, net values, holdings, orders, fills, the user's own funds, regular-investment plans,
 * fund accounts, fund codes and historical orders. action(0) builds the grid and sends a request
 * whose fields and function code depend on modeID. onHandleData routes each reply by modeID, or by
 * requestID 500 for risk-test results, to a parser that walks the reply field by field and passes
 * a column-major table to setGridData. onHandleEvent handles paging, batch cancel, own-code edits
 * and forwarding to trade screens. Those events read listID, fundAccountID, fundDTAll and
 * gridData, which only the parsers fill, so a reply must be parsed first.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import common.MyFundUtils;
import common.Req;

import java.lang.reflect.Array;
import java.util.ArrayList;

import mf.K;
import mf.KFMinister;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KMyFundQueryView extends KStkListView {

	/**
	 * Holds the user's own fund code list. Its code string is sent in the third field of every
	 * mode 5 request, and the add, delete and delete-all events edit it.
	 */
	private MyFundUtils fundStockCodes = MyFundUtils.getInstance(mm);
	/**
	 * Start row of the current page in the paged modes 1, 5 and 8. Each page step moves it by
	 * pageCount*2, and a short reply pulls it back so the last page is full.
	 */
	private int indexID = 0;
	/**
	 * Row count of the last own-fund reply, kept static. handleFundMy compares it with the next
	 * reply's count to tell whether the pending addFundCode was accepted. Example: 3 codes are
	 * shown and one is added; a reply with 4 rows gives 3 < 4, so the code is stored.
	 */
	public static int myFundCount = 0;
	/**
	 * Code the user asked to add, waiting to be confirmed by the next own-fund reply; null when
	 * nothing is pending.
	 */
	public static String addFundCode = null;
	/**
	 * Set to 1 by event 302 (class_fund_rg), 2 by 369 (class_fund_sg) and 3 by 378
	 * (class_fund_ransom). getIsTesting and event 19 read it to replay that button after the risk
	 * check; -1 means no button is pending.
	 */
	private int position = -1;		// 风险测试回调返回btn的位置
	/**
	 * Reread from the fundTesting dimen resource at the start of every event. A nonzero value
	 * sends the three trade buttons through the risk check before any screen opens.
	 */
	private int isFundAnswer = 0;
	/**
	 * Code string taken from the task. In event 5 with mode 8, only the value "100" lets the user
	 * go on to the plan screen.
	 */
	private String codes = "";
	/**
	 * Fund account of each row, read from field 15 by handleCD. It appears in the single-row
	 * cancel confirmation.
	 */
	private String[] fundAccountID;
	// 基金代码是否分页查询
	private int fund_code_paging_select = 0;
	// 0撤单 1基金净值 2基金资产 3基金委托 4基金成交 5我的基金 6基金定投 7基金账号 8基金代码 9历史委托
	private int modeID;
	/**
	 * action replaces this array with the fundQueryTitles resource before it reads it, so the
	 * title shown comes from the resource and not from these literals.
	 */
	private static String titles[] = {"基金撤单", "基金净值查询", "基金资产查询", "基金委托查询", "基金成交查询", "我的基金", "基金定投", "基金账号查询", "基金代码", "基金历史委托查询"};
	/**
	 * Resource names for the column labels, indexed by modeID. Mode 9 reuses the mode 3 names, so
	 * history and orders share one layout.
	 */
	private static final String[] arrStrIDs = new String[] { "FundCDStr", "FundJZStr", "FundShareStr", "FundWTStr", "FundCJStr", "FundMyStr", "FundDTStr", "FundZHStr", "FundDMStr", "FundWTStr", };
	/**
	 * Resource names for the field-to-column maps, indexed by modeID. Like the labels, mode 9
	 * shares the mode 3 map.
	 */
	private static final String[] arrIntIDs = new String[] { "FundCDInt", "FundJZInt", "FundShareInt", "FundWTInt", "FundCJInt", "FundMyInt", "FundDTInt", "FundZHInt", "FundDMInt", "FundWTInt" };
	/**
	 * Column labels for the current mode. Every parser sizes its table as itemsNames.length
	 * columns, so action must load this before any reply is parsed.
	 */
	private String[] itemsNames = null;
	/**
	 * Map passed to KTool.getMappingIndex, which gives the column for reply field j. The parsers
	 * treat -1 as "read the field but do not show it".
	 */
	private int[] itemsIndexs = null;
	/**
	 * Contract number of each row, read from field 4 by handleCD. The confirm event sends it
	 * paired with the fund code in column 2.
	 */
	private String listID[];
	/**
	 * Number of rows chosen in the last select event. The confirm event (17) sends it as the item
	 * count and sizes the pair array from it.
	 */
	private int selectCount;
	/** 判定点击撤单列表的哪个按钮(撤单/全部撤单) */
	private int EVENT_REVOKE_ALL;
	/**
	 * Row count of the last holdings reply, stored by handleFE before its empty check.
	 */
	private int fundFende = 0;
	/** 保存基金定投列表记录 */
	private String[][] fundDTAll = null;

	public KMyFundQueryView(KFMinister.KToken token) {
		super(token);
		// modeID indexes the arrays above and selects every branch below, so the task must carry a
		// mode_id from 0 to 9.
		modeID = token.task.getInt("mode_id");
		codes = token.task.getString("code");
	}

	@Override
	public void onBind() {
		// The initial query runs through the same path as pull-to-refresh (event 16).
		action(0);
	}

	public void action(int action) {
		// Labels, field map and title are reloaded on every call. Only action 0 goes on to build
		// the grid and send a request.
		itemsNames = getStringArray(arrStrIDs[modeID]);
		itemsIndexs = getIntArray(arrIntIDs[modeID]);
		titles = getStringArray("fundQueryTitles");
		mm.setTitle(titles[modeID]);
		if (action == 0) {
			int gType = 0;
			// Modes 0 and 3 use grid type 3; every other mode uses type 0.
			if (modeID == 0 || modeID == 3) {
				gType = 3;
			}
			// 读取基金代码是否分页查询
			if (modeID == 8) {
				// A zero value makes mode 8 send one unpaged request through the shared send
				// below. Any other value pages it through fundCodeConnect.
				fund_code_paging_select = mm.getRes().getInteger(mm.getResIdentifier("fund_code_paging_select", "dimen"));
				Log.e(":::fund_code_paging_select", String.format("::::[%s]", fund_code_paging_select));
			}
			
			initGrid(itemsNames, itemsNames.length, gType);

			// Registers for the shared send below. Modes 1 and 5 register inside their helpers, as
			// does paged mode 8 in fundCodeConnect. Mode 9 registers here too, although its query
			// is only sent later from event 1 with the chosen dates.
			if (modeID != 1 && modeID != 5) {
				// 服务器地址注册
				if (modeID == 8) {
					if (fund_code_paging_select == 0) {
						Request.requestRegister(mm, 8);
					}
				} else {
					Request.requestRegister(mm, 8);
				}
			}
			String strs[] = null;
			short func = 0;
			switch (modeID) {
			case 0:// 基金撤单
				// Modes 0 and 3 share function 0xBE and differ only in the last field, "1" for
				// cancellable orders and "0" for all orders.
				strs = new String[] { Sys.accountType, Sys.tradeAccount, null, null, Sys.tradePassword, "1" };
				func = 0xBE;
				break;

			case 1:// 基金净值查询
				fundJZConnect();
				break;

			case 2:// 基金资产查询
				strs = new String[] { Sys.accountType, Sys.tradeAccount, null, "0", Sys.tradePassword };
				func = 0x78;
				break;

			case 3:// 基金委托查询
				strs = new String[] { Sys.accountType, Sys.tradeAccount, null, null, Sys.tradePassword, "0" };
				func = 0xBE;
				break;

			case 4:// 基金成交查询
				strs = new String[] { Sys.accountType, Sys.tradeAccount, null, null, Sys.tradePassword };
				func = 0xC8;
				break;

			case 5:// 我的基金
				// With no stored codes there is nothing to query, so a dialog is shown and no
				// request is sent.
				if (StringUtils.isEmpty(fundStockCodes.getMyCodes())) {
					mm.showDialog("暂无任何数据！");
					return;
				}
				fundCodeMy();
				break;

			case 6:// 基金定投
				strs = new String[] { Sys.accountType, Sys.tradeAccount, null, null, null };
				func = 0x01F6;
				break;

			case 7:// 基金账号查询
				strs = new String[] { Sys.accountType, Sys.tradeAccount, Sys.deptID };
				func = 0x01FA;
				break;

			case 8:// 基金代码
				// 不分页时按原方式查询基金代码
				if (fund_code_paging_select == 0) {
					strs = new String[] { Sys.accountType, Sys.tradeAccount, null, Sys.tradePassword };
					func = 110;
				} else {
					fundCodeConnect();
				}
				break;
			case 9:
				// Sets the K date-picker flags and opens dialog 5. The history request is sent
				// from event 1 once the dates come back.
				K.updateDatePicker = 1;
				K.operation = 2;
				K.datePickerValue = 1;
				mm.showDialog(5);
				break;
			default:
				break;
			}
			// Modes 1 and 5 have already sent from their helpers, and mode 9 waits for dates.
			// Paged mode 8 sent from fundCodeConnect. Every other mode packs strs with its
			// function code and sends. The order addArray, packDES, startNetWork is kept in every
			// request builder in this class.
			if (modeID != 1 && modeID != 5 && modeID != 9) {
				if (modeID == 8) {
					if (fund_code_paging_select == 0) {
						Request.addArray(strs, 0, false);
						Request.packDES((short) 2, func);
						Request.startNetWork();
					}
				} else {
					Request.addArray(strs, 0, false);
					Request.packDES((short) 2, func);
					Request.startNetWork();
				}
			}
		}
	}
	
	/** 基金净值连接(分页) */
	private void fundJZConnect() {
		// Paged net-value request: the account fields, then the start row indexID and the page
		// size pageCount*2, sent with cmd 2 and function 110. Example: with pageCount 10 and
		// indexID 40, rows 40 to 59 are asked for.
		Request.requestRegister(mm, 8);
		String[] strs = new String[] { Sys.accountType, Sys.tradeAccount, null, Sys.tradePassword };
		Request.addArray(strs, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount*2);
		Request.setCmd(2);
		Request.packDES((short) 2, (short) 110);
		Request.startNetWork();
	}

	/** 基金代码连接(分页) */
	private void fundCodeConnect() {
		// Same function 110 and paging numbers as fundJZConnect, without setCmd. The same field
		// array is added a second time after the two paging numbers.
		Request.requestRegister(mm, 8);
		String[] strs = new String[] { Sys.accountType, Sys.tradeAccount, null, Sys.tradePassword };
		Request.addArray(strs, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount*2);
		Request.addArray(strs, 0, false);
		Request.packDES((short) 2, (short) 110);
		Request.startNetWork();
	}

	/** 获取自选基金基金代码 */
	private void fundCodeMy() {
		// Sends the stored own-code string as the third field, plus the paging numbers, with
		// request ID 111 and function 110. handleFundMy parses the reply because the view is in
		// mode 5.
		Request.requestRegister(mm, 8);
		String[] strs = new String[] { Sys.accountType, Sys.tradeAccount, fundStockCodes.getMyCodes(), Sys.tradePassword };
		Request.addArray(strs, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount*2);
		Request.setCmd(2);
		Request.setRequestID(111);
		Request.packDES((short) 2, (short) 110);
		Request.startNetWork();
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// 服务器返回风险测试结果
		if(info.requestID == 500) {
			// A risk-test reply is recognised by request ID 500 before the mode switch, so it is
			// handled the same way in every mode.
			getIsTesting(info);
		} else {
			switch (modeID) {
			case 0:// 基金撤单
				handleCD(info);
				break;

			case 1:// 基金净值查询
				handleFundJZ(info.revData);
				break;

			case 2:// 基金资产查询
				handleFE(info.revData);
				break;

			case 3:// 基金委托查询
				handleCD(info);
				break;

			case 4:// 基金成交查询
				handleCJ(info.revData);
				break;

			case 5:// 我的基金
				handleFundMy(info.revData);
				break;

			case 6:// 基金定投
				if (info.requestID == 503) {
					// The stop-plan reply (request 503 from event 389) is three strings, and only
					// the middle one is kept as the message. An empty message is replaced with a
					// fixed success text. The view then sends class_fund_query with 6 and closes.
					Response r = new Response(info.revData);
					r.getString();
					String xx = r.getUnicodeString();
					r.getString();
					if (StringUtils.isEmpty(xx)) {
						xx = "当前申请委托已提交！";
					}
					mm.showMessage(xx);
					if (modeID == 6) {
						mm.send(getString("class_fund_query"), null, 6);
						mm.close();
					}
				} else {
					handleFundDT(info.revData);
				}
				break;

			case 7:// 基金账号查询
				handleFundZH(info);
				break;

			case 8:// 基金代码查询
				handleFundCodes(info.revData);
				break;
			case 9:
				if(info.requestID == 280) {
					handleCD(info);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles the reply to checkIsRiskTesting. A first string of "100" opens
	 * class_KFundRiskAndTestingHandler with this mode and that value, and nothing else happens.
	 * Otherwise the button stored in position is replayed with the same columns as events 302, 369
	 * and 378. Unlike those events, an empty key still opens the screen: the buy screens open
	 * without a code, and redeem opens with "0".
	 */
	private void getIsTesting(RequestInfo info) {
		byte[] data = info.revData;
		Response r = new Response(data);
		String vTypes = r.getString();
		if (vTypes.equalsIgnoreCase("100")) {
			Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
			extras.putInt("isFundCompanyAccount", 1);
			extras.putInt("modeID", modeID);
			extras.putString("vtype", vTypes);
			mm.send(extras);
			return;
		}
		// Column pairs per mode, as in the event handlers: mode 1 checks key 2 and sends column 5,
		// mode 2 checks key 7 and sends column 0, mode 5 checks key 2 and sends column 6, and mode
		// 8 checks key 3 and sends column 1.
		if (position == 1) {
			if(modeID == 1) {
				// 基金认购
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_rg"), gridData[5][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_rg"));
				}
			} else if(modeID == 2) {
				// 基金认购
				if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
					mm.send(getString("class_fund_rg"), gridData[0][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_rg"));
				}
			} else if(modeID == 5) {
				// 基金认购
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_rg"), gridData[6][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_rg"));
				}
			} else if (modeID == 8) {
				if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
					mm.send(getString("class_fund_rg"), gridData[1][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_rg"));
				}
			}
		} else if (position == 2) {
			if(modeID == 1) {
				// 基金申购
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_sg"), gridData[5][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_sg"));
				}
			} else if(modeID == 2) {
				if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
					mm.send(getString("class_fund_sg"), gridData[0][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_sg"));
				}
			} else if(modeID == 5) {
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_sg"), gridData[6][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_sg"));
				}
			} else if (modeID == 8) {
				if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
					mm.send(getString("class_fund_sg"), gridData[1][selectIndex], 0);
				} else {
					mm.send(getString("class_fund_sg"));
				}
			}
		} else if (position == 3) {
			if(modeID == 1) {
				// 基金赎回
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_ransom"), getKey(2, selectIndex), 0);
				} else {
					mm.send(getString("class_fund_ransom"), "0", 0);
				}
			} else if(modeID == 2) {
				if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
					mm.send(getString("class_fund_ransom"), getKey(7, selectIndex), 0);
				} else {
					mm.send(getString("class_fund_ransom"), "0", 0);
				}
			} else if(modeID == 5) {
				if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
					mm.send(getString("class_fund_ransom"), getKey(2, selectIndex), 0);
				} else {
					mm.send(getString("class_fund_ransom"), "0", 0);
				}
			} else if (modeID == 8) {
				if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
					mm.send(getString("class_fund_ransom"), getKey(3, selectIndex), 0);
				} else {
					mm.send(getString("class_fund_ransom"), "0", 0);
				}
			}
		}
	}

	/** 撤单、委托、历史委托查询 */
	private void handleCD(RequestInfo info) {
		byte[] data = info.revData;
		int pos = 0;
		int len;
		if (info.requestID == 160) {
			// Request 160 is the reply to the batch cancel in event 17. It holds one message, read
			// with bytes2Stringlen and bytes2String, and shown as a dialog.
			len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, 0, len);
			mm.showDialog(msg);
			mm.showDialog(msg, 16);
		} else {
			// A list reply starts with a 2-byte row count. Each row then has 20 fields that must
			// all be read in order, shown or not, or pos would drift into the next field.
			int count = KUtils.bytes2Short(data, pos);
			if (count < 1) {
				mm.showMessage("无满足条件数据...");
				return;
			}
			pos += 2;
			// 保存gridData的行列匹配信息用于设计每行的颜色
			int rowColor[] = new int[count];
			// Both arrays are replaced on every list reply, so their row numbers match the grid
			// rows that the cancel events index.
			listID = new String[count];
			fundAccountID = new String[count];
			int dims[] = { itemsNames.length, count };
			String[][] listData = (String[][]) Array.newInstance(String.class, dims);
			// 列的常规内容
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 20; j++) {
					// The field-to-column lookup runs for every field, including the ones that
					// have no column.
					int index = KTool.getMappingIndex(j, itemsIndexs);
					// Fields 1, 3, 18 and 19 use bytes2Stringlen with one extra byte of step. The
					// others use bytes2StringZlen. Example: a 5-byte field moves pos by 5 in the
					// first branch and by 6 in the second.
					if (j != 1 && j != 3 && j != 18 && j != 19) {// set data;
						len = KUtils.bytes2StringZlen(data, pos);
						if (index != -1)
							listData[index][i] = KUtils.bytes2StringZ(data, pos, len);
						// 获取合同编号
						if (j == 4) {
							// Fields 4 and 15 are kept for cancelling and for the confirmation
							// text, whether or not the field map shows them.
							listID[i] = KUtils.bytes2StringZ(data, pos, len);
						// 获取基金账号
						} else if(j == 15){
							fundAccountID[i] = KUtils.bytes2StringZ(data, pos, len);
						}

					} else {
						len = KUtils.bytes2Stringlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils.bytes2String(data, pos, len);
						}
						pos += 1;
					}
					// This step comes after the read, so every offset above is taken at the start
					// of the field.
					pos += len;
				}
				rowColor[i] = -1;
			}
			// 设置网络数据并刷新界面
			setGridData(listData, new int[][] { rowColor }, null, 2);
			Log.e(":::::handleCD itemIndex", String.format(":::::[%s]", itemIndex));
		}
	}

	/** 历史委托查询 */
	private void handleFundHisWt(RequestInfo info) {
		// Reads and discards Num rows of 20 fields with the Response reader. Rows with no data
		// bring a message, and no grid is built.
		Response r = new Response(info.revData);
		int Num = r.getShort();
		if (Num > 0) {
			for (int i = 0; i < Num; i++) {
				r.getString();
				r.getUnicodeString();
				r.getString();
				r.getUnicodeString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getString();
				r.getUnicodeString();
				r.getUnicodeString();
			}
		} else {
			mm.showMessage("没有相关数据！");
			return;
		}
	}

	/** 基金资产查询 */
	private void handleFE(byte[] data) {
		// Holdings reply: a 2-byte count, then 11 fields per row. Fields 3 and 10 use the
		// length-plus-one-byte reader and the rest use the Z reader.
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		// Stored before the empty check, so a reply with no data leaves 0 here.
		fundFende = count;
		if (count < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		}

		pos += 2;
		int dims[] = { itemsNames.length, count };
		String[][] listData = (String[][]) Array.newInstance(String.class,
				dims);
		int rowColor[] = new int[count];
		// 列的常规内容
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < 11; j++) {
				int index = KTool.getMappingIndex(j, itemsIndexs);
				int len;
				if (j != 3 && j != 10) {// set data;
					len = KUtils.bytes2StringZlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2StringZ(data, pos, len);
				} else {
					len = KUtils.bytes2Stringlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2String(data, pos, len);
					pos += 1;
				}
				pos += len;
			}
			rowColor[i] = -1;
		}
		// 设置网络数据并刷新界面
		setGridData(listData, new int[][] { rowColor }, null, 2);
	}

	/** 基金成交查询 */
	private void handleCJ(byte[] data) {
		// Fills reply: a 2-byte count, then 23 fields per row. Fields 1, 3 and 15 use the
		// length-plus-one-byte reader.
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		if (count < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		}
		pos += 2;
		int dims[] = { itemsNames.length, count };
		String[][] listData = (String[][]) Array.newInstance(String.class,
				dims);
		int rowColor[] = new int[count];
		// 列的常规内容
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < 23; j++) {
				int index = KTool.getMappingIndex(j, itemsIndexs);
				int len;
				if (j != 1 && j != 3 && j != 15) {// set data;
					len = KUtils.bytes2StringZlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2StringZ(data, pos, len);
				} else {
					len = KUtils.bytes2Stringlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2String(data, pos, len);
					pos += 1;
				}
				pos += len;
			}
			rowColor[i] = -1;
		}
		// 设置网络数据并刷新界面
		setGridData(listData, new int[][] { rowColor }, null, 2);
	}

	/** 基金净值查询 */
	private void handleFundJZ(byte[] data) {
		// Net-value reply: a row count and a second short that is read and ignored, then 17 fields
		// per row. Fields 1, 2, 6, 8, 9 and 16 use the length-plus-one-byte reader, and empty
		// values become a single space.
		int pos = 0;
		int Total = KUtils.bytes2Short(data, pos);
		pos += 2;
		KUtils.bytes2Short(data, pos);
		pos += 2;
		Log.e("---------------", String.format("%s:%s", "Total", Total));

		// No rows is only an error on the first page. On a later page a short reply falls through
		// to the step-back below.
		if (indexID == 0 && Total < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		} else {
			// The row count is passed to the base class through upPageCount before the step-back
			// check.
			upPageCount = Total;
			if (Total < pageCount*2 && indexID != 0) {// 不足一页时回退起始位置重新请求
		        // A short later page moves the start back so that the last page is full. Example:
		        // pageCount 10, indexID 40, Total 5 gives 40 - 20 + 5 = 25, and rows 25 to 44 are
		        // asked for. Total 0 gives 20. The result is clamped at 0, and nothing is drawn
		        // until the re-request returns.
		        indexID = indexID - pageCount*2 + Total ;
		        if(indexID < 0) {
		        	indexID = 0;
		        }
		        fundJZConnect();
		        return;
		    } 
			int dims[] = { itemsNames.length, Total };
			String[][] listData = (String[][]) Array.newInstance(String.class, dims);
			int rowColor[] = new int[Total];
			for (int i = 0; i < Total; i++) {
				for (int j = 0; j < 17; j++) {
					int index = KTool.getMappingIndex(j, itemsIndexs);
					int len;
					if (j != 1 && j != 2 && j != 6 && j != 8 && j != 9
							&& j != 16) {// set data;
						len = KUtils.bytes2StringZlen(data, pos);
						String valueS = KUtils.bytes2StringZ(data, pos, len);
						// A blank cell gets a single space rather than staying empty.
						if (StringUtils.isEmpty(valueS)) {
							valueS = " ";
						}
						if (index != -1)
							listData[index][i] = valueS;
					} else {
						len = KUtils.bytes2Stringlen(data, pos);
						String valueUS = KUtils.bytes2String(data, pos, len);
						if (StringUtils.isEmpty(valueUS)) {
							valueUS = " ";
						}
						if (index != -1)
							listData[index][i] = valueUS;
						pos += 1;
					}
					pos += len;
				}
				rowColor[i] = -1;
			}
			// 设置网络数据并刷新界面
			setGridData(listData, new int[][] { rowColor }, null, 2);
		}
	}

	/** 基金代码查询 */
	private void handleFundCodes(byte[] data) {
		int pos = 0;
		// One 2-byte count, then 9 fields per row. Only the count is skipped before the rows, so
		// this layout has no second short.
		int count = KUtils.bytes2Short(data, pos);
		Log.e("------- count,fund_code_paging_select--------", String.format("[%s]:[%s]", count, fund_code_paging_select));
		// 不分页查询
		if(fund_code_paging_select == 0) {
			if (count < 1) {
				mm.showMessage("无满足条件数据...");
				return;
			}
		} else {
			// In paged mode an empty reply on the first page ends the query; an empty reply on a
			// later page falls through to the page backtrack below.
			if (indexID == 0 && count < 1) {
				mm.showMessage("无满足条件数据...");
				return;
			} else {
				// Paged mode steps back the same way as handleFundJZ, but re-requests through
				// fundCodeConnect. Unpaged mode has no step-back and draws whatever arrives.
				upPageCount = count;
				if (count < pageCount*2 && indexID != 0) {// 不足一页时回退起始位置重新请求
			        indexID = indexID - pageCount*2 + count ;
			        if(indexID < 0) {
			        	indexID = 0;
			        }
			        fundCodeConnect();
			        return;
			    } 
			}
		}
		pos += 2;
		int dims[] = { itemsNames.length, count };
		String[][] listData = (String[][]) Array.newInstance(String.class, dims);
		int rowColor[] = new int[count];
		// 列的常规内容
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < 9; j++) {
				int index = KTool.getMappingIndex(j, itemsIndexs);
				int len;
				// Fields 1, 2, 6 and 8 use the length-plus-one-byte reader.
				if (j != 1 && j != 2 && j != 6 && j != 8 && j != 9) {// set
																		// data;
					len = KUtils.bytes2StringZlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2StringZ(data, pos, len);
				} else {
					len = KUtils.bytes2Stringlen(data, pos);
					if (index != -1)
						listData[index][i] = KUtils.bytes2String(data, pos, len);
					pos += 1;
				}
				pos += len;
			}
			rowColor[i] = -1;
		}
		// 设置网络数据并刷新界面
		setGridData(listData, new int[][] { rowColor }, null, 2);
	}

	/** 基金账号查询 */
	private void handleFundZH(RequestInfo info) {
		// Account reply read with Response: a short count, then 8 fields per row. Fields 1, 4, 5
		// and 7 are read with getUnicodeString and the others with getString.
		Response r = new Response(info.revData);
		int Num = r.getShort();
		if (Num < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		} else {
			Log.w(":::::Num", String.format("::::::[%s]", Num));
			int dims[] = { itemsNames.length, Num };
			String[][] listData = (String[][]) Array.newInstance(String.class, dims);
			int rowColor[] = new int[Num];
			for (int i = 0; i < Num; i++) {
				for (int j = 0; j < 8; j++) {
					int index = KTool.getMappingIndex(j, itemsIndexs);
					if (j != 1 && j != 4 && j != 5 && j != 7) {
						String valueS = r.getString();
						if(index != -1)
							listData[index][i] = valueS;
					} else {
						String valueUS = r.getUnicodeString();
						// Field 7 is a comma-separated tag list that fills two columns. ID goes in
						// its mapped column and a phone number goes in the next one. Because of
						// this, the field map must leave room at index+1.
						if(j == 7) {
							if(index != -1) {
								ArrayList<String> arrS = new ArrayList<String>();
								Log.e("::::va", String.format(":::[%s]", valueUS));
								String va[] = valueUS.split(",");
								for(int t = 0; t < va.length; t++) {
									arrS.add(va[t]);
								}
								// Req.sysConfigTag picks each value out of the list by tag name.
								String ID = Req.sysConfigTag(arrS, "ID");
								String MOBILE = Req.sysConfigTag(arrS, "MOBILE");
								String TELNO = Req.sysConfigTag(arrS, "TELNO");
								// A missing ID, or "-1", is shown as a space.
								if(StringUtils.isEmpty(ID) || ID.equalsIgnoreCase("-1")) ID = " ";
								listData[index][i] = ID;
								// MOBILE falls back to TELNO, and a space is shown when both are
								// missing or "-1".
								if(StringUtils.isEmpty(MOBILE) || MOBILE.equalsIgnoreCase("-1")) {
									if(StringUtils.isEmpty(TELNO) || TELNO.equalsIgnoreCase("-1")) {
										MOBILE = " ";
									} else {
										MOBILE = TELNO;
									}
								}
								listData[index+1][i] = MOBILE;
							}
						} else {
							if(index != -1)
								listData[index][i] = valueUS;
						}
					}
				}
				rowColor[i] = -1;
			}
			// 设置网络数据并刷新界面
			setGridData(listData, new int[][] { rowColor }, null, 2);
		}
	}

	/** 基金定投查询 */
	private void handleFundDT(byte[] data) {
		// Plan reply: a short count, then 16 fields per row. Fields 2, 6, 7, 11, 12 and 15 are
		// read with getUnicodeString.
		Response r = new Response(data);
		int Total = r.getShort();
		Log.w(":::::Total", String.format("::::::[%s]", Total));
		if (Total < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		} else {
			// 保存全部定投数据
			int fundDTDims[] = { Total, 16 };
			// Row-major copy of every field, unlike the column-major listData. Event 389 searches
			// it to rebuild the stop-plan request.
			fundDTAll = (String[][]) Array.newInstance(String.class, fundDTDims);
			int listDims[] = { itemsNames.length, Total };
			String[][] listData = (String[][]) Array.newInstance(String.class, listDims);
			// 判断字符串处理类型：0,其他和1,数字加单位
			int layoutStyle[] = new int[] { 0, 1, 1, 1, 1, 1, 1 };
			// Each cell gets its own colour entry here, so setGridData is called with mode 0
			// rather than the one-row form with mode 2 used above.
			int rowColorDims[] = { itemsNames.length, Total };
			int rowColor[][] = (int[][]) Array.newInstance(int.class, rowColorDims);
			for (int i = 0; i < Total; i++) {
				for (int j = 0; j < 16; j++) {
					int index = KTool.getMappingIndex(j, itemsIndexs);
					// Empty shown values are replaced before they are saved, so fundDTAll holds
					// "--" in field 0 and " " elsewhere for shown fields. Fields with no column
					// are saved raw.
					if (j != 2 && j != 6 && j != 7 && j != 11 && j != 12 && j != 15) {
						String s = r.getString();
						if (index != -1) {
							// An empty first field shows as "--"; other empty fields show as a
							// space.
							if (j == 0) {
								if (StringUtils.isEmpty(s)) {
									s = "--";
								}
							} else if(StringUtils.isEmpty(s)) {
								s = " ";
							}
							listData[index][i] = s;
							rowColor[index][i] = -1;
						}
						fundDTAll[i][j] = s;
					} else {
						String us = r.getUnicodeString();
						if (index != -1) {
							if(StringUtils.isEmpty(us)) {
								us = " ";
							}
							listData[index][i] = us;
							rowColor[index][i] = -1;
						}
						fundDTAll[i][j] = us;
					}
				}
			}
			// 设置网络数据并刷新界面
			setGridData(listData, rowColor, layoutStyle, 0);
		}
	}

	@SuppressWarnings("unused")
	private String handleSetDefaultFundCodesSearch(byte[] data) {
		// Reads a fund-code reply in the handleFundCodes layout and returns the first field of the
		// first row. It returns "1" when the count is below 1.
		String code = "";
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		Log.w(":::::count", String.format("::::::[%s]", count));
		if (count < 1) {
			code = "1";
		}
		pos += 2;
		if (count >= 1) {
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 9; j++) {
					int len;
					if (j != 1 && j != 2 && j != 6 && j != 8 && j != 9) {
						len = KUtils.bytes2StringZlen(data, pos);
						String str2 = KUtils.bytes2StringZ(data, pos, len);
						if (i == 0 && j == 0) {
							code = str2;
						}
					} else {
						len = KUtils.bytes2Stringlen(data, pos);
						KUtils.bytes2String(data, pos, len);
						pos += 1;
					}
					pos += len;
				}
			}
		}

		return code;
	}

	/** 我的基金查询 */
	private void handleFundMy(byte[] data) {
		Response r = new Response(data);
		int Total = r.getShort();
		// Same layout as the net-value reply: a row count, a second short that is ignored, and 17
		// fields per row with the same reader split.
		r.getShort();
		Log.e("---------------", String.format("%s:%s", "Total", Total));

		if (indexID == 0 && Total < 1) {
			mm.showMessage("无满足条件数据...");
			return;
		} else {
			upPageCount = Total;
			// A short later page steps back as in handleFundJZ, but re-requests through
			// fundCodeMy.
			if (Total < pageCount*2 && indexID != 0) {// 不足一页时回退起始位置重新请求
		        indexID = indexID - pageCount*2 + Total ;
		        if(indexID < 0) {
		        	indexID = 0;
		        }
		        fundCodeMy();
		        return;
		    } 
			// Layout style 0 marks a plain text column and 1 a number with a unit. Columns 0 and 5
			// are the plain ones here.
			int listDims[] = { itemsNames.length, Total };
			String[][] listData = (String[][]) Array.newInstance(String.class, listDims);
			// 判断字符串处理类型：0,其他和1,数字加单位
			int layoutStyle[] = new int[] { 0, 1, 1, 1, 1, 0, 1, 1 };
			int rowColorDims[] = { itemsNames.length, Total };
			int rowColor[][] = (int[][]) Array.newInstance(int.class, rowColorDims);
			for (int i = 0; i < Total; i++) {
				for (int j = 0; j < 17; j++) {
					int index = KTool.getMappingIndex(j, itemsIndexs);
					if (j != 1 && j != 2 && j != 6 && j != 8 && j != 9 && j != 16) {
						String s1 = r.getString();
						if (index != -1) {
							if (j == 0) {
								if (StringUtils.isEmpty(s1)) {
									s1 = "--";
								}
							} else if (StringUtils.isEmpty(s1)) {
								s1 = " ";
							}
							listData[index][i] = s1;
							rowColor[index][i] = -1;
						}
					} else {
						String us = r.getUnicodeString();
						if (index != -1) {
							if (StringUtils.isEmpty(us)) {
								us = " ";
							}
							listData[index][i] = us;
							rowColor[index][i] = -1;
						}
					}
				}
			}
			Log.e(":::::::myFundCount,Total", String.format("::::::[%s]::[%s]", myFundCount, Total));
			// Growth in the row count means the code pending from event 207 was found, so it is
			// stored now. No growth while a code is pending means the code was unknown, and the
			// message says so. Example: 3 rows before, 4 now gives store; 3 now gives the message.
			if (myFundCount < Total) {
				addToMyFundCodes(addFundCode, true, mm);
			} else {
				if (addFundCode != null) {
					addFundCode = null;
					mm.showMessage("基金代码不存在！");
				}
			}
			// Updated after the comparison, so the next reply is measured against this one.
			myFundCount = Total;
			// 设置网络数据并刷新界面
			setGridData(listData, rowColor, layoutStyle, 0);
		}
	}

	public void addToMyFundCodes(String code, boolean isAdd, KFMinister mm) {
		// A null code, or one shorter than 6 characters, is ignored without a message, and nothing
		// is stored.
		if(code != null && code.length() >= 6) {
			if (fundStockCodes.isExistCode(code)) {
				addFundCode = null;
				mm.showMessage("已存在我的基金中！");
				return ;
			}
			// When isAdd is false, the new code is only queried, together with the existing list,
			// and remembered as pending. handleFundMy stores it later through the isAdd true
			// branch.
			if(!isAdd) {
				addFundCode = code;
				Log.e("::addToMyFundCodes::code", String.format(":::[%s]", code));
				Log.e("::addToMyFundCodes::fundStockCodes.getMyCodes()", String.format(":::[%s]", fundStockCodes.getMyCodes()));
				// "," and "1" are placeholders for an empty list; the delete events write "1".
				// Both are cleared before the list is extended.
				if (fundStockCodes.getMyCodes().equalsIgnoreCase(",") || fundStockCodes.getMyCodes().equalsIgnoreCase("1")) {
					fundStockCodes.setMyCodes("");
				}
				if (StringUtils.isEmpty(fundStockCodes.getMyCodes())) {
					Log.w(":::::::bool", String.format("::::::[%s]", true));
					// With an empty list, myFundCount is lowered by one so that a one-row reply
					// still counts as growth. Example: 0 becomes -1, and a reply of 1 row gives -1
					// < 1, so the code is stored.
					myFundCount --;
					fundStockCodes.RequestMyFund("Z", Sys.tradeAccount, code, Sys.tradePassword, 0, 0, 2, (short) 111);
				} else {
					Log.w(":::::::bool", String.format("::::::[%s]", false));
					// The new code is appended after a comma, so the server returns the whole list
					// plus the candidate.
					fundStockCodes.RequestMyFund("Z", Sys.tradeAccount, fundStockCodes.getMyCodes()+ ","+ code, Sys.tradePassword, 0, 0, 2, (short) 111);
				}
			} else {
				// Confirmed path: the code is saved with its message and the pending code is
				// cleared.
				fundStockCodes.addFundWithShowMsg(code);
				addFundCode = null;
			}
		}
	}

	/** 菜单处理 */
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		// Every branch below is chosen by eventID, and some branches also require a particular
		// modeID. Most of them read state left by the last parsed reply.
		Log.e("::::modeID, eventID ", String.format(":::[%s]-[%s]", modeID, eventID));
		// Read before any branch, so a change to the resource takes effect on the next button
		// press.
		isFundAnswer = mm.getRes().getInteger(mm.getResIdentifier("fundTesting", "dimen"));
		// Next page is only handled for modes 1, 5 and 8, and not for unpaged mode 8. Auto refresh
		// is stopped first.
		if (eventID == 7) {// 下一页
			// 基金代码不分页时不翻页
			if (modeID == 8 && fund_code_paging_select == 0) {
				return;
			}
			if (modeID == 1 || modeID == 5 || modeID == 8) {
				mm.stopAutoRefresh();
				// Example: with pageCount 10, indexID goes from 0 to 20. A short reply then pulls
				// it back in the parser.
				indexID += pageCount*2;
				Log.e("::::EVENT_NEXT_PAGE - indexID", String.format(":::[%s]", indexID));
				if (modeID == 1) {
					// 基金净值
					fundJZConnect();
				} else if (modeID == 5) {// 我的基金
					fundCodeMy();
				} else if (modeID == 8) {
					// 基金代码
					fundCodeConnect();
				}
			}
		} else if (eventID == 6) {// 上一页
			// 基金代码不分页时不翻页
			if (modeID == 8 && fund_code_paging_select == 0) {
				return;
			}
			if (modeID == 1 || modeID == 5 || modeID == 8) {
				mm.stopAutoRefresh();
				// Previous page is clamped at 0, so pressing it on the first page re-requests the
				// first page.
				indexID -= pageCount*2;
				indexID = indexID < 0 ? 0 : indexID;
				Log.e("::::EVENT_PREV_PAGE - indexID", String.format(":::[%s]", indexID));
				if (modeID == 1) {
					// 基金净值
					fundJZConnect();
				} else if (modeID == 5) {// 我的基金
					fundCodeMy();
				} else if (modeID == 8) {
					// 基金代码
					fundCodeConnect();
				}
			}
		} else if (eventID == 300 || eventID == 301 || eventID == 362 || eventID == 363) {
			// 勾选个数
			selectCount = 0;
			// Events 301 and 363 count every row, while 300 and 362 count checked rows. index ends
			// on the last counted row, which is the only row when selectCount is 1.
			int index = 0;
			for (int i = 0; i < itemIndex; i++) {
				if (rowSelected[i] || eventID == 301 || eventID == 363) {
					index = i;
					selectCount++;
				}
			}
			// An empty selection shows the no-selection message; 300 and 362 revoke only the
			// checked rows.
			if (selectCount == 0) {
				mm.showMessage("您还没选择要撤单的基金！");
				return;
			}
			// 记录撤单按钮
			EVENT_REVOKE_ALL = eventID;
			// 撤单提示
			String info = "共有" + selectCount + "笔委托需要撤单，请确认！";
			// For one row the dialog shows columns 2 and 3 with that row's contract and account.
			// For several rows it shows only the count. Yes raises event 17, and no raises 18.
			if (selectCount == 1) {
				info = "操作类别：撤单";
				info += "\n基金代码：" + gridData[2][index];
				info += "\n基金名称：" + gridData[3][index];
				info += "\n合同编号：" + listID[index];
				info += "\n基金账户：" + fundAccountID[index];
			}
			mm.showYesNoDialog("撤单确定", info, "确定", "取消", 17, 18);
		} else if (eventID == 17) {// 确认撤单
			// Batch cancel request: the account fields, a short item count, then one code and
			// contract pair per chosen row. It carries request ID 160, so handleCD shows the
			// server's message.
			String strs[] = new String[] { Sys.accountType, Sys.tradeAccount, Sys.tradePassword, Sys.tradeMark };
			Request.requestRegister(mm, 8);
			Request.addArray(strs, 0, false);
			Request.addShort((short) selectCount);

			if (selectCount > 0) {
				// 撤单参数
				String strs2[] = new String[selectCount * 2];
				int index = 0;
				// Rows are chosen by the same rule as in the select event, using the event ID
				// saved there. Example: checked rows 1 and 4 give [code1, id1, code4, id4].
				for (int i = 0; i < itemIndex; i++) {
					if (rowSelected[i] || EVENT_REVOKE_ALL == 301 || EVENT_REVOKE_ALL == 363) {
						strs2[index] = gridData[2][i];
						strs2[index + 1] = listID[i];
						index += 2;
					}
				}
				Request.addArray(strs2, 0, false);
			}
			Request.setRequestID(160);
			Request.setCmd(0);
			Request.packDES((short) 2, (short) 160);
			// Sent with startNetWorkBg while a progress dialog is shown.
			Request.startNetWorkBg();
			mm.showProgressDialog("正在提交请求...请稍候!");
		} else if (eventID == 102) {// 基金详情
			if (modeID == 5) {
				mm.showDialog(10);
			}
			return;
		} else if (eventID == 207) {// 添加基金代码
			if (modeID == 5) {
				// Starts the unconfirmed add for the code passed in the bundle; handleFundMy
				// finishes it.
				addToMyFundCodes(data.getString("code"), false, mm);
			}
		} else if (eventID == 103) {// 删除基金代码
			// Deletes the selected row's code, read from key 2. An empty list is stored as "1" and
			// the view goes back to class_fund_query with 5; otherwise the shortened list is
			// requested again.
			if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
				fundStockCodes.delCode(getKey(2, selectIndex));
				if (StringUtils.isEmpty(fundStockCodes.getMyCodes()) || fundStockCodes.getMyCodes().length() == 0) {
					fundStockCodes.setMyCodes("1");
				}
				if (fundStockCodes.getMyCodes().equalsIgnoreCase("1")) {
					// 不再刷新，直接返回基金入口
					mm.send(getString("class_fund_query"), null, 5);
					mm.close();
				} else {
					fundStockCodes.RequestMyFund("Z", Sys.tradeAccount, fundStockCodes.getMyCodes(), Sys.tradePassword, 0, 0, 2,(short) 111);
				}
				Log.w("::::EVENT_DELCODE:::getKey(2,selectIndex),fundStockCodes.getMyCodes()", String.format("::::::[%s]::[%s]", getKey(2, selectIndex), fundStockCodes.getMyCodes()));
			}
		} else if (eventID == 104) {// 删除全部基金
			// Only asks for confirmation. The yes button raises event 176.
			mm.showYesNoDialog("删除提示！", "您确定删除全部自选股票吗？", "确定", "取消", 176, 18);
		} else if (eventID == 176) {// 确认删除全部
			// Nothing is deleted when the list is already empty. After the delete, the list is set
			// to the "1" placeholder and the view leaves, as in event 103.
			if (StringUtils.isEmpty(fundStockCodes.getMyCodes())) {
				return;
			}
			fundStockCodes.delAllCode();
			if (StringUtils.isEmpty(fundStockCodes.getMyCodes()) || fundStockCodes.getMyCodes().length() == 0) {
				fundStockCodes.setMyCodes("1");
				// 不再刷新，直接返回基金入口
				mm.send(getString("class_fund_query"), null, 5);
				mm.close();
			}
			Log.w(":::EVENT_DEL_ALL_OK::::fundStockCodes.getMyCodes()", String.format("::::::[%s]", fundStockCodes.getMyCodes()));
		} else if (eventID == 60) {
			// 定时刷新
			if(Sys.isTimeRefreshQuote(mm)) {
				// Timed refresh re-requests the own list only when Sys.isTimeRefreshQuote allows
				// it.
				fundStockCodes.RequestMyFund("Z", Sys.tradeAccount,
						fundStockCodes.getMyCodes(), Sys.tradePassword, 0, 0,
						2, (short) 111);
				mm.stopAutoRefresh();
			}
		}
		// 基金定投菜单
		else if (eventID == 388) {
			if (modeID == 6) {
				mm.send(getString("class_KFundDTSQHandler"), null, 0);
				mm.close();
			}
		}
		// 基金定投，选择某个基金
		else if (eventID == 202) {
			if (modeID == 6) {
				// Opens the plan screen with the selected row's key 6 and argument 1. Event 388
				// opens the same screen with no code.
				if (!StringUtils.isEmpty(getKey(6, selectIndex))) {
					mm.send(getString("class_KFundDTSQHandler"), getKey(6, selectIndex), 1);
					mm.close();
				}
			}
		}
		// 基金定投，提交终止定投委托
		else if (eventID == 389) {
			if (modeID == 6) {
				// 基金公司名称
				String fundCompanyName = "";
				// 前端收费方式下标
				String fund_charge_way_index = "";
				// 选中基金所在行
				int index = -1;
				
				// Finds the row by matching any of the 16 saved fields against the selected code,
				// so a row whose other field equals that code also matches.
				if (fundDTAll == null) {
					mm.showMessage( "未查找到相关信息！");
					return;
				}
				// Stops with a message when no saved row matches.
				outerloop: for(int i = 0; i < fundDTAll.length; i++) {
					for(int j = 0; j < fundDTAll[i].length; j++) {
						if(fundDTAll[i][j].equalsIgnoreCase(getKey(6, selectIndex))){
							index = i;
							break outerloop;
						}
					}
				}
				if(index == -1) {
					mm.showMessage("未查找到相关信息！");
					return;
				}
				// 协议编号 	fid= 14
				String protocolCode = fundDTAll[index][14];
				// 定投金额 	fid= 5
				String fund_terminally_dt_amount = fundDTAll[index][5];
				// fid=8
				String zqsl = fundDTAll[index][8];
				// fid=7
				String kkrValue = fundDTAll[index][7];
				// 扣款时间值	fid=11
				String protocol_time_value = fundDTAll[index][11];
				// fid= 9
				String fund_effective_failure_count = fundDTAll[index][9];
				
				// Saved fields 14, 5, 8, 7, 11 and 9 fill the request. Fund company name and
				// charge-way index are sent empty.
				Log.e("::: protocolCode,fund_terminally_dt_amount,zqsl,kkrValue,protocol_time_value,fund_effective_failure_count", String.format(":::[%s]-[%s]-[%s]-[%s]-[%s]-[%s]", 
						protocolCode,fund_terminally_dt_amount,zqsl,kkrValue,protocol_time_value,fund_effective_failure_count));
				// 委托参数
				String strs[] = new String[17];
				strs[0] = "Z";
				strs[1] = Sys.tradeAccount;
				strs[2] = "2";
				strs[3] = "3";
				strs[4] = protocolCode;
				strs[5] = getKey(6, selectIndex);
				strs[6] = fundCompanyName;
				strs[7] = fund_charge_way_index;
				strs[8] = fund_terminally_dt_amount;
				strs[9] = "3";
				strs[10] = "2";
				strs[11] = zqsl;
				strs[12] = kkrValue;
				strs[13] = protocol_time_value;
				strs[14] = null;
				strs[15] = fund_effective_failure_count;
				strs[16] = Sys.tradeMark;
				// Request ID 503 routes the reply to the mode 6 branch of onHandleData, which
				// shows the message and reloads.
				Request.requestRegister(mm, 8);
				Request.addArray(strs, 0, false);
				Request.setRequestID(503);
				Request.packDES((short) 2, (short) 503);
				Request.startNetWorkBg();
				mm.showProgressDialog("正在提交请求...请稍候!");
				return;
			}
		}
		// 基金代码查看风险测试回调
		else if(eventID == 5) {
			// Only mode 8, with codes equal to "100" and a non-empty key 3, goes on to the plan
			// screen.
			if(!StringUtils.isEmpty(codes)) {
				if (modeID == 8) {
					// 风险测试结果返回100时可访问
					if(codes.equalsIgnoreCase("100") && !StringUtils.isEmpty(getKey(3, selectIndex))) {
						mm.send(getString("class_KFundDTSQHandler"), getKey(3, selectIndex), 0);
						mm.close();
					}
				}
			}
		} else if (eventID == 302) {
			if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
				// 需要风险测试
				if (isFundAnswer != 0) {
					// With the risk check on, the button is stored and the check is started.
					// getIsTesting handles its reply and replays the button.
					position = 1;
					KMyListHandler.checkIsRiskTesting(mm);
					return;
				}
				// Without the check, the selected row opens the target directly, and nothing
				// happens when the key is empty.
				if(modeID == 1) {
					// 基金认购
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_rg"), gridData[5][selectIndex], 0);
					}
				} else if(modeID == 2) {
					// 基金认购
					if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
						mm.send(getString("class_fund_rg"), gridData[0][selectIndex], 0);
					}
				} else if(modeID == 5) {
					// 基金认购
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_rg"), gridData[6][selectIndex], 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
						mm.send(getString("class_fund_rg"), gridData[1][selectIndex], 0);
					}
				}
			}
		} else if (eventID == 369) {
			// Same flow as event 302, storing position 2 and opening class_fund_sg.
			if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
				// 需要风险测试
				if (isFundAnswer != 0) {
					position = 2;
					KListHandler.checkIsRiskTesting(mm);
					return;
				}
				if(modeID == 1) {
					// 基金申购
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_sg"), gridData[5][selectIndex], 0);
					}
				} else if(modeID == 2) {
					if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
						mm.send(getString("class_fund_sg"), gridData[0][selectIndex], 0);
					}
				} else if(modeID == 5) {
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_sg"), gridData[6][selectIndex], 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
						mm.send(getString("class_fund_sg"), gridData[1][selectIndex], 0);
					}
				}
			}
		} else if (eventID == 378) {
			// Same flow again, storing position 3 and opening class_fund_ransom with the key value
			// itself rather than a grid column.
			if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
				// 需要风险测试
				if (isFundAnswer != 0) {
					position = 3;
					KMyListHandler.checkIsRiskTesting(mm);
					return;
				}
				if(modeID == 1) {
					// 基金赎回
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_ransom"), getKey(2, selectIndex), 0);
					}
				} else if(modeID == 2) {
					if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
						mm.send(getString("class_fund_ransom"), getKey(7, selectIndex), 0);
					}
				} else if(modeID == 5) {
					if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
						mm.send(getString("class_fund_ransom"), getKey(2, selectIndex), 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
						mm.send(getString("class_fund_ransom"), getKey(3, selectIndex), 0);
					}
				}
			}
		}
		// 基金风险测试回调
		else if(eventID == 19) {
			// Risk-test callback: opens class_KFundRiskAndTestingHandler with a modeID that
			// encodes button and view. Position 1 gives 13, 14, 22, 15 for view modes 1, 2, 5, 8;
			// position 2 gives 16, 17, 23, 18; position 3 gives 19, 20, 24, 21.
			if(isFundAnswer != 0) {
				if(position == 1) {
					if(modeID == 1) {
						// 基金认购
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 13);
							extras.putString("fundCode", gridData[5][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 2) {
						// 基金认购
						if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 14);
							extras.putString("fundCode", gridData[0][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 5) {
						// 基金认购
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 22);
							extras.putString("fundCode", gridData[6][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 15);
							extras.putString("fundCode", gridData[1][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					}
				} else if (position == 2) {
					// The buy buttons pass a grid column as fundCode, while redeem passes the key
					// value.
					if(modeID == 1) {
						// 基金申购
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 16);
							extras.putString("fundCode", gridData[5][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 2) {
						if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 17);
							extras.putString("fundCode", gridData[0][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 5) {
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 23);
							extras.putString("fundCode", gridData[6][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 18);
							extras.putString("fundCode", gridData[1][selectIndex]);
							mm.send(extras);
							mm.close();
						}
					}
				} else if (position == 3) {
					if(modeID == 1) {
						// 基金赎回
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 19);
							extras.putString("fundCode", getKey(2, selectIndex));
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 2) {
						if (!StringUtils.isEmpty(getKey(7, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 20);
							extras.putString("fundCode", getKey(7, selectIndex));
							mm.send(extras);
							mm.close();
						}
					} else if(modeID == 5) {
						if (!StringUtils.isEmpty(getKey(2, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 24);
							extras.putString("fundCode", getKey(2, selectIndex));
							mm.send(extras);
							mm.close();
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKey(3, selectIndex))) {
							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
							extras.putInt("isFundCompanyAccount", 1);
							extras.putInt("modeID", 21);
							extras.putString("fundCode", getKey(3, selectIndex));
							mm.send(extras);
							mm.close();
						}
					}
				}
			}
		} else if (eventID == 14) {// 交易首页
			// When logged in, the title string is read and the view closes. Otherwise the login
			// screen opens with go set to 3 and the view closes.
			if (Sys.isLogined) {
				int id_title_fund = mm.getResIdentifier("title_fund", "string");
				mm.getRes().getString(id_title_fund);
			} else {
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go", 3);
				mm.send(extras);
			}
			mm.close();
		}
		/** 进入历史委托查询 */
		else if (eventID == 367) {
			if (modeID == 3) {
				mm.send(getString("class_fund_query"), null, 9);
				mm.close();
			}
		}
		/** 设置查询日期 */
		else if (modeID == 9 && eventID == 1) {
			// History query: the date range from the picker, request ID 280, function 280. The
			// mode 9 branch of onHandleData parses only that ID.
			String begin = data.getString("date_begin");
			String end = data.getString("date_end");
			Request.requestRegister(mm, 8);
			if (modeID == 9) {
				Log.e("::::Sys.accountType, Sys.tradeAccount, begin,end", String.format("::::[%s][%s][%s][%s]", Sys.accountType, Sys.tradeAccount, begin, end));
				String[] strs = new String[] { Sys.accountType, Sys.tradeAccount, Sys.tradePassword, begin, end, null };
				Request.addArray(strs, 0, false);
				Request.setRequestID(280);
				Request.packDES((short) 2, (short) 280);
			}
			Request.startNetWork();
		}
		/** 选择查询日期 */
		else if (eventID == 368) {
			// 设置日期选择
			K.updateDatePicker = 1;
			K.operation = 2;
			K.datePickerValue = 1;
			mm.showDialog(5);
		}
		/** 返回基金委托查询 */
		else if (modeID == 9 && eventID == 365) {
			if (modeID == 9) {
				// The mode is set to 3 before sending, so the orders list is reopened rather than
				// the history list.
				modeID = 3;
			}
			mm.send(getString("class_fund_query"), null, modeID);
			mm.close();
		} else if (eventID == 23) {
			// 确认退出登录
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		// 下拉刷新
		} else if (eventID == 16) { 
			// Pull-to-refresh reruns action(0) without resetting indexID, so paged modes reload
			// the current page.
			mm.stopAutoRefresh();
			action(0);
		}
	}

	/**
	 * Returns the value in column keyIndex minus url for the given row, or null before any grid
	 * data exists. Example: keyIndex 10 and url 2 read column 8.
	 */
	public String getKey(int url, int index) {
		String s = null;
		if (gridData != null) {
			// The row is clamped into the range 0 to itemIndex - 1, so an unset selection such as
			// -1 reads the first row.
			if (index < 0) {
				index = 0;
			}
			if (index >= itemIndex) {
				index = itemIndex - 1;
			}
			s = gridData[(keyIndex - url)][index];
		}
		return s;
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public int getUIType() {
		return 0x1E0002;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onRefreshUI() {
		
	}

	/** 菜单条设计 */
	@SuppressWarnings("static-access")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu resource chosen by mode. Modes 4 and 7 share menu_fund_cj.
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuid = 0;
		switch (modeID) {
		case 0:// 撤单
			menuid = mm.getResIdentifier("menu_revoke_all", "menu");
			break;

		case 1:// 基金净值
			menuid = mm.getResIdentifier("menu_fund_jz", "menu");
			break;

		case 2:// 基金资产
			menuid = mm.getResIdentifier("menu_fund_share", "menu");
			break;

		case 3:// 基金委托
			menuid = mm.getResIdentifier("menu_fund_wt_his", "menu");
			break;

		case 4:// 基金成交
			menuid = mm.getResIdentifier("menu_fund_cj", "menu");
			break;

		case 5:// 我的基金
			menuid = mm.getResIdentifier("menu_fund_my", "menu");
			break;

		case 6:// 基金定投
			menuid = mm.getResIdentifier("menu_fund_dt", "menu");
			break;

		case 7:// 基金账号
			menuid = mm.getResIdentifier("menu_fund_cj", "menu");
			break;

		case 8:// 基金代码
			menuid = mm.getResIdentifier("menu_fundcodes", "menu");
			break;
			
		case 9:// 历史委托
			menuid = mm.getResIdentifier("menu_fund_wt", "menu");
			break;

		default:
			// An unknown mode gets no menu.
			return false;
		}
		inflater.inflate(menuid, menu);
		return true;
	}
}
