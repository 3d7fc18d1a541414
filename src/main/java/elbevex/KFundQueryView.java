/*
 * Drives one fund-trading list screen whose content is chosen by modeID, which is read from the
 * task at construction: cancellable orders, net values, shares, orders, fills, a personal watch
 * list, regular-investment plans, accounts, the fund code table, order history or fund companies.
 * action(0) loads the column titles and the field-to-column mapping for that mode, builds the grid
 * and packs a request through the static Request builder, always in the order requestRegister, add
 * fields, optional setCmd/setRequestID, packDES, start. onHandleData sends each reply to a parser
 * that walks the byte payload record by record into column-major grid data. onHandleEvent handles
 * menu, dialog and timer events: paging by moving indexID, order cancellation, watch-list edits,
 * plan revocation, and an optional risk check that parks a buy or redeem action in position.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import common.MyFundUtils;
import common.Req;

import java.util.ArrayList;

import mf.K;
import mf.KFMinister;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * Each instance serves a single mode. Another mode is reached by sending a fresh screen with a new
 * mode id and closing this one; event 365 rewrites modeID from 9 to 3 before doing so.
 */
public class KFundQueryView extends KStkListView {
	/**
	 * Watch-list code waiting for confirmation. addToMyFundCodes sets it when it quotes the code,
	 * and handleFundMy later commits it or reports it as missing, then clears it. Being static, it
	 * is shared by all instances.
	 */
	public static String addFundCode;
	/**
	 * Static row count of the last watch-list reply. handleFundMy compares the next reply's count
	 * with it to tell whether a pending code came back with a row.
	 */
	public static int myFundCount = 0;// 我的基金代码个数
	/**
	 * Fallback titles by mode. action replaces this array with the fundQueryTitles resource before
	 * indexing it, so that resource needs at least eleven entries in this order.
	 */
	private static String titles[] = { "基金撤单", "基金净值查询", "基金份额查询", "基金委托查询",
			"基金成交查询", "我的基金", "基金定投", "基金账号查询", "基金代码", "基金历史委托查询", "基金公司查询" };
	/**
	 * Resource names of each mode's column-title arrays, indexed by modeID; modes 3 and 9 share
	 * one set of columns.
	 */
	private static final String arrStrIDs[] = { "FundCDStr", "FundJZStr",
			"FundShareStr", "FundWTStr", "FundCJStr", "FundMyStr", "FundDTStr",
			"FundZHStr", "FundDMStr", "FundWTStr", "FundCompanyStr" };
	/**
	 * Resource names of each mode's int arrays mapping wire field numbers to grid columns, for
	 * KTool.getMappingIndex; modes 3 and 9 share an entry here as well.
	 */
	private static final String arrIntIDs[] = { "FundCDInt", "FundJZInt",
			"FundShareInt", "FundWTInt", "FundCJInt", "FundMyInt", "FundDTInt",
			"FundZHInt", "FundDMInt", "FundWTInt", "FundCompanyInt", };
	/**
	 * Column titles of the current mode; their count sizes the first dimension of every grid built
	 * here.
	 */
	private String[] itemsNames;
	/**
	 * Mapping loaded together with itemsNames. A field whose mapped index is -1 is still parsed,
	 * so the cursor stays aligned, but it is not shown.
	 */
	private int[] itemsIndexs;
	/**
	 * Contract numbers by row, taken from field 4 of each order record in handleCD and sent with
	 * the fund code in the cancel request.
	 */
	private String listID[];// 合同编号
	/**
	 * Fund accounts by row, taken from field 15 and shown only in the single-order cancel prompt.
	 */
	private String[] fundAccountID;// 基金帐户
	/**
	 * Rows counted by the last cancel event; it sizes the pair array of the cancel request built
	 * for event 17.
	 */
	private int selectCount;// 选择要撤单的个数
	/**
	 * Event that opened the cancel prompt. Event 17 reads it to decide whether every row (301 or
	 * 363) or only ticked rows go into the request.
	 */
	private int EVENT_REVOKE_ALL;
	/**
	 * Holds the watch-list codes as one string and sends their quote request, ID 111, through
	 * RequestMyFund.
	 */
	private MyFundUtils fundStockCodes = MyFundUtils.getInstance(mm);
	/**
	 * Trade parked behind a risk check: 1 subscribe, 2 purchase, 3 redeem, -1 none. Events 302,
	 * 369 and 378 set it; getIsTesting and event 19 read it.
	 */
	protected int position = -1;
	/**
	 * Reread from the fundTesting dimen resource on every event. A non-zero value sends buy and
	 * redeem actions through the risk check first.
	 */
	protected int isFundAnswer = 0;
	/**
	 * The task's code value. In mode 8 the value 100 makes row selection open the plan form; any
	 * non-empty value keeps mode 10 rows from opening the code table.
	 */
	protected String codes = "";
	/**
	 * Record count of the last share reply.
	 */
	protected int fundFende = 0;
	/**
	 * Every parsed field of each plan, indexed [row][field 0..15], kept so event 389 can rebuild
	 * the revoke request. It stays null until a non-empty plan reply arrives.
	 */
	private String[][] fundDTAll = null;
	/**
	 * Read from the fund_code_paging_select dimen in mode 8. With 0 the code table comes in one
	 * request and the paging events are ignored; with 1 it is paged through indexID.
	 */
	private int fund_code_paging_select = 0;
	/**
	 * Company filter for the code table. Null requests all funds; any other value requests only
	 * that company's funds with cmd 3.
	 */
	protected String companyCode = "";

	/**
	 * Indexes arrStrIDs, arrIntIDs and titles, so it has to stay within 0..10.
	 */
	protected int modeID ;/*
	 * 0-撤单,1-净值查询,2-份额查询,3-委托查询,4-成交查询,5-我的基金,6-定投,
	 * 7-账号查询,8-基金代码列表,9-历史委托查询,10-基金公司查询
	 */

	public KFundQueryView(KFMinister.KToken token) {
		// The base class is built before the task values are read. The first request is started by
		// onBind, not by the constructor.
		super(token);
		modeID = token.task.getInt("mode_id");
		codes = token.task.getString("code");
		companyCode = token.task.getString("company_code");
	}

	@Override
	public void onBind() {
		// Only action 0 builds the grid and requests data; any other value just reloads the
		// titles.
		action(0);
	}

	/**
	 * Loads titles and the column mapping for modeID; with action 0 it also builds the grid and
	 * issues the mode's first request. Events 16 and 205 call it again to reload. Modes 1, 5, 8
	 * and 10 send through their own helpers, mode 9 only opens the date picker, and the other
	 * modes share the send at the end.
	 */
	public void action(int action) {
		itemsNames = getStringArray(arrStrIDs[modeID]);
		itemsIndexs = getIntArray(arrIntIDs[modeID]);
		titles = getStringArray("fundQueryTitles");
		mm.setTitle(titles[modeID]);
		if (action == 0) {
			// Type 3 makes order rows selectable; the cancel events read that selection through
			// rowSelected.
			int gType = 0;// 默认数据
			if (modeID == 0 || modeID == 3) {// 基金撤单、基金委托查询
				gType = 3;// 委托表 可选状态
			}

			// Mode 8's paging choice is read here because the register call and the request below
			// both branch on it.
			if (modeID == 8) {// 基金代码列表分页
				fund_code_paging_select = mm.getRes().getInteger(mm
						.getResIdentifier("fund_code_paging_select", "dimen"));
				Log.e(":::fund_code_paging_select", String.format("::::[%s]",
						fund_code_paging_select));
			}
			initGrid(itemsNames, itemsNames.length, gType);

			// Modes 1 and 5 register inside their connect helpers, and mode 8 registers here only
			// when paging is off.
			if (modeID == 1 || modeID == 5) {

			} else {
				if (modeID == 8) {
					if (fund_code_paging_select == 0) {
						Request.requestRegister(mm, 8);
					}
				} else {
					Request.requestRegister(mm, 8);
				}
			}

			// reqBody stays null and reqID stays 0 for modes 1, 5, 8, 9 and 10, and the shared
			// send below skips those modes.
			String reqBody[] = null;
			short reqID = 0;
			switch (modeID) {
			case 0:// 基金撤单
				// 请求：用户类型、帐户、金额、份额、交易密码、是否显示全部记录（“1”显示全部）
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						null, null, Sys.tradePassword, "1" };
				reqID = 190;
				break;
			case 1:// 基金净值查询
				fundJZConnect();
				break;
			case 2:// 基金份额查询
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						null, "0", Sys.tradePassword };
				reqID = 120;
				break;
			case 3:// 基金委托查询
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						null, null, Sys.tradePassword, "0" };
				reqID = 190;
				break;
			case 4:// 基金成交查询
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						null, null, Sys.tradePassword };
				reqID = 200;
				break;
			case 5:// 我的基金
				// An empty watch list resets the static count and shows a no-data dialog; no
				// request is sent.
				if (StringUtils.isEmpty(this.fundStockCodes.getMyCodes())) {
					myFundCount = 0;
					mm.showDialog("暂无任何数据！");
				} else {
					fundCodeMy();
				}
				break;
			case 6:// 基金定投
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						null, null, null, Sys.tradePassword };
				reqID = 502;
				break;
			case 7:// 基金账号查询
				reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
						Sys.deptID, Sys.tradePassword };
				reqID = 506;
				break;
			case 8:// 基金代码表
				// Without paging the whole table is requested. With paging fundCodeListConnect
				// starts at the current indexID. Both paths apply the same company check.
				if (fund_code_paging_select == 0) {
					if (companyCode == null) {
						reqID = 110;
						fundCodeConnect();
					} else {
						fundCompanyCodeConnect(companyCode);
					}
				} else if (fund_code_paging_select == 1) {// 自带翻页
					fundCodeListConnect();
				}

				break;
			case 9:// 历史委托 输入时间
				// Sets the shared date-picker state, then shows dialog 5; the picked dates are
				// handled later as event 1 with date_begin and date_end.
				K.updateDatePicker = 1;
				K.operation = 2;
				K.datePickerValue = 1;
				mm.showDialog(5);
				break;

			case 10:// 基金公司数据
				fundCompanyConnect();
				break;
			default:

				break;
			}
			// Shared send for modes 0, 2, 3, 4, 6 and 7. The body fields go first, requests 502
			// and 506 get cmd 1, and the packet is then packed with 2 and the mode's request ID.
			if (modeID == 1 || modeID == 5 || modeID == 8 || modeID == 9 || modeID == 10) {

			} else {
				Request.addArray(reqBody, 0, false);

				if (reqID == 502 || reqID == 506) {
					Request.setCmd(1);
				}
				Request.packDES((short) (2), reqID);
				Request.startNetWork();
			}
		}
	}

	/**
	 * Requests one page of net values, request 110 with cmd 2, starting at record indexID and
	 * asking for pageCount*2 records. handleFundJZ and the paging events call it again after
	 * moving indexID.
	 */
	private void fundJZConnect() {
		Request.requestRegister(mm, 8);
		String[] reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
				null, Sys.tradePassword };
		Request.addArray(reqBody, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount * 2);
		Request.setCmd(2);

		Request.packDES((short) 2, (short) 110);
		// 启动数据交易
		Request.startNetWork();

	}

	/**
	 * Requests the fund company list, request 210, with no paging fields; handleFundCompanys
	 * parses the reply.
	 */
	private void fundCompanyConnect() {
		Request.requestRegister(mm, 8);
		String[] reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
				null, Sys.tradePassword };
		Request.addArray(reqBody, 0, false);
		Request.packDES((short) (2), (short) 210);
		Request.startNetWork();
	}

	/** The fund code list, only the given company's funds when a company code was passed. */
	private void fundCodeListConnect() {
		// Mode 8 re-requests a page only through this method, both in the paging events and in
		// handleFundCodes' rollback, so the company filter carries through every page.
		if (companyCode == null) {
			fundCodeConnect();
		} else {
			fundCompanyCodeConnect(companyCode);
		}
	}

	/**
	 * Requests a code-table page from indexID as request 110; no cmd is set here.
	 */
	protected void fundCodeConnect() {
		Request.requestRegister(mm, 8);
		String[] reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
				null, Sys.tradePassword };
		Request.addArray(reqBody, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount * 2);
		Request.addArray(reqBody, 0, false);
		Request.packDES((short) 2, (short) 110);
		// 启动数据交易
		Request.startNetWork();
	}

	/**
	 * Uses the same paging window as fundCodeConnect, with the company code added as a trailing
	 * string and cmd 3.
	 */
	protected void fundCompanyCodeConnect(String code) {
		Request.requestRegister(mm, 8);
		String[] reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
				null, Sys.tradePassword };
		Request.addArray(reqBody, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount * 2);
		Request.addString(code, false);
		Request.setCmd(3);
		Request.packDES((short) 2, (short) 110);
		// 启动数据交易
		Request.startNetWork();
	}

	/**
	 * Quotes the watch list. The codes string from MyFundUtils is the third body field, followed
	 * by the paging window, cmd 2 and request ID 111, and the packet is packed as 110.
	 */
	private void fundCodeMy() {
		Request.requestRegister(mm, 8);

		String[] reqBody = new String[] { Sys.accountType, Sys.tradeAccount,
				fundStockCodes.getMyCodes(), Sys.tradePassword };
		Request.addArray(reqBody, 0, false);
		Request.addInt32(indexID);
		Request.addInt32(pageCount * 2);
		Request.setCmd(2);
		Request.setRequestID(111);
		Request.packDES((short) 2, (short) 110);
		// 启动数据交易
		Request.startNetWork();
	}

	@Override
	public void onHandleData(RequestInfo info) {

		// Request 500 carries the risk-test result and is checked before modeID, because modes 1,
		// 2, 5 and 8 can all ask for it.
		if (info.requestID == 500) {// 测评结果
			getIsTesting(info);
		} else {
			switch (modeID) {
			case 0:// 基金撤单
				handleCD(info);
				break;
			case 1:// 基金净值查询
				handleFundJZ(info.revData);
				break;
			case 2:// 基金份额查询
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
				// Request 503 answers a plan revocation from event 389; any other reply in mode 6
				// is the plan list.
				if (info.requestID == 503) {
					// Only the middle Unicode string is shown. The plain strings before and after
					// it are read just to move the cursor.
					Response r = new Response(info.revData);
					r.getString();
					String xx = r.getUnicodeString(); // 中文信息
					r.getString();
					if (StringUtils.isEmpty(xx)) {
						xx = "当前申请委托已提交！";
					}
					mm.showMessage(xx);
					// After the message the screen reopens itself in mode 6, so the plan list is
					// fetched again.
					if (modeID == 6) {
						mm.send(getString("class_fund_query"), null, 6);// 刷新
						mm.close();
					}
				} else {
					handleFundDT(info.revData);
				}
				break;
			case 7:// 基金账号查询
				handleFundZH(info);
				break;
			case 8:// 基金代码表
				handleFundCodes(info.revData, info.cmdVersion);
				break;
			case 9:// 历史委托查询
				if (info.requestID == 280) {
					handleCD(info);
				}
				break;
			case 10:
				handleFundCompanys(info.revData);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the risk-test reply. Type 100 asks whether to take the test now, and the dialog's yes
	 * and no arrive as events 19 and 20. Any other type lets the action parked in position go
	 * ahead: subscribe and purchase pass the selected row's key-column value, and redeem passes
	 * getKeyCode, which clamps the row index first.
	 */
	public void getIsTesting(RequestInfo info) {
		Response r = new Response(info.revData);

		String vTypes = r.getString(); // String

		String vInfo = r.getUnicodeString(); // String
		Log.e("::::vType,vType.equalsIgnoreCase('100')",
				String.format(":::[%s]-[%s]", vTypes,
						vTypes.equalsIgnoreCase("100")));
		if (vTypes.equalsIgnoreCase("100")) {
			// A blank server message is replaced by a default prompt.
			if (StringUtils.isEmpty(vInfo)) {
				vInfo = "您尚未做过测评！是否立即测评？";
			}
			mm.showYesNoDialog("测评确认", vInfo, "确定", "取消", 19, 20);
		} else {
			if (position == 1) {// 认购
				if (modeID == 1) {// 基金净值查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_rg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 2) {// 基金份额查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_rg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 5) {// 我的基金界面
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_rg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_rg"),
								gridData[keyIndex][selectIndex], 0);
					}
				}

			} else if (position == 2) {// 申购

				if (modeID == 1) {// 基金净值查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_sg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 2) {// 基金份额查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_sg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 5) {// 我的基金界面
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_sg"),
								gridData[keyIndex][selectIndex], 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_sg"),
								gridData[keyIndex][selectIndex], 0);
					}
				}

			} else if (position == 3) {// 赎回
				if (modeID == 1) {// 基金净值查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_ransom"),
								getKeyCode(selectIndex), 0);
					}
				} else if (modeID == 2) {// 基金份额查询
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_ransom"),
								getKeyCode(selectIndex), 0);
					}
				} else if (modeID == 5) {// 我的基金界面
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_ransom"),
								getKeyCode(selectIndex), 0);
					}
				} else if (modeID == 8) {
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_fund_ransom"),
								getKeyCode(selectIndex), 0);
					}
				}

			}
		}
	}

	// 基金委托列表及撤单结果
	private void handleCD(RequestInfo info) {
		// Parses order lists for modes 0, 3 and 9 and the reply to a cancel. An order payload is a
		// 2-byte record count followed by 20 fields per record. Fields 1, 3, 18 and 19 take one
		// byte more than their returned length, and the other fields take exactly their length.
		// Every field is read even when unmapped, so each record starts at the right byte.
		int pos = 0;
		int len;
		byte[] data = info.revData;
		// The cancel reply, request 160, is one string. Its dialog carries 16, the event ID that
		// onHandleEvent answers by reloading the list.
		if (info.requestID == 160) {
			len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, 0, len);
			mm.showDialog(msg, 16);
		} else {

			// pos moves past the count only when there are records to read.
			int count = KUtils.bytes2Short(data, pos);

			if (count < 1) {
				mm.showMessage("无满足条件数据...");
			} else {
				pos += 2;
				int rowColor[] = new int[count];
				listID = new String[count];
				fundAccountID = new String[count];
				// Column-major: listData[column][row], sized by the mode's column count, not by
				// the 20 wire fields.
				String[][] listData = new String[itemsNames.length][count];
				int fieldNum = 20;
				int index;
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < fieldNum; j++) {
						index = KTool.getMappingIndex(j, itemsIndexs);
						// Example: when field 1 reports length 6, the cursor advances 1 + 6 = 7
						// bytes, while field 2 with length 6 advances exactly 6.
						if (j == 1 || j == 3 || j == 18 || j == 19) {
							len = KUtils.bytes2Stringlen(data, pos);
							if (index != -1) {
								listData[index][i] = KUtils.bytes2String(data,
										pos, len);
							}
							pos++;
						} else {
							len = KUtils.bytes2StringZlen(data, pos);
							if (index != -1) {
								listData[index][i] = KUtils.bytes2StringZ(data,
										pos, len);
							}
							// Contract number and fund account are saved by row whether mapped or
							// not, because the cancel prompt and request need them.
							if (j == 4) {// 合同编号
								this.listID[i] = KUtils.bytes2StringZ(data,
										pos, len);
							} else if (j == 15) {// 基金帐号
								fundAccountID[i] = KUtils.bytes2StringZ(data,
										pos, len);
							}
						}
						pos += len;
					}
					rowColor[i] = -1;
				}

				setGridData(listData, new int[][] { rowColor }, null, 2);
				Log.e(":::::handleCD itemIndex",
						String.format(":::::[%s]", itemIndex));
				// The key column is the one mapped from field 0, the same column the cancel
				// request reads fund codes from.
				setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));

			}
		}
	}

	/**
	 * Walks a history reply of 20 fields per record, with fields 1, 3, 18 and 19 read as Unicode
	 * strings, but keeps none of them; only an empty reply produces a message.
	 */
	private void handleFundHisWt(RequestInfo info) {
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
			mm.showMessage( "没有相关数据！");
		}
	}

	// 基金份额查询
	private void handleFE(byte[] data) {
		// Parses share holdings: a 2-byte count, then 11 fields per record, with fields 3 and 10
		// taking one extra byte. The key column is field 2, which is why the mode 2 trade events
		// read the column mapped from 2 and not from 0.
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		fundFende = count; // 份额数量
		if (count < 1) {
			mm.showMessage("无满足条件数据...");
		} else {
			pos += 2;
			int fieldNum = itemsNames.length;
			String[][] listData = new String[fieldNum][count];

			int len;
			int index;

			int[] rowColor = new int[count];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 11; j++) {
					index = KTool.getMappingIndex(j, itemsIndexs);
					if (j == 3 || j == 10) {
						len = KUtils.bytes2Stringlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2String(data, pos, len);
						}
						pos++;
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2StringZ(data, pos, len);
						}
					}
					pos += len;
				}
				rowColor[i] = -1;
			}

			this.setGridData(listData, new int[][] { rowColor }, null, 2);
			setKeyIndex(KTool.getMappingIndex(2, itemsIndexs));// 选择索引为基金代码

		}

	}

	// 基金成交查询
	private void handleCJ(byte[] data) {
		// Parses fills: a 2-byte count, then 23 fields per record, with fields 1, 3 and 15 taking
		// one extra byte. The key column is field 0.
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		if (count < 1) {
			mm.showMessage("无满足条件数据...");
		} else {
			pos += 2;
			int fieldNum = itemsNames.length;
			String[][] listData = new String[fieldNum][count];

			int len;
			int index;

			int[] rowColor = new int[count];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 23; j++) {
					index = KTool.getMappingIndex(j, itemsIndexs);
					if (j == 1 || j == 3 || j == 15) {
						len = KUtils.bytes2Stringlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2String(data, pos, len);
						}
						pos++;
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2StringZ(data, pos, len);
						}
					}
					pos += len;
				}
				rowColor[i] = -1;
			}

			this.setGridData(listData, new int[][] { rowColor }, null, 2);
			setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));// 选择索引为基金代码
		}
	}

	// 基金净值查询
	private void handleFundJZ(byte[] data) {

		// Parses one page of net values at 17 fields per record. Fields 1, 2, 6, 8, 9 and 16 take
		// one extra byte, and an empty value is stored as a single space so no cell is blank.
		int pos = 0;
		int Total = KUtils.bytes2Short(data, pos); // 当前包内记录数
		pos += 2;
		// The server's total is read only to skip its two bytes.
		KUtils.bytes2Short(data, pos); // 后台总记录数
		pos += 2;
		Log.e("---------------", String.format("%s:%s", "Total", Total));

		// No data is reported only on the first page; an empty later page goes to the rollback
		// below.
		if ((indexID == 0) && (Total < 1)) {
			mm.showMessage("无满足条件数据...");
		} else {
			// upPageCount takes the number of rows on this page.
			upPageCount = Total;

			// A short page after the first pulls indexID back so that a full last window is shown.
			// Example: pageCount 10 gives a window of 20; at indexID 60 with 5 rows returned,
			// indexID becomes 60 - 20 + 5 = 45 and that page is requested again. The result is
			// clamped at 0.
			if ((Total < pageCount * 2) && (indexID != 0)) {
				indexID = indexID - pageCount * 2 + Total;
				indexID = indexID < 0 ? 0 : indexID;
				fundJZConnect();
			} else {
				int len;
				final int fieldNum = itemsNames.length;
				final String[][] listData = new String[fieldNum][Total];
				int index;
				String valueS = "";
				String valueUS = "";
				int[] rowColor = new int[Total];
				for (int i = 0; i < Total; i++) {// 基金数量
					for (int j = 0; j < 17; j++) {// item项
						index = KTool.getMappingIndex(j, itemsIndexs);
						if (j == 1 || j == 2 || j == 6 || j == 8 || j == 9
								|| j == 16) {
							len = KUtils.bytes2Stringlen(data, pos);
							valueUS = KUtils.bytes2String(data, pos, len);
							if (StringUtils.isEmpty(valueUS)) {
								valueUS = " ";
							}
							if (index != -1) {
								listData[index][i] = valueUS;
							}
							pos++;
						} else {
							len = KUtils.bytes2StringZlen(data, pos);
							valueS = KUtils.bytes2StringZ(data, pos, len);
							if (StringUtils.isEmpty(valueS)) {
								valueS = " ";
							}
							if (index != -1) {
								listData[index][i] = valueS;
							}
						}

						pos += len;
					}
					rowColor[i] = -1;
				}

				setGridData(listData, new int[][] { rowColor }, null, 2);
				setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));// 选择索引为基金代码

			}

		}
	}

	/**
	 * Parses the company list: a 2-byte count, then 3 fields per record, with fields 1 and 2
	 * taking one extra byte. No key column is set, so event 5 in mode 10 reads the company code
	 * straight from column 0.
	 */
	private void handleFundCompanys(byte[] data) {
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		if (count < 1) {
			mm.showMessage("无满足条件数据...");
		} else {
			pos += 2;
			int fieldNum = itemsNames.length;
			String[][] listData = new String[fieldNum][count];

			int len;
			int index;

			int[] rowColor = new int[count];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 3; j++) {
					index = KTool.getMappingIndex(j, itemsIndexs);
					if (j == 1 || j == 2) {
						len = KUtils.bytes2Stringlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2String(data, pos, len);
						}
						pos++;
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						if (index != -1) {
							listData[index][i] = KUtils
									.bytes2StringZ(data, pos, len);
						}
					}
					pos += len;
				}
				rowColor[i] = -1;
			}
			// 尾部字段读取后不使用
			len = KUtils.bytes2Stringlen(data, pos);
			KUtils.bytes2String(data, pos, len);
			pos++;
			pos += len;
			this.setGridData(listData, new int[][] { rowColor }, null, 2);

		}

	}

	/**
	 * Parses the fund code table. Its record layout depends on the cmdVersion of the reply.
	 */
	private void handleFundCodes(byte[] data, int cmdVersion) {
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		pos += 2;

		// 每条记录的字段数随协议版本不同
		int property = 9;
		// Fields per record: 18 from version 5 on, 17 for versions 2 to 4, 10 for version 1 and 9
		// otherwise. Example: cmdVersion 3 gives 17 fields, so field 16 is read as well.
		if (cmdVersion >= 5) {
			property = 18;
		} else if ((cmdVersion >= 2) && (cmdVersion < 5)) {
			property = 17;
		} else if (cmdVersion == 1) {
			property = 10;
		}

		// Versioned replies carry a second 2-byte count after the first, and this second count is
		// used as the record count.
		if (cmdVersion > 0) {
			count = KUtils.bytes2Short(data, pos);
			pos += 2;
		}
		Log.e("------- count,fund_code_paging_select--------",
				String.format("[%s]:[%s]", count, fund_code_paging_select));
		// Without paging an empty table just reports no data. With paging, an empty reply reports
		// no data too, and a short page after the first rolls indexID back as in handleFundJZ and
		// re-requests through fundCodeListConnect.
		if (fund_code_paging_select == 0) {
			if (count < 1) {
				mm.showMessage("无满足条件数据...");
				return;
			}
		} else {
			//自带翻页
			if (count <= 0) {
				mm.showMessage("无满足条件数据...");
				return;
			}else{
				upPageCount = count;
				if ((count < pageCount * 2) && (indexID != 0)) {
					indexID = indexID - pageCount * 2 + count;
					indexID = indexID < 0 ? 0 : indexID;
					fundCodeListConnect();
					return ;
				}
			}
		}

		int fieldNum = itemsNames.length;
		String[][] listData = new String[fieldNum][count];

		int len = 0;
		int index = 0;

		int[] rowColor = new int[count];
		for (int i = 0; i < count; i++) {			
			for (int j = 0; j < property; j++) {
				index = KTool.getMappingIndex(j, itemsIndexs);
				// Fields 1, 2, 6, 8, 9 and 16 take one extra byte; field 16 is reached only when
				// property is 17 or more.
				if (j == 1 || j == 2 || j == 6 || j == 8 || j == 9 || j == 16) {
					len = KUtils.bytes2Stringlen(data, pos);
					if (index != -1) {
						listData[index][i] = KUtils
								.bytes2String(data, pos, len);
					}
					pos++;
				} else {
					len = KUtils.bytes2StringZlen(data, pos);
					if (index != -1) {
						listData[index][i] = KUtils
								.bytes2StringZ(data, pos, len);
					}
				}
				pos += len;
			}
			rowColor[i] = -1;
		}

		this.setGridData(listData, new int[][] { rowColor }, null, 2);
		setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));// 选择索引为基金代码

	}

	// 基金账号查询
	private void handleFundZH(RequestInfo info) {
		// Parses accounts through Response, which keeps its own cursor: 8 fields per record, with
		// fields 1, 4, 5 and 7 read as Unicode strings and the rest as plain strings.
		int Num;

		Response r = new Response(info.revData);
		Num = r.getShort();
		if (Num < 1) {
			mm.showMessage("无满足条件数据...");
		} else {
			Log.w(":::::Num", String.format("::::::[%s]", Num));

			final int fieldNum = itemsNames.length;
			final String[][] listData = new String[fieldNum][Num];
			int[] rowColor = new int[Num];
			int index;
			String valueAll = "";

			for (int i = 0; i < Num; i++) {
				for (int j = 0; j < 8; j++) {
					index = KTool.getMappingIndex(j, itemsIndexs);
					if (j == 1 || j == 4 || j == 5 || j == 7) {
						valueAll = r.getUnicodeString();
						// Field 7 is a comma-separated tag string. It fills two adjacent columns,
						// the one mapped from field 7 and the next one, so the mapping has to
						// leave room at index + 1.
						if (j == 7) {
							// 逗号分隔的配置串，取证件号和联系电话两列
							if (index != -1) {
								ArrayList<String> arrS = new ArrayList<String>();
								Log.e("::::va", String.format(":::[%s]",
										valueAll));
								String va[] = valueAll.split(",");
								for (int t = 0; t < va.length; t++) {
									arrS.add(va[t]);
								}
								// A tag that is empty or -1 is shown as a space, and the mobile
								// column falls back to TELNO before doing so. Example: MOBILE -1
								// with TELNO 12345 shows 12345.
								String ID = Req.sysConfigTag(arrS, "ID");
								String MOBILE = Req.sysConfigTag(arrS,
										"MOBILE");
								String TELNO = Req.sysConfigTag(arrS, "TELNO");
								if (StringUtils.isEmpty(ID)
										|| ID.equalsIgnoreCase("-1")) {
									ID = " ";
								}
								listData[index][i] = ID;
								if (StringUtils.isEmpty(MOBILE)
										|| MOBILE.equalsIgnoreCase("-1")) {
									if (StringUtils.isEmpty(TELNO)
											|| TELNO.equalsIgnoreCase("-1")) {
										MOBILE = " ";
									} else {
										MOBILE = TELNO;
									}
								}
								listData[index + 1][i] = MOBILE;
							}
							// Skips the assignment below, which would otherwise overwrite the ID
							// column with the raw tag string.
							continue;
						}
					} else {
						valueAll = r.getString();
					}
					if (index != -1) {
						listData[index][i] = valueAll;
					}
				}
				rowColor[i] = -1;
			}

			this.setGridData(listData, new int[][] { rowColor }, null, 2);
		}
	}

	// 自动定投查询
	private void handleFundDT(byte[] data) {
		// Parses regular-investment plans at 16 fields per record, with fields 2, 6, 7, 11, 12 and
		// 15 read as Unicode strings. A displayed field 0 shows -- when empty and other displayed
		// fields show a space. fundDTAll keeps every field; the blank substitution reaches it only
		// for mapped fields.
		Response r = new Response(data);

		int Total = r.getShort();

		Log.w(":::::Total", String.format("::::::[%s]", Total));

		if (Total < 1) {
			mm.showMessage("无满足条件数据...");
		} else {
			fundDTAll = new String[Total][16]; // 定投单全部字段
			final int fieldNum = itemsNames.length;
			final String[][] listData = new String[fieldNum][Total];
			String valueS;
			String valueUS;
			int index;
			// Per-column layout values handed to setGridData. This grid uses type 0 with a colour
			// entry per cell instead of a single per-row array.
			int dateLength[] = { 0, 1, 1, 1, 1, 1, 1 };
			final int[][] rowColor = new int[fieldNum][Total];
			for (int i = 0; i < Total; i++) {// 定投单数量
				for (int j = 0; j < 16; j++) {// item项
					index = KTool.getMappingIndex(j, itemsIndexs);

					if (j == 2 || j == 6 || j == 7 || j == 11 || j == 12
							|| j == 15) {
						valueUS = r.getUnicodeString();
						if (index != -1) {
							if (StringUtils.isEmpty(valueUS)) {
								valueUS = " ";
							}
							listData[index][i] = valueUS;
							rowColor[index][i] = -1;
						}

						fundDTAll[i][j] = valueUS;
					}
					else {
						valueS = r.getString();
						if (index != -1) {
							if (j == 0) {
								if (StringUtils.isEmpty(valueS)) {
									valueS = "--";
								}
							} else {
								if (StringUtils.isEmpty(valueS)) {
									valueS = " ";
								}
							}
							listData[index][i] = valueS;
							rowColor[index][i] = -1;
						}
						fundDTAll[i][j] = valueS;
					}

				}
			}

			this.setGridData(listData, rowColor, dateLength, 0);
			setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));// 选择索引为基金代码
		}
	}

	/**
	 * Returns the first fund code of a 9-field code-table reply, or 1 when the reply has no
	 * records. The remaining records are walked without being kept.
	 */
	private String handleSetDefaultFundCodesSearch(byte[] data) {
		String returnValues = "";
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		Log.w(":::::count", String.format("::::::[%s]", count));
		if (count < 1) {
			returnValues = "1";
		}
		pos += 2;

		if (count >= 1) {
			String str2 = "";
			int len;
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 9; j++) {
					if (j == 1 || j == 2 || j == 6 || j == 8 || j == 9) {
						len = KUtils.bytes2Stringlen(data, pos);
						str2 = KUtils.bytes2String(data, pos, len);
						pos++;
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						str2 = KUtils.bytes2StringZ(data, pos, len);
						if (i == 0 && j == 0) {
							returnValues = str2;
						}
					}
					pos += len;
				}

			}
		}
		return returnValues;
	}

	// 我的基金代码
	private void handleFundMy(byte[] data) {
		// Parses a watch-list page: a short with the page's count, a skipped total, then 17 fields
		// per record with fields 1, 2, 6, 8, 9 and 16 read as Unicode strings. It also settles any
		// addition pending from addToMyFundCodes.
		Response r = new Response(data);
		int Total = r.getShort(); // 当前包内记录数
		r.getShort(); // 后台总记录数
		Log.e("---------------", String.format("%s:%s", "Total", Total));

		// No data is reported only on the first page, and the static count is reset with it.
		if ((indexID == 0) && (Total < 1)) {
			myFundCount = 0;
			mm.showMessage("无满足条件数据...");
		} else {

			upPageCount = Total; // 当前包内记录数
			// Same rollback as in handleFundJZ, re-requesting through fundCodeMy.
			if ((Total < pageCount * 2) && (indexID != 0)) {
				indexID = indexID - pageCount * 2 + Total; // 滚动索引页
				indexID = indexID < 0 ? 0 : indexID;
				fundCodeMy();
			} else {
				final int fieldNum = itemsNames.length;
				final String[][] listData = new String[fieldNum][Total];
				String valueS;
				String valueUS;
				int[] layoutStyle = { 0, 1, 1, 1, 1, 0, 1, 1 };
				int[][] rowColor = new int[fieldNum][Total];
				for (int i = 0; i < Total; i++) {// 基金数量
					for (int j = 0; j < 17; j++) {// item项
						int index = KTool.getMappingIndex(j, itemsIndexs);
						if (j == 1 || j == 2 || j == 6 || j == 8 || j == 9
								|| j == 16) {
							valueUS = r.getUnicodeString();
							if (index != -1) {
								if (StringUtils.isEmpty(valueUS)) {
									valueUS = " ";
								}
								listData[index][i] = valueUS;
								rowColor[index][i] = -1;
							}
						} else {
							valueS = r.getString();
							if (index != -1) {
								if (j == 0) {
									if (StringUtils.isEmpty(valueS)) {
										valueS = "--";
									}
								} else {
									if (StringUtils.isEmpty(valueS)) {
										valueS = " ";
									}
								}
								listData[index][i] = valueS;
								rowColor[index][i] = -1;
							}
						}

					}
				}

				Log.e(":::::::myFundCount,Total", String.format(
						"::::::[%s]::[%s]", myFundCount, Total));
				// A pending code was quoted together with the saved list, so one row more than
				// last time means the server knows it. With 3 saved codes and a 4-row reply the
				// code is committed; an equal or smaller count reports it as missing. When nothing
				// is pending, addToMyFundCodes receives null and does nothing.
				if (myFundCount < Total) {
					addToMyFundCodes(addFundCode, true, mm);
				} else {
					if (addFundCode != null) {
						addFundCode = null;
						mm.showMessage("基金代码不存在！");
					}
				}

				// The count is stored only after the comparison, so the next reply is compared
				// with this one.
				myFundCount = Total;
				this.setGridData(listData, rowColor, layoutStyle, 0);

				setKeyIndex(KTool.getMappingIndex(0, itemsIndexs));// 选择索引为基金代码

			}
		}
	}

	/**
	 * Works in two phases selected by isAdd. With isAdd false the code is kept in addFundCode, and
	 * the saved list plus the new code is quoted without being saved. handleFundMy then calls back
	 * with isAdd true, which saves the code through addFundWithShowMsg and clears the pending
	 * value. Null codes and codes shorter than 6 characters are ignored, and a code already listed
	 * is rejected at once.
	 */
	public void addToMyFundCodes(String code, boolean isAdd, KFMinister mm) {
		if (code != null && code.length() >= 6) {
			if (fundStockCodes.isExistCode(code)) {
				addFundCode = null;
				mm.showMessage("已存在我的基金中！");
			} else {
				if (!isAdd) {
					addFundCode = code;
					Log.e("::addToMyFundCodes::code",
							String.format(":::[%s]", code));
					Log.e("::addToMyFundCodes::fundStockCodes.getMyCodes()",
							String.format(":::[%s]",
									fundStockCodes.getMyCodes()));
					// A list holding only a comma or 1 is treated as empty, so the request carries
					// just the new code.
					if (fundStockCodes.getMyCodes().equalsIgnoreCase(",")
							|| fundStockCodes.getMyCodes().equalsIgnoreCase(
									"1")) {
						fundStockCodes.setMyCodes("");

					}
					boolean bool = StringUtils.isEmpty(fundStockCodes
							.getMyCodes());
					if (bool) {

						Log.w(":::::::bool", String.format("::::::[%s]", bool));
						// With an empty list myFundCount is lowered by one before the request, so
						// in handleFundMy a reply with as many rows as the old count still passes
						// the more-rows test.
						myFundCount--;
						fundStockCodes.RequestMyFund("Z", Sys.tradeAccount,
								code, Sys.tradePassword, 0, 0,
								2,
								(short) 111);
					} else {
						Log.w(":::::::bool", String.format("::::::[%s]", bool));
						fundStockCodes.RequestMyFund("Z",
								Sys.tradeAccount,
								fundStockCodes.getMyCodes() + ","
										+ code, Sys.tradePassword, 0, 0,
								2,
								(short) 111);
					}
				} else {
					if (fundStockCodes.addFundWithShowMsg(code)) {
						// On success the count follows the saved list length, not the reply.
						myFundCount = fundStockCodes.getMyCodesLength();
					}
					addFundCode = null;
				}
			}
		}
	}

	/**
	 * Reads the fundTesting dimen resource; a non-zero value turns the risk check on.
	 */
	public int getIsFundAnswer() {
		return mm.getRes().getInteger(mm.getResIdentifier("fundTesting", "dimen"));
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {

		Log.e("::::modeID, eventID ",
				String.format(":::[%s]-[%s]", modeID, eventID));
		// isFundAnswer is reread first, so the risk-check branches below use the current resource
		// value.
		isFundAnswer = getIsFundAnswer();
		if (eventID == 7) {// 下一页
			// Paging applies only to modes 1, 5 and 8, and to mode 8 only when paging is on. Auto
			// refresh stops before the new page is requested.
			if (modeID == 8 && fund_code_paging_select == 0) {

			} else {
				if (modeID == 1 || modeID == 5 || modeID == 8) {
					mm.stopAutoRefresh();
					// Moves forward by one window of pageCount*2 with no upper bound; a page past
					// the end is pulled back by the reply handler.
					indexID += pageCount * 2;
					Log.e("::::EVENT_NEXT_PAGE - indexID",
							String.format(":::[%s]", indexID));

					if (modeID == 1) {// 基金净值查询
						fundJZConnect();
					} else if (modeID == 5) {// 我的基金界面

						fundCodeMy();
					} else if (modeID == 8) {
						fundCodeListConnect();
					}
				}
			}

		} else if (eventID == 6) {// 上一页

			if (modeID == 8 && fund_code_paging_select == 0) {

			} else {
				if (modeID == 1 || modeID == 5 || modeID == 8) {
					mm.stopAutoRefresh();
					// Moves back one window, clamped at 0.
					indexID -= pageCount * 2;
					indexID = indexID < 0 ? 0 : indexID;
					Log.e("::::EVENT_PREV_PAGE - indexID",
							String.format(":::[%s]", indexID));
					if (modeID == 1) {// 基金净值查询
						fundJZConnect();
					} else if (modeID == 5) {// 我的基金界面

						fundCodeMy();
					} else if (modeID == 8) {
						fundCodeListConnect();
					}
				}
			}
		} else {
			// Events 301 and 363 count every row, while 300 and 362 count only ticked rows. index
			// ends on the last counted row, and that row is described when exactly one is chosen.
			if ((eventID == 300)
					|| (eventID == 301)
					|| (eventID == 362)
					|| (eventID == 363)) {
				// 基金撤单：301、363 为全部撤单
				selectCount = 0;
				int index = 0;
				// 统计勾选的记录
				for (int i = 0; i < itemIndex; i++) {
					if (rowSelected[i]
							|| (eventID == 301 || (eventID == 363))) {
						selectCount++;
						index = i;
					}
				}
				// With no chosen rows a message is shown and no prompt appears. The prompt's yes
				// and no arrive as events 17 and 18.
				if (selectCount != 0) {
					EVENT_REVOKE_ALL = eventID;
					String info = "共有" + selectCount + "笔委托需要撤单，请确认！";
					if (selectCount == 1) {
						info = "操作类别：撤单";
						info += "\n基金代码："
								+ gridData[KTool.getMappingIndex(0, itemsIndexs)][index];
						info += "\n基金名称："
								+ gridData[KTool.getMappingIndex(1, itemsIndexs)][index];
						info += "\n合同编号：" + listID[index];
						info += "\n基金账户：" + fundAccountID[index];
					}
					mm.showYesNoDialog("撤单确定", info, "确定", "取消",
							17, 18);
				}

				else {
					mm.showMessage("您还没选择要撤单的基金！");
				}
				return;
			} else if (eventID == 17) { // 确认撤单
				// Builds the cancel request: four account fields, a short with selectCount, then a
				// fund code and contract number pair per chosen row, chosen again with the same
				// rule through EVENT_REVOKE_ALL. Example: two chosen rows give a 4-element pair
				// array.
				String[] reqBody = new String[4];
				reqBody[0] = Sys.accountType;
				reqBody[1] = Sys.tradeAccount;
				reqBody[2] = Sys.tradePassword;
				reqBody[3] = Sys.tradeMark;
				Request.requestRegister(mm, 8);
				Request.addArray(reqBody, 0, false);
				Request.addShort((short) selectCount);
				if (selectCount > 0) {
					reqBody = new String[selectCount * 2];
					for (int i = 0, index = 0; i < itemIndex; i++) {
						if (rowSelected[i]
								|| (EVENT_REVOKE_ALL == 301)
								|| (EVENT_REVOKE_ALL == 363)) {
							reqBody[index] = gridData[KTool
									.getMappingIndex(0, itemsIndexs)][i];
							reqBody[index + 1] = listID[i];
							index += 2;
						}
					}
					Request.addArray(reqBody, 0, false);
				}
				// Sent as request 160 with cmd 0 on the background path while a progress dialog
				// shows; handleCD turns the reply into a dialog.
				Request.setRequestID(160);
				Request.setCmd(0);
				Request.packDES((short) (2), (short) 160);
				Request.startNetWorkBg();
				mm.showProgressDialog("正在提交请求...请稍候!");
			} else if (eventID == 102) {// 添加我的基金代码
				// Events 102 and 207 act only in the watch-list mode.
				if (modeID == 5) {
					mm.showDialog(10);
				}
			} else if (eventID == 207) {// 添加我的基金 代码
				if (modeID == 5) {
					// isAdd false starts the two-phase add; nothing is saved until the quote reply
					// confirms the code.
					addToMyFundCodes(data.getString("code"), false, mm);
				}
			} else if (eventID == 106) {// 移动代码――上移
				// moveCodeList returns the new selection index, and the reordered list is then
				// quoted again.
				selectIndex = this.fundStockCodes.moveCodeList(selectIndex, true, itemIndex);
				this.fundStockCodes.RequestMyFund("Z", Sys.tradeAccount,
						this.fundStockCodes.getMyCodes(), Sys.tradePassword, 0,
						0, 2, (short) 111);
			} else if (eventID == 107) {// 移动代码――下移
				selectIndex = this.fundStockCodes.moveCodeList(selectIndex, false,
						itemIndex);
				this.fundStockCodes.RequestMyFund("Z", Sys.tradeAccount,
						this.fundStockCodes.getMyCodes(), Sys.tradePassword, 0,
						0, 2, (short) 111);
			} else if (eventID == 103) {// 删除代码
				// After the delete, a list that is empty or reads 1 makes the screen reopen itself
				// in mode 5; otherwise the shorter list is quoted again.
				if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
					this.fundStockCodes.delCode(getKeyCode(selectIndex));
					// 已无代码时回到我的基金页面
					if ((StringUtils.isEmpty(this.fundStockCodes.getMyCodes()))
							|| (this.fundStockCodes.getMyCodes().length() == 0)) {
						mm.send(getString("class_fund_query"), null, 5);// 刷新
						mm.close();
					} else if (this.fundStockCodes.getMyCodes()
							.equalsIgnoreCase("1")) {
						mm.send(getString("class_fund_query"), null, 5);// 刷新
						mm.close();
					} else {
						this.fundStockCodes.RequestMyFund("Z",
								Sys.tradeAccount, this.fundStockCodes
										.getMyCodes(), Sys.tradePassword, 0, 0,
								2,
								(short) 111);
					}
					Log.w("::::EVENT_DELCODE:::getKeyCode(selectIndex),fundStockCodes.getMyCodes()",
							String.format("::::::[%s]::[%s]",
									getKeyCode(selectIndex),
									this.fundStockCodes.getMyCodes()));
				}
			} else if (eventID == 104) {// 清空我的基金
				// Asks for confirmation first. Yes arrives as event 176, which deletes every code
				// and reopens mode 5 when the list is left empty.
				mm.showYesNoDialog("删除提示！", "您确定删除全部基金吗？", "确定",
						"取消", 176,
						18);
			} else if (eventID == 176) {
				if (!StringUtils.isEmpty(this.fundStockCodes.getMyCodes())) {
					this.fundStockCodes.delAllCode();
					if ((StringUtils.isEmpty(this.fundStockCodes.getMyCodes()))
							|| (this.fundStockCodes.getMyCodes().length() == 0)) {
						// 刷新我的基金
						mm.send(getString("class_fund_query"), null, 5);// 刷新
						mm.close();
					}
					Log.w(":::EVENT_DEL_ALL_OK::::fundStockCodes.getMyCodes()",
							String.format("::::::[%s]",
									this.fundStockCodes.getMyCodes()));
				}
			} else if (eventID == 60) { // 定时刷新行情
				// Timer event: when Sys.isTimeRefreshQuote allows it, the list is quoted again and
				// auto refresh is stopped.
				if (Sys.isTimeRefreshQuote(mm)) {
					this.fundStockCodes.RequestMyFund("Z",
							Sys.tradeAccount, this.fundStockCodes
									.getMyCodes(), Sys.tradePassword, 0, 0,
							2,
							(short) 111);

					mm.stopAutoRefresh();

				}
			} else if (eventID == 388) { // 新建定投单
				if (modeID == 6) {
					mm.send(getString("class_KFundDTSQHandler"), null, 0);
					mm.close();
				}
			} else if (eventID == 202) { // 查看定投单
				if (modeID == 6) {
					// Opens the plan form for the selected key code, passing 1 where creating a
					// plan passes 0.
					if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
						mm.send(getString("class_KFundDTSQHandler"),
								getKeyCode(selectIndex), 1);
						mm.close();
					}
				}
			} else if (eventID == 389) { // 撤销定投单
				if (modeID == 6) {
					String fundCompanyName = "";
					String fund_charge_way_index = "";
					int index = -1;
					// The plan row is found by scanning every stored field of every plan for the
					// selected key code, ignoring case, and taking the first match.
					if (fundDTAll == null) {
						mm.showMessage( "未查找到相关信息！");
						return;
					}
					full: for (int i = 0; i < fundDTAll.length; i++) {
						for (int j = 0; j < fundDTAll[i].length; j++) {
							if (fundDTAll[i][j]
									.equalsIgnoreCase(getKeyCode(selectIndex))) {
								index = i;
								break full;
							}
						}
					}
					if (index == -1) {
						mm.showMessage( "未查找到相关信息！");
						return;
					}
					// Field 14 gives the protocol number and field 5 the amount; fields 8, 7, 11
					// and 9 fill the variables below. Together they make a 19-field revoke request
					// with two empty strings, a null at 14 and fixed values at 2, 3, 9, 10 and 17.
					String protocolCode = fundDTAll[index][14];
					String fund_terminally_dt_amount = fundDTAll[index][5];
					String zqsl = fundDTAll[index][8];
					String kkrValue = fundDTAll[index][7];
					String protocol_time_value = fundDTAll[index][11];
					String fund_effective_failure_count = fundDTAll[index][9];
					Log.e("::: protocolCode,fund_terminally_dt_amount,zqsl,kkrValue,protocol_time_value,fund_effective_failure_count",
							String.format(
									":::[%s]-[%s]-[%s]-[%s]-[%s]-[%s]",
									protocolCode, fund_terminally_dt_amount,
									zqsl, kkrValue, protocol_time_value,
									fund_effective_failure_count));
					String reqBody[] = new String[19];
					reqBody[0] ="Z";
					reqBody[1] = Sys.tradeAccount; // 资金账号
					int sub_cmd = 2;
					reqBody[2] = String.valueOf(sub_cmd);

					reqBody[3] = "3";
					reqBody[4] = protocolCode; // 定投协议号
					reqBody[5] = getKeyCode(selectIndex); // 基金代码
					reqBody[6] = fundCompanyName;
					reqBody[7] = fund_charge_way_index;

					reqBody[8] = fund_terminally_dt_amount;
					reqBody[9] = "3";
					reqBody[10] = "2";

					reqBody[11] = zqsl;
					reqBody[12] = kkrValue;
					reqBody[13] = protocol_time_value;

					reqBody[14] = null;
					reqBody[15] = fund_effective_failure_count;

					reqBody[16] = Sys.tradeMark;
					reqBody[17] = String.valueOf(0);
					reqBody[18] = Sys.tradePassword; // 交易密码
					// Sent as request 503 with cmd 1; onHandleData handles its reply under mode 6.
					Request.requestRegister(mm, 8);
					Request.addArray(reqBody, 0, false);
					Request.setCmd(1);
					Request.setRequestID(503);
					Request.packDES((short) (2), (short) 503);
					Request.startNetWorkBg();
					mm.showProgressDialog("正在提交请求...请稍候!");
					return;

				}
			} else if (eventID == 5) { // 选择列表项
				// Row selection. With the code value 100 in mode 8 it opens the plan form for the
				// row. With no code value in mode 10 it opens this screen in mode 8, filtered by
				// the company code in column 0.
				if (!StringUtils.isEmpty(codes)) {
					if (modeID == 8) {
						if (codes.equalsIgnoreCase("100")) {
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								mm.send(getString("class_KFundDTSQHandler"),
										getKeyCode(selectIndex), 0);
								mm.close();
							}
						}
					}

				} else {// 基金公司列表
					if (modeID == 10) {// 点击基金公司查询

						Bundle args = mm
								.getDefaultExtras(getString("class_fund_query"));
						args.putString("company_code",
								gridData[0][selectIndex]);
						args.putInt("mode_id", 8);
						mm.send(args);
					}
				}

			} else if (eventID == 302) {// 认购
				if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
					// With the risk check on, the action is parked in position and resumed later
					// by getIsTesting or event 19.
					if (isFundAnswer != 0) {
						position = 1;
						checkIsRiskTesting();
						return;
					}
					// Mode 2 takes the fund code from the column mapped from field 2 and mode 8
					// from the column mapped from field 0; modes 1 and 5 use the key column.
					if (modeID == 1) {// 基金净值查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_rg"),
									gridData[keyIndex][selectIndex], 0);

						}
					} else if (modeID == 2) {// 基金份额查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_rg"), gridData[
									KTool.getMappingIndex(2, itemsIndexs)][selectIndex], 0);
				
						}
					} else if (modeID == 5) {// 我的基金界面
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_rg"),
									gridData[keyIndex][selectIndex], 0);
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_rg"),
									gridData[KTool.getMappingIndex(0, itemsIndexs)]
											[selectIndex], 0);
						}
					}

				}
			} else if (eventID == 369) {// 申购
				if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
					if (isFundAnswer != 0) {
						position = 2;
						checkIsRiskTesting();
						return;
					}

					if (modeID == 1) {// 基金净值查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_sg"),
									gridData[keyIndex][selectIndex], 0);
						}
					} else if (modeID == 2) {// 基金份额查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_sg"),
									gridData[KTool.getMappingIndex(2,
											itemsIndexs)][selectIndex], 0);
						}
					} else if (modeID == 5) {// 我的基金界面
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_sg"),
									gridData[keyIndex][selectIndex], 0);
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_sg"), 
									gridData[KTool.getMappingIndex(0, itemsIndexs)]
											[selectIndex], 0);
						}
					}

				}
			} else if (eventID == 378) {// 赎回
				if (modeID == 1 || modeID == 2 || modeID == 5 || modeID == 8) {
					if (isFundAnswer != 0) {
						position = 3;
						checkIsRiskTesting();
						return;
					}
					if (modeID == 1) {// 基金净值查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_ransom"),
									gridData[keyIndex][selectIndex], 0); // 基金代码
						}
					} else if (modeID == 2) {// 基金份额查询
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_ransom"),
									gridData[KTool.getMappingIndex(2,
											itemsIndexs)][selectIndex], 0); // 基金代码
						}
					} else if (modeID == 5) {// 我的基金界面
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
							mm.send(getString("class_fund_ransom"),
									getKeyCode(selectIndex), 0);
						}
					} else if (modeID == 8) {
						if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
									mm.send(
									getString("class_fund_ransom"), 
									gridData[KTool.getMappingIndex(0, itemsIndexs)]
											[selectIndex], 0);
						}
					}

				}
			} else if (eventID == 19) {// 确认进行测评
				// Opens the risk-test screen for the parked action. The modeID passed depends on
				// the trade and the source mode (1, 2, 5, 8): subscribe gives 13, 14, 22, 15,
				// purchase 16, 17, 23, 18 and redeem 19, 20, 24, 21.
				if (isFundAnswer != 0) {

					if (position == 1) {// 认购
						if (modeID == 1) {// 基金净值查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 13);
								args.putString("fundCode",
										gridData[keyIndex][selectIndex]);
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 2) {// 基金份额查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 14);
								args.putString("fundCode", gridData[
										KTool.getMappingIndex(2, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}

						} else if (modeID == 5) {// 我的基金界面
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 22);
								args.putString("fundCode",
										gridData[keyIndex][selectIndex]);
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 8) {// 基金代码表
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 15);
								args.putString("fundCode",
										gridData[KTool.getMappingIndex(0, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}
						}

					} else if (position == 2) {// 申购

						if (modeID == 1) {// 基金净值查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 16);
								args.putString("fundCode",
										gridData[keyIndex][selectIndex]);
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 2) {// 基金份额查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 17);
								args.putString("fundCode", gridData[
										KTool.getMappingIndex(2, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}

						} else if (modeID == 5) {// 我的基金界面
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 23);
								args.putString("fundCode",
										gridData[keyIndex][selectIndex]);
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 8) {// 基金代码表
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 18);
								args.putString("fundCode",
										gridData[KTool.getMappingIndex(0, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}
						}
					} else if (position == 3) {// 赎回

						if (modeID == 1) {// 基金净值查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 19);
								args.putString("fundCode",
										getKeyCode(selectIndex));
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 2) {// 基金份额查询
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 20);
								args.putString("fundCode", gridData[
										KTool.getMappingIndex(2, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}

						} else if (modeID == 5) {// 我的基金界面
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 24);
								args.putString("fundCode",
										getKeyCode(selectIndex));
								mm.send(args);
								mm.close();
							}
						} else if (modeID == 8) {// 基金代码表
							if (!StringUtils.isEmpty(getKeyCode(selectIndex))) {
								Bundle args = mm
										.getDefaultExtras(mm
												.getResIdentifier(
														"class_KFundRiskAndTestingHandler",
														"string"));
								args.putInt("isFundCompanyAccount", 1);
								args.putInt("modeID", 21);
								args.putString("fundCode",
										gridData[KTool.getMappingIndex(0, itemsIndexs)][selectIndex]);
								mm.send(args);
								mm.close();
							}
						}

					}
				}
			} else if (eventID == 14) {// 基金菜单
				// Shows the fund menu when the trade login is active, otherwise the login screen
				// with go 3; in both cases this screen closes.
				if (Sys.getTradeLoginStatus()) {
					int id_title_fund = mm.getResIdentifier("title_fund",
							"string");
					String title_fund = mm.getRes().getString(id_title_fund);
					KTool.showList(title_fund, null, null, null, null, 6, mm);

				} else {
					Bundle args = mm.getDefaultExtras(mm.getResIdentifier(
							"class_trd_login", "string"));
					args.putInt("go", 3);// 转到功能
					mm.send(args);
				}
				mm.close();
			} else if (eventID == 367) {// 历史委托查询
				// In mode 3, event 367 reopens the screen as mode 9, the history query.
				if (modeID == 3) {
					mm.send(getString("class_fund_query"), null, 9);
					mm.close();
				}
			} else if ((modeID == 9) && (eventID == 1)) {// 确认日期后开始查询
				String begin = data.getString("date_begin");
				String end = data.getString("date_end");
				if (KTool.getBetweenDay(begin, end) < 0) {
					Toast.makeText(mm.pleaseKing(),
							"查询日期错误，结束日期必须大于或等于开始日期！", Toast.LENGTH_SHORT).show();
				}

				// Builds request 280 from the picked dates: account type, account, password,
				// begin, end and a null last field. The reply comes back in mode 9 and goes to
				// handleCD.
				Request.requestRegister(mm, 8);
				String[] reqBody = null;
				short reqID = 0;
				if (modeID == 9) {
					// 请求：用户类型、帐户、交易密码、开始日期、结束日期、是否显示全部记录
					Log.e("::::Sys.accountType, Sys.tradeAccount, begin,end",String.format("::::[%s][%s][%s][%s]",Sys.accountType, Sys.tradeAccount, begin,end));
					reqBody = new String[] { 
							Sys.accountType,
							Sys.tradeAccount,
							Sys.tradePassword, 
							begin,
							end,
							null  };
					reqID = 280;
					Request.addArray(reqBody, 0, false);
					Request.setRequestID(reqID);
					Request.packDES((short) (2), reqID);

				}
				Request.startNetWork();

			} else if (eventID == 368) {// 弹出日期选择器
				// Reopens the date picker with the same state that action sets for mode 9.
				K.updateDatePicker = 1;
				K.operation = 2;
				K.datePickerValue = 1;
				mm.showDialog(5);
			} else if ((modeID == 9) && (eventID == 365)) {
				// Leaving history goes back to the order query, mode 3.
				if (modeID == 9) {
					modeID = 3;
				}
				mm.send(getString("class_fund_query"), null, modeID);
				mm.close();

			} else if (eventID == 23) {
				// 登出交易账号
				Sys.loginOut();
				// Logs out of trading. On a trade page it goes home; otherwise it only calls
				// Sys.setTradeFalseLogo2.
				if (mm.nowPageisTradePage()) {
					mm.home();
				} else {
					Sys.setTradeFalseLogo2(mm);
				}
			} else if (eventID == 204) {

				mm.home();
			} else if (eventID == 205) {
				// Events 205 and 16 reload the current mode from scratch; 16 is also the ID
				// carried by the cancel result dialog.
				mm.stopAutoRefresh();
				action(0);
			} else if (eventID == 16) {
				mm.stopAutoRefresh();
				action(0);

			}

		}

	}

	/**
	 * Returns the key column's value for a row, clamping the index into 0..itemIndex-1 so that a
	 * stale selection still reads an existing row; returns null before any grid data exists.
	 * Example: with 5 rows, index 7 reads row 4 and index -2 reads row 0.
	 */
	public String getKeyCode(int index) {
		if (gridData != null) {
			index = index < 0 ? 0 : index;
			index = index >= itemIndex ? itemIndex - 1 : index;
			return gridData[keyIndex][index];
		}
		return null;
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public int getUIType() {
		return 1966082;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuid;
		// Menus by mode. Mode 7 reuses the fills menu, and mode 10 returns false, so it gets no
		// options menu.
		switch (modeID) {
		case 0:
			menuid = mm.getResIdentifier("menu_revoke_all", "menu");
			break;
		case 1:
			menuid = mm.getResIdentifier("menu_fund_jz", "menu");
			break;
		case 2:
			menuid = mm.getResIdentifier("menu_fund_share", "menu");
			break;
		case 3:
			menuid = mm.getResIdentifier("menu_fund_wt_his", "menu");
			break;
		case 4:
			menuid = mm.getResIdentifier("menu_fund_cj", "menu");
			break;
		case 5:
			menuid = mm.getResIdentifier("menu_fund_my", "menu");
			break;
		case 6:
			menuid = mm.getResIdentifier("menu_fund_dt", "menu");
			break;
		case 7:
			menuid = mm.getResIdentifier("menu_fund_cj", "menu");
			break;
		case 8:
			menuid = mm.getResIdentifier("menu_fundcodes", "menu");
			break;
		case 9:
			menuid = mm.getResIdentifier("menu_fund_wt", "menu");
			break;
		default:
			return false;
		}
		inflater.inflate(menuid, menu);
		return true;
	}

	@Override
	public void onRefreshUI() {
		
	}

	/**
	 * Delegates the check to KListHandler; getIsTesting later reads the position set just before
	 * this call.
	 */
	public void checkIsRiskTesting() {
		KListHandler.checkIsRiskTesting(mm);
	}
}
