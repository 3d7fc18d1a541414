/*
 * Shows one of three fund queries in a grid: the transfer query, the fund account detail and the
 * fund allocation record. The mode id from the task picks the column titles, the
 * wire-field-to-column index array, the request body and the server function. onBind sends the
 * request. onHandleData then walks the reply's byte buffer field by field, keeps only mapped
 * fields, turns codes into labels, colours each row and hands the result to setGridData. A
 * date-range event rebuilds the grid and sends the allocation query again with request ID 1. body,
 * transQueryTitle and transQueryTitleIndexs are shared state and must still match when the reply
 * is parsed.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import mf.KFMinister;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

public class KTransferQueryView extends KStkListView {
	/**
	 * For each wire field number, holds the grid column it fills; onHandleData reads it through
	 * KTool.getMappingIndex, and -1 means the field is read but not shown.
	 */
	int[] transQueryTitleIndexs;
	/**
	 * Request fields in the order the server expects; set just before each request and passed to
	 * Request.addArray.
	 */
	String[] body;
	String[] transQueryTitle;
	public final int DBLS_HISTORY = 31;// 查询历史转帐
	/**
	 * Chosen once in the constructor; the date event later changes it to DBLS_HISTORY.
	 */
	int modeID = 0;


	public KTransferQueryView(KFMinister.KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
		Log.e(":::modeID ", String.format(":::%s", modeID));
	}

	public static KTransferQueryView getKingPeople(KFMinister.KToken token) {
		return new KTransferQueryView(token);
	}



	@Override
	public void onBind() {
		// Margin trading (Sys.isRzrq) swaps in the credit account, password and customer ID for
		// all three queries below.
		String trade_account = Sys.tradeAccount;
		String trade_password = Sys.tradePassword;
		String trade_customerID = Sys.customerID;
		if (Sys.isRzrq) {
			trade_account = Sys.xyzjAccount;
			trade_password = Sys.xyzjPassword;
			trade_customerID = Sys.xykhAccount;

		}

		if (modeID == 27) {// 帐户明细
			mm.setTitle(getString("txt_account_detail"));
			transQueryTitle = getStringArray("BankTransferStrZHMX");
			transQueryTitleIndexs = getIntArray("BankTransferIntZHMX");
			// For this query the password is the third field; the transfer query below puts it
			// last instead.
			body = new String[] { "Z", trade_account, trade_password, Sys.deptID, trade_customerID};
			reqDZH_ZJCX();

		} else if (modeID == 28) {// 资金划拨流水册
			mm.setTitle(getString("txt_capital_allocate_ls"));
			transQueryTitle = getStringArray("BankTransferStrZJHB");
			transQueryTitleIndexs = getIntArray("BankTransferIntZJHB");
			// The last two slots are empty date fields; the history request in onHandleEvent fills
			// them with the chosen range.
			body = new String[] { trade_account, trade_account, Sys.deptID,
					"", "" };
			reqDZH_ZJLXCX();
		} else if (modeID == 2917) {
			mm.setTitle(getString("txt_transfer_query"));
			transQueryTitle = getStringArray("BankTransferStr");
			transQueryTitleIndexs = getIntArray("BankTransferInt");
			body = new String[] { "Z", trade_account, "", "0", Sys.deptID,
					trade_customerID, trade_password };
			reqYZZZCX();

		}

		// 初始化表头
		initGrid(transQueryTitle, transQueryTitle.length, 0);
	}

	/***
	 * 资金帐户明细查询：功能号为4600
	 */
	protected void reqDZH_ZJCX() {
		// Version 2 makes onHandleData read 10 fields per row instead of 6 or 7.
		reqDZH_ZJCX(2);// 默认请求最新版本
	}

	protected void reqDZH_ZJCX(int cmdVersion) {
		// Each request runs in this order: register the owner, add the body, set the request ID
		// that onHandleData later switches on, set the command version if any, pack, then send.
		Request.requestRegister(mm, 8);
		Request.addArray(body, 0, false);
		Request.setRequestID(4600);
		Request.setCmd(cmdVersion);
		Request.packDES((short) 2, (short) 4600);
		Request.startNetWork();
	}

	/***
	 * 资金划拨流水查询：功能号为4300
	 */
	protected void reqDZH_ZJLXCX() {
		Request.requestRegister(mm, 8);
		Request.addArray(body, 0, false);
		Request.setRequestID(4300);
		Request.setCmd(1);
		Request.packDES((short) 2, (short) 4300);
		Request.startNetWork();
	}

	/**
	 * 银证转帐查询：功能号为2917
	 */
	protected void reqYZZZCX() {
		Request.requestRegister(mm, 8);
		Request.addArray(body, 0, false);
		Request.setRequestID(2917);
		Request.packDES((short) 2, (short) 2917);
		Request.startNetWork();
	}

	@Override
	public void onHandleData(RequestInfo info) {
		int[] transQueryLayoutStyle = null;
		byte[] revData = info.revData;
		int pos = 0;
		int len = 0;
		// The reply starts with a two-byte row count; pos then moves past it to the first field of
		// row 0.
		int count = KUtils.bytes2Short(revData, pos);
		if (count <= 0) {
			mm.showMessage("无满足条件数据...");
		} else {
			int[] colorArray = new int[count];
			// Rows are indexed by column first, so queryInfo[column][row].
			String[][] queryInfo = new String[transQueryTitleIndexs.length][count];
			int index;
			pos += 2;
			if (info.requestID == 2917) {
				// Each row has 26 fields, and every one must be read to keep pos aligned with the
				// next field, mapped or not.
				for (int i = 0; i < count; ++i) {
					colorArray[i] = Color.WHITE;
					for (int k = 0; k < 26; ++k) {
						index = KTool.getMappingIndex(k, transQueryTitleIndexs);
						// 摘要有可能为空，所以不应该当作一个字符去算，而是作为字符串去算，包括备注
						if ((k > 2 && k % 2 == 1 && k < 18 && k != 13)
								|| (k == 20) || (k > 21 && k % 2 == 1)) {

							// Fields 3,5,7,9,11,15,17,20,23 and 25 use this reader and move pos by
							// len + 1; all other fields move pos by len. Mixing the two readers
							// would shift every later field.
							len = KUtils.bytes2Stringlen(revData, pos);
							if (index != -1) {
								queryInfo[index][i] = KUtils.bytes2String(
										revData, pos, len);
							}
							pos += (len + 1);
						} else {
							len = KUtils.bytes2StringZlen(revData, pos);

                            // 标识颜色
                            if (k == 10) {
                                // Field 10 is shown if it has a column. Otherwise, the value "CR"
                                // turns the row red and "QC" turns it green, and any other value
                                // keeps it white.
                                String bz = KUtils.bytes2StringZ(revData, pos, len);
                                if (index != -1) {
                                    queryInfo[index][i] = bz;
                                } else if ("CR".equals(bz)) {
                                    colorArray[i] = Color.RED;
                                } else if ("QC".equals(bz)) {
                                    colorArray[i] = Color.GREEN;
                                }
                            } else {
                                if (index != -1) {
                                    queryInfo[index][i] = KUtils.bytes2StringZ(
                                            revData, pos, len);
                                }
                            }
							pos += len;
						}
					}
				}
				transQueryLayoutStyle = getIntArray("BankTransferInt_layoutStyle");
			} else if (info.requestID == 4600) {
				// 资金帐户明细查询，版本分三种

				int w = 6; // 总共需要处理的列数
				// Field count depends on the version echoed in the reply: 1 gives 7, 2 gives 10,
				// anything else 6, so fields 7 and 9 below are only reached at version 2.
				if (info.cmdVersion == 1)
					w = 7;
				if (info.cmdVersion == 2)
					w = 10;

				for (int j = 0; j < count; ++j) {
					for (int k = 0; k < w; ++k) {
						index = KTool.getMappingIndex(k, transQueryTitleIndexs);

						// 摘要，对方科目都可能为空，所以需要特殊处理一下
						if (k == 7 || k == 9) {
							len = KUtils.bytes2Stringlen(revData, pos);
							if (index != -1) {
								queryInfo[index][j] = KUtils.bytes2String(
										revData, pos, len);
							}
							pos += (len + 1);
						} else {
							len = KUtils.bytes2StringZlen(revData, pos);

							if (index != -1) {
								queryInfo[index][j] = KUtils.bytes2StringZ(
										revData, pos, len);
								// 处理下币种和主从帐户，优化下数值界面
								if (k == 1) {
									// Field 1 is a currency code: "0", "1" and "2" become three
									// currency labels, and any other code falls back to the first
									// label.
									if (queryInfo[index][j].equals("0")) {
										queryInfo[index][j] = "人民币";
									} else if (queryInfo[index][j].equals("1")) {
										queryInfo[index][j] = "港     币";
									} else if (queryInfo[index][j].equals("2")) {
										queryInfo[index][j] = "美    元";
									} else {
										queryInfo[index][j] = "人民币";
									}
								} else if (k == 2) {
									// Field 2 shows one label for "0" and the other label for any
									// other value.
									if (queryInfo[index][j].equals("0")) {
										queryInfo[index][j] = "从";
									} else {
										queryInfo[index][j] = "主";
									}
								}
							}
							pos += len;
						}

					}
					// Every row of this query is painted red.
					colorArray[j] = Color.RED;
				}
				pos += len;
				transQueryLayoutStyle = getIntArray("BankTransferInt_ZHMX_layoutStyle");

			} else if (info.requestID == 4300
					|| info.requestID == 1) {
				// 资金划拨流水，含按日期段的历史查询
				int w = 17;
				// Version 0 replies have 17 fields per row; version 1 and above have 18.
				if (info.cmdVersion >= 1)
					w = 18;
				for (int i = 0; i < count; ++i) {
					System.out.println(w);
					for (int k = 0; k < w; ++k) {
						index = KTool.getMappingIndex(k, transQueryTitleIndexs);
						// Fields 2, 7, 10, 15 and 16 may be empty, so they use the reader that
						// advances len + 1.
						if (k == 10 || k == 7 || k == 2 || k == 15 || k == 16) {
							len = KUtils.bytes2Stringlen(revData, pos);
							if (index != -1) {
								queryInfo[index][i] = KUtils.bytes2String(
										revData, pos, len);
							}
							pos += (len + 1);
						} else if (k == 3) {
							len = KUtils.bytes2StringZlen(revData, pos);
							if (index != -1) {
								queryInfo[index][i] = KUtils.bytes2StringZ(
										revData, pos, len);
								// 处理下币种，优化下数值界面
								if (queryInfo[index][i].equals("0")) {
									queryInfo[index][i] = "人民币";
								} else if (queryInfo[index][i].equals("1")) {
									queryInfo[index][i] = "港币";
								} else if (queryInfo[index][i].equals("2")) {
									queryInfo[index][i] = "美元";
								}
							}
							pos += len;
						} else if (k == 14) {
							len = KUtils.bytes2StringZlen(revData, pos);
							if (index != -1) {
								queryInfo[index][i] = KUtils.bytes2StringZ(
										revData, pos, len);
								// 处理下状态，优化下数值界面
								if (queryInfo[index][i].equals("0")) {
									queryInfo[index][i] = "成功";
								} else if (queryInfo[index][i].equals("1")) {
									queryInfo[index][i] = "失败";
								}
							}
							pos += len;
						} else {
							len = KUtils.bytes2StringZlen(revData, pos);
							if (index != -1) {
								queryInfo[index][i] = KUtils.bytes2StringZ(
										revData, pos, len);
							}

							if (k == 13) {// 处理下资金发生数，出金为负
								// The amount is read again even when it has no column, because it
								// sets the row colour. Rows whose amount is empty, zero or
								// unparsable as a plain sign check keep the array default of 0.
								String zjfss = KUtils.bytes2StringZ(revData,
										pos, len);
								if (zjfss == null || zjfss.length() == 0) {
								} else {
									int vIndex = zjfss.indexOf(".");
									if (vIndex == 0) {// 修复当.字符串的第一个字符时的异常运行错误bug
										// A leading dot gets a zero prepended, so ".5" becomes
										// "0.5" with vIndex 1 and substring(0, vIndex) is never
										// empty.
										zjfss = "0" + zjfss;
										vIndex++;
									}
									if (vIndex < 0) {// 没有小数点
										if (zjfss.charAt(0) == '-') {
											// 表示负
											colorArray[i] = Color.GREEN;
										} else if (Character.isDigit(zjfss
												.charAt(0))) {
											// Without a dot, "-300" turns the row green and "300"
											// turns it red, while "0" leaves it unchanged.
											if (Integer.parseInt(zjfss) != 0)
												colorArray[i] = Color.RED;
										}
									} else {// 有小数点
										if (zjfss.charAt(0) == '-') {
											// 表示负
											colorArray[i] = Color.GREEN;
										} else {
											// With a dot, "12.50" splits into 12 and 50 and turns
											// the row red, while "0.00" gives 0 and 0 and leaves
											// it uncoloured.
											int integer = Integer
													.parseInt(zjfss.substring(
															0, vIndex));
											int prc = Integer
													.parseInt(zjfss
															.substring(vIndex + 1));
											if (integer > 0 || prc > 0)
												colorArray[i] = Color.RED;
										}
									}
								}
							}

							pos += len;
						}
					}
				}
				transQueryLayoutStyle = getIntArray("BankTransferInt_ZJHB_layoutStyle");
			}
			// All rows share the single colour array, which is wrapped as the one entry of the
			// colour matrix.
			setGridData(queryInfo, new int[][]{colorArray}, transQueryLayoutStyle, 2);
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 14) {// 返回
			// Only the account-detail and transfer modes close on back; other modes ignore this
			// event.
			if (modeID == 27 || modeID == 2917) {
				Request.close();
				Request.clear();
				mm.close();
			}
		} else if (eventID == 23) {// 登出
			Sys.loginOut();
			// After logging out, stay on the trade flow's home if it is showing, otherwise reset
			// the trade logo state.
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} else if (eventID == 367) {// 选择时间
			mm.showDialog(5);

		} else if (eventID == 365) {// 选择类型
			mm.send(getString("class_transfer_capital_allocate"));

		} else if (eventID == 1) {// 日期确认查询
			modeID = DBLS_HISTORY;
			String time_begin = data.getString("date_begin");
			String time_end = data.getString("date_end");

			// Accepts only 1 to 7 days; for example, 20240101 to 20240101 gives 0 and is rejected.
			if ((!(getDays(time_begin, time_end) == 0))
					&& (getDays(time_begin, time_end) <= 7)
					&& (getDays(time_begin, time_end) >= 0)) {
				// The old rows are cleared before the history titles replace the grid header.
				clearScreen();

				body = new String[] { Sys.tradeAccount, Sys.tradeAccount,
						Sys.deptID, time_begin, time_end };

				short myReqID = 4300;
				transQueryTitle = getStringArray("BankTransferStrZJHB_his");
				transQueryTitleIndexs = getIntArray("BankTransferIntZJHB_his");
				initGrid(transQueryTitle, transQueryTitle.length, 0);
				Request.requestRegister(mm, 8);

				Request.setCmd(1);
				Request.addArray(body, 0, false);
				// Request ID 1 sends the 4300 function but routes the reply to the shared 4300/1
				// branch of onHandleData.
				Request.setRequestID(1);
				Request.packDES((short) 2, myReqID);
				Request.startNetWork();
			} else {

				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mm.pleaseKing(),
						"查询日期错误，有效间隔为7天！", 0).show();

			}
		}

	}

	/**
	 * 日期格式：YYYYMMDD
	 */
	// 计算两个日期相隔的天数，相隔超过一个月或结束日期早于开始日期时返回0
	public static int getDays(String beginTime, String endTime) {
		// Counts whole days only across adjacent months. For 20240130 to 20240202, beginDay is
		// 31-30 = 1 and end day 2 is added, giving 3. For 20231229 to 20240102, beginDay is 31-29
		// = 2, endDay is 31-2 = 29 and day2 - endDay is 2, giving 4.
		int lTotal;
		/**
		 * 获取开始时间的年月日，格式YYYYMMDD
		 */
		String beginTimeYear = beginTime.substring(0, 4);
		String beginTimeMonth = beginTime.substring(4, 6);
		String beginTimeDay = beginTime.substring(6, 8);

		/**
		 * 获取结束时间的年月日，格式YYYYMMDD
		 */
		String endTimeYear = endTime.substring(0, 4);
		String endTimeMonth = endTime.substring(4, 6);
		String endTimeDay = endTime.substring(6, 8);

		/**
		 * 先计算出各自月份的天数
		 */
		lTotal = 0;
		// beginDay becomes the days left in the start month after its day, and stays 0 for an
		// unknown month code.
		int beginDay = 0;
		// 开始月份
		if (isLeapYear(beginTimeYear)) {// 闰年
			if ((beginTimeMonth.equalsIgnoreCase("02")))
				beginDay = 29 - Integer.parseInt(beginTimeDay);
		} else {
			if ((beginTimeMonth.equalsIgnoreCase("02")))
				beginDay = 28 - Integer.parseInt(beginTimeDay);
		}

		if (beginTimeMonth.equalsIgnoreCase("01")
				|| beginTimeMonth.equalsIgnoreCase("03")
				|| beginTimeMonth.equalsIgnoreCase("05")
				|| beginTimeMonth.equalsIgnoreCase("07")
				|| beginTimeMonth.equalsIgnoreCase("08")
				|| beginTimeMonth.equalsIgnoreCase("10")
				|| beginTimeMonth.equalsIgnoreCase("12")) {
			beginDay = 31 - Integer.parseInt(beginTimeDay);
		}

		else if (beginTimeMonth.equalsIgnoreCase("04")
				|| beginTimeMonth.equalsIgnoreCase("06")
				|| beginTimeMonth.equalsIgnoreCase("09")
				|| beginTimeMonth.equalsIgnoreCase("11")) {
			beginDay = 30 - Integer.parseInt(beginTimeDay);
		}

		// 结束月份
		int endDay = 0;
		// day2 holds the length of the end month, so day2 - endDay recovers the end day in the
		// December-to-January case.
		int day2 = 0;
		if (isLeapYear(endTimeYear)) {
			if ((endTimeMonth.equalsIgnoreCase("02"))) {
				endDay = 29 - Integer.parseInt(endTimeDay);
				day2 = 29;
			}
		} else {
			if ((endTimeMonth.equalsIgnoreCase("02"))) {
				endDay = 28 - Integer.parseInt(endTimeDay);
				day2 = 28;
			}
		}

		if (endTimeMonth.equalsIgnoreCase("01")
				|| endTimeMonth.equalsIgnoreCase("03")
				|| endTimeMonth.equalsIgnoreCase("05")
				|| endTimeMonth.equalsIgnoreCase("07")
				|| endTimeMonth.equalsIgnoreCase("08")
				|| endTimeMonth.equalsIgnoreCase("10")
				|| endTimeMonth.equalsIgnoreCase("12")) {
			endDay = 31 - Integer.parseInt(endTimeDay);
			day2 = 31;
		}

		else if (endTimeMonth.equalsIgnoreCase("04")
				|| endTimeMonth.equalsIgnoreCase("06")
				|| endTimeMonth.equalsIgnoreCase("09")
				|| endTimeMonth.equalsIgnoreCase("11")) {
			endDay = 30 - Integer.parseInt(endTimeDay);
			day2 = 30;
		}

		Log.e("::::beginTimeYear,beginTimeMonth,beginTimeDay",
				String.format(":::[%s],[%s],[%s]", beginTimeYear,
						beginTimeMonth, beginTimeDay));
		Log.e("::::endTimeYear,endTimeMonth,endTimeDay",
				String.format(":::[%s],[%s],[%s]", endTimeYear, endTimeMonth,
						endTimeDay));
		Log.e("::::beginTimeYearFlag,endTimeYearFlag",
				String.format(":::[%s],[%s]",
						isLeapYear(beginTimeYear) + "",
						isLeapYear(endTimeYear) + ""));

		/**
		 * 按开始、结束时间是否同一年进行分类
		 */
		if (endTimeYear.equalsIgnoreCase(beginTimeYear)) {// 同一年

			// Months two or more apart, and a start month after the end month, both give 0.
			if (Integer.parseInt(beginTimeMonth) < Integer
					.parseInt(endTimeMonth)) {// 开始月份小于结束月份
				if ((Integer.parseInt(endTimeMonth) - Integer
						.parseInt(beginTimeMonth)) > 1) {// 间隔大于一月
					lTotal = 0;
				} else {
					lTotal = beginDay + Integer.parseInt(endTimeDay);

				}
			} else {// 开始月份不小于结束月份
				if (Integer.parseInt(beginTimeMonth) == Integer
						.parseInt(endTimeMonth)) {// 同一月份
					lTotal = Integer.parseInt(endTimeDay)
							- Integer.parseInt(beginTimeDay);
				} else if (Integer.parseInt(beginTimeMonth) > Integer
						.parseInt(endTimeMonth)) {// 开始月大于结束月
					lTotal = 0;
				}
			}

		} else {// 不同一年
			// Across years, only a December start with a January end counts; every other pair
			// gives 0.
			if (Integer.parseInt(endTimeYear)
					- Integer.parseInt(beginTimeYear) == 1) {
				if ((Integer.parseInt(beginTimeMonth) != 12)) {// 开始月份不是是12月
					lTotal = 0;
				} else {
					if (Integer.parseInt(endTimeMonth) <= 1) {// 开始 12月
																// 结束是一月
						int ed2 = day2 - endDay;
						lTotal = ed2 + beginDay;
					} else
						// 其他几月
						lTotal = 0;
				}
			} else {// 超过一年
				lTotal = 0;
			}
		}
		return lTotal;
	}

	/**
	 * 闰年判断方法
	 * 
	 * @param year 传入年份
	 * @return 闰年：true 平年：false
	 */
	public static boolean isLeapYear(String year) {
		boolean isleapYear = false;
		int mYear = Integer.parseInt(year);
		// Uses the Gregorian rule: 1900 is not a leap year, while 2000 and 2024 are.
		isleapYear = ((mYear % 4 == 0)
				&& (mYear % 100 != 0 || mYear % 400 == 0) ? true : false);
		return isleapYear;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stays -1 for other modes, so nothing is inflated.
		int menuid = -1;
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		if (modeID == 27 || modeID == 28 || modeID == 2917)// 资金帐户明细、资金划拨流水、银证转帐明细
		{
			menuid = mm.getResIdentifier("menu_back", "menu");
		}

		if (menuid != -1)
			inflater.inflate(menuid, menu);
		// Returns false even after inflating the back menu.
		return false;
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public void onRefreshUI() {

	}

	protected void clearScreen() {
		// Builds an empty grid of zero rows with one column per title, so the old data disappears
		// before the new request.
		int[] colorArr = new int[0];
		String[][] listData = new String[transQueryTitle.length][colorArr.length];
		int[][] color = new int[transQueryTitle.length][colorArr.length];
		// Fixed layout array with 11 entries, independent of the number of titles.
		int[] widthArr = new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };

		setGridData(listData, color, widthArr, 0);
	}

	@Override
	public int getUIType() {
		return 2621442;
	}

}
