/*
 * Drives a fund account-reservation form: it loads provinces with their cities, then the branch
 * offices of a chosen city, validates the user's input and submits the reservation to the server.
 * onBind finds the widgets, then sends request 2019, and onHandleData fills the province spinner
 * from the reply. Each province choice rebuilds the city spinner, and each real city choice sends
 * request 2020 for its offices. Event 303 runs the checks, and confirming the prompt (event 19)
 * sends request 2021 through onSubmit. The selection state lives in parallel ID and name lists
 * that each start with a "-1" placeholder, plus the matching position fields, and optional
 * personal data arrives through static fields set by setOptionalItemsValues.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 基金预约开户
 */
public class KFundReservationAccountHandler extends KingHandler implements
		View.OnTouchListener {

	// 日期控件
	private DatePicker datePicker_fra_transactTime;
	// 下拉列表view
	private Spinner spinner_fundReservationAccount_province;
	private Spinner spinner_fundReservationAccount_city;
	private Spinner spinner_fundReservationAccount_dept;
	// 输入框
	private EditText edit_fundReservationAccount_truenessName;
	private EditText edit_fundReservationAccount_telephone;
	private EditText edit_fundReservationAccount_accountManager;

	// 当前日期数组
	private String[] mCurrentTime = null;
	// 开户城市名称临时arraylist
	private ArrayList<String> mArr_city_fieldName = null;
	// 营业部名称临时arraylist
	private ArrayList<String> mArr_dept_fieldName = null;

	// 省份ID
	private ArrayList<String> mArr_PROV_ID = null;
	// 省份名字
	private ArrayList<String> mArr_PROV_NAME = null;
	// 城市ID
	private ArrayList<String> mArr_CITY_ID = null;
	// 总城市ID
	private ArrayList<ArrayList> mArr_CITY_ID_LIST = null;
	// 子城市ID
	private ArrayList<String> mArr_CITY_ID_CHILD = null;
	// 城市名字
	private ArrayList<String> mArr_CITY_NAME = null;
	// 总城市名字
	private ArrayList<ArrayList> mArr_CITY_NAME_LIST = null;
	// 子城市名字
	private ArrayList<String> mArr_CITY_NAME_CHILD = null;
	// 营业部ID
	private ArrayList<String> mArr_DEPT_ID = null;
	// 营业部NAME
	private ArrayList<String> mArr_DEPT_NAME = null;
	// 营业部代码
	private ArrayList<String> mArr_DEPT_CODE = null;
	// 营业部描述
	private ArrayList<String> mArr_DEPT_DESC = null;

	// 省级定位
	private int prov_id_position = 0;
	/**
	 * The province position is the index in the province spinner, where 0 is the placeholder;
	 * position p maps to index p-1 of mArr_CITY_ID_LIST and mArr_CITY_NAME_LIST, because those
	 * lists have no placeholder entry.
	 */
	private int prov_name_position = 0;
	// 市级定位
	private int city_id_position = 0;
	/**
	 * The city position indexes mArr_CITY_ID and mArr_CITY_NAME, which do hold a placeholder at 0,
	 * so a value of 0 means no city is chosen.
	 */
	private int city_name_position = 0;
	// 营业部定位
	private int dept_id_position = 0;
	/**
	 * The office position indexes mArr_DEPT_ID; event 303 needs it to be above 0, and onSubmit
	 * sends the ID stored at this index.
	 */
	private int dept_name_position = 0;

	// 对话框状态
	private int mDialogStatus = 0;

	// 字体原始颜色
	private int textDefaultColor;

	// 可选项文字
	private TextView text_fundReservationAccount_optional_items;

	// 性别
	private static String sex = "";
	// 证件类型
	private static String papersType = "";
	// 证件号码
	private static String papersNumber = "";
	// 联系地址
	private static String contactAddress = "";
	// 证件地址
	private static String papersAddress = "";

	/**
	 * The current date is split once, when the handler is built, into strings such as
	 * {"2024","05","03"}; initUI seeds the date picker from it, and event 303 compares the chosen
	 * date against it.
	 */
	public KFundReservationAccountHandler(KFMinister.KToken mToken) {
		super(mToken);

		// 获取系统时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
		mCurrentTime = sdf.format(new Date()).split("-"); // 获取当前日期
	}

	@Override
	public void onBind() {
		mm.setTitle("预约开户");

		// Widgets must be found first, because the next call and the later 2019 reply both
		// dereference them.
		initUI();

		// 设置可选项的字符链接的形式
		setTextViewOptionalItemsHyperlink();

		// 加载省级、市级数据
		getProvinceInfoRequest(Sys.cpid);
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// Each Response getter reads the next field in sequence, so every branch below must read
		// fields in exactly the order the server wrote them.
		Response r = new Response(info.revData);

		// A 2019 reply holds a short province count; each province then has a string ID, a unicode
		// name and a short city count, followed by that many cities, each with a string ID and a
		// unicode name.
		if (info.requestID == 2019) {

			int wCount = r.getShort();
			Log.e(":::::K.XX_QSSSFB,wCount",
					String.format("::::%s", wCount));
			// A count of zero or less sets mDialogStatus to -1, so that event 16 afterwards closes
			// the screen.
			if (wCount <= 0) {
				mDialogStatus = -1;
				mm.showDialog("加载数据失败，不能办理预约开户！");
			} else {

				// All lists are rebuilt from scratch on every reply, and the province and office
				// lists get a "-1" placeholder at index 0 so that spinner position 0 means nothing
				// is chosen.
				mArr_PROV_ID = null;
				mArr_PROV_NAME = null;
				mArr_PROV_ID = new ArrayList<String>();
				mArr_PROV_NAME = new ArrayList<String>();
				mArr_CITY_ID = null;
				mArr_CITY_NAME = null;
				mArr_CITY_ID = new ArrayList<String>();
				mArr_CITY_NAME = new ArrayList<String>();
				mArr_CITY_ID_LIST = null;
				mArr_CITY_NAME_LIST = null;
				mArr_CITY_ID_LIST = new ArrayList<ArrayList>();
				mArr_CITY_NAME_LIST = new ArrayList<ArrayList>();
				mArr_DEPT_ID = null;
				mArr_DEPT_NAME = null;
				mArr_DEPT_ID = new ArrayList<String>();
				mArr_DEPT_NAME = new ArrayList<String>();
				mArr_PROV_ID.add("-1"); // 设置初始值
				mArr_PROV_NAME.add("---请选择开户省份 ---");
				mArr_DEPT_ID.add("-1"); // 设置初始值
				mArr_DEPT_NAME.add("---请选择拟开户营业部---");
				for (int i = 0; i < wCount; i++) {
					String PROV_ID = r.getString();
					String PROV_NAME = r.getUnicodeString();
					int wCityCount = r.getShort();

					Log.w(":::::i, PROV_ID, PROV_NAME,wCityCount",
							String.format("[%s]-[%s]-[%s]-[%s]", i,
									PROV_ID, PROV_NAME, wCityCount));
					// A province with a blank ID is skipped entirely, so it adds nothing to the
					// province lists or to the city list-of-lists, and those lists stay
					// index-aligned.
					if (StringUtils.isEmpty(PROV_ID.trim())) {
						Log.e(":::::i,null", String.format("::::%s", i));
						continue;
					} else {
						mArr_PROV_ID.add(PROV_ID);
						mArr_PROV_NAME.add(PROV_NAME);

						// A fresh child list is made for each province, because the list-of-lists
						// keeps a reference to each one.
						mArr_CITY_ID_CHILD = null;
						mArr_CITY_NAME_CHILD = null;
						mArr_CITY_ID_CHILD = new ArrayList<String>();
						mArr_CITY_NAME_CHILD = new ArrayList<String>();

						for (int j = 0; j < wCityCount; j++) {
							String CITY_ID = r.getString();
							String CITY_NAME = r.getUnicodeString();

							Log.w(":::::j, CITY_ID, CITY_NAME",
									String.format("[%s]-[%s]-[%s]", j,
											CITY_ID, CITY_NAME));
							if (StringUtils.isEmpty(CITY_ID.trim())) {
								Log.e(":::::j,null", String.format("::::%s", j));
								continue;
							} else {
								mArr_CITY_ID_CHILD.add(CITY_ID);
								mArr_CITY_NAME_CHILD.add(CITY_NAME);
							}
						}

						// The child lists are appended only for kept provinces, so index i here
						// belongs to province spinner position i+1.
						mArr_CITY_ID_LIST.add(mArr_CITY_ID_CHILD);
						mArr_CITY_NAME_LIST.add(mArr_CITY_NAME_CHILD);
					}

				}

				ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(
						mm.pleaseKing(), android.R.layout.simple_spinner_item,
						mArr_PROV_NAME);
				adapterProvince
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_fundReservationAccount_province
						.setAdapter(adapterProvince);
				// The province spinner reports its initial selection as well as each later choice,
				// and each report rebuilds the city list and the city spinner.
				spinner_fundReservationAccount_province
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								Log.e(":::prov-position",
										String.format(":::%s", position));

								mArr_CITY_ID = null;
								mArr_CITY_NAME = null;
								mArr_CITY_ID = new ArrayList<String>();
								mArr_CITY_NAME = new ArrayList<String>();
								// Prefixing "X" turns a null ID into "Xnull" rather than throwing,
								// and matches only the "-1" placeholder.
								if (("X" + mArr_PROV_ID.get(position))
										.equalsIgnoreCase("X-1")) {
									// Choosing the placeholder leaves only the city placeholder
									// and shrinks the office spinner back to a single placeholder.
									prov_name_position = 0;
									prov_id_position = prov_name_position;

									mArr_CITY_ID.add("-1");
									mArr_CITY_NAME.add("---请选择开户城市---");
									
									//联动到营业部
									cleanDept();
									setDeptDefault();
								} else {
									prov_name_position = position;
									prov_id_position = prov_name_position;
									// The offset of one skips the province placeholder; for
									// example, spinner position 3 reads the child lists at index
									// 2.
									if (mArr_CITY_ID_LIST
											.get(prov_id_position - 1) != null
											&& mArr_CITY_ID_LIST
													.get(prov_id_position - 1).size() > 0) {
										for (int s = 0; s < mArr_CITY_ID_LIST
												.get(prov_id_position - 1)
												.size(); s++) {

											// The city placeholder is added only before the first
											// real city, so the rebuilt list always begins with
											// "-1".
											if (s == 0) {
												mArr_CITY_ID.add("-1");
												mArr_CITY_NAME
														.add("---请选择开户城市---");
											}

											mArr_CITY_ID
													.add(""
															+ mArr_CITY_ID_LIST
																	.get(prov_id_position - 1)
																	.get(s));
											mArr_CITY_NAME
													.add(""
															+ mArr_CITY_NAME_LIST
																	.get(prov_id_position - 1)
																	.get(s));
										}
									} else {
										// A province with no cities behaves like the placeholder:
										// it shows only the city placeholder and resets the
										// offices.
										mArr_CITY_ID.add("-1");
										mArr_CITY_NAME.add("---请选择开户城市---");
										
										//联动到营业部
										cleanDept();
										setDeptDefault();
									}
								}
								// The new city adapter and listener replace the ones that
								// setCityDefault or an earlier province choice installed.
								ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(
										mm.pleaseKing(),
										android.R.layout.simple_spinner_item,
										mArr_CITY_NAME);
								adapterCity
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner_fundReservationAccount_city
										.setAdapter(adapterCity);
								spinner_fundReservationAccount_city
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// A placeholder city resets the office spinner, so
												// an office left over from another city cannot
												// remain selected.
												if (("X" + mArr_CITY_ID
														.get(position))
														.equalsIgnoreCase("X-1")) {
													city_name_position = 0;
													city_id_position = city_name_position;
													
													//联动到营业部
													cleanDept();
													setDeptDefault();
												} else {
													// A real city stores its position and sends request
													// 2020 with the province and city IDs at the stored
													// positions; the reply is handled in the 2020
													// branch.
													city_name_position = position;
													city_id_position = city_name_position;
													
											
													Log.e(":::city"
															+ "-position",
															String.format(
																	":::%s",
																	position));
													// 获取营业部信息
													getCorrespondDeptInfoRequest(
															mArr_PROV_ID
																	.get(prov_id_position),
															mArr_CITY_ID
																	.get(city_id_position));
												}
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
											}
										});
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				// 设置默认城市
				setCityDefault();

				// 设置默认营业部
				setDeptDefault();

			}
		}
		else if (info.requestID == 2020) {
			// A 2020 reply holds a short office count; each office then has a string ID, a unicode
			// name, a string code and a unicode description.
			int wCount = r.getShort();
			Log.e(":::::K.XX_QSSSYYB, wCount",
					String.format("::::%s", wCount));
			// A city with no offices shows a message and sets mDialogStatus to -1, so that event
			// 16 closes the screen.
			if (wCount <= 0) {
				mDialogStatus = -1;
				mm.showDialog("暂无该城市营业部信息，不能办理预约开户！");
			} else {
				// Four parallel lists are rebuilt, each starting with a placeholder entry (ID
				// "-1", code "000000"), so every index points to the same office in all four.
				mArr_DEPT_ID = null;
				mArr_DEPT_NAME = null;
				mArr_DEPT_CODE = null;
				mArr_DEPT_DESC = null;
				mArr_DEPT_ID = new ArrayList<String>();
				mArr_DEPT_NAME = new ArrayList<String>();
				mArr_DEPT_CODE = new ArrayList<String>();
				mArr_DEPT_DESC = new ArrayList<String>();
				mArr_DEPT_ID.add("-1"); // 设置初始值
				mArr_DEPT_NAME.add("---请选择拟开户营业部---");
				mArr_DEPT_CODE.add("000000");
				mArr_DEPT_DESC.add("默认,不可进行提交！");

				for (int i = 0; i < wCount; i++) {
					String DEPT_ID = r.getString();
					String DEPT_NAME = r.getUnicodeString();
					String DEPT_CODE = r.getString();
					String DEPT_DESC = r.getUnicodeString();

					Log.e(":::DEPT_ID,DEPT_NAME,DEPT_CODE,DEPT_DESC",
							String.format(":::[%s]-[%s]-[%s]-[%s]", DEPT_ID, DEPT_NAME,
									DEPT_CODE, DEPT_DESC));

					// Offices with an empty ID are dropped from all four lists together, which
					// keeps the lists aligned.
					if (!StringUtils.isEmpty(DEPT_ID)) {
						mArr_DEPT_ID.add(DEPT_ID);
						mArr_DEPT_NAME.add(DEPT_NAME);
						mArr_DEPT_CODE.add(DEPT_CODE);
						mArr_DEPT_DESC.add(DEPT_DESC);
					}
				}

				ArrayAdapter<String> adapterDeptDefault = new ArrayAdapter<String>(
						mm.pleaseKing(), android.R.layout.simple_spinner_item,
						mArr_DEPT_NAME);
				adapterDeptDefault
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_fundReservationAccount_dept
						.setAdapter(adapterDeptDefault);
				spinner_fundReservationAccount_dept
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// This match uses case-sensitive equals, but since the placeholder
								// "-1" has no letters it selects the same entries as
								// equalsIgnoreCase does elsewhere.
								if (("X" + mArr_DEPT_ID.get(position))
										.equals("X-1")) {
									dept_name_position = 0;
									dept_id_position = dept_name_position;
								} else {
									dept_name_position = position;
									dept_id_position = dept_name_position;
									Log.e(":::dept" + "-position",
											String.format(":::%s", position));
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

				// The position and the visible selection are reset to the placeholder, so that
				// after a city change the user must pick an office again before event 303 accepts
				// the form.
				dept_name_position = 0;
				dept_id_position = dept_name_position;
				spinner_fundReservationAccount_dept.setSelection(0);
			}
		} else if (info.requestID == 2021) {
			// A 2021 reply is a status string followed by a unicode message. A non-empty message
			// is shown as it is; otherwise status 0 means success and any other number means
			// failure, and if both are empty the dialog text is "".
			String sStatus = r.getString();
			String wsMessage = r.getUnicodeString();

			String msg = "";
			if (StringUtils.isEmpty(wsMessage)) {
				if (!StringUtils.isEmpty(sStatus)) {
					if (Integer.parseInt(sStatus) == 0) {
						msg = "预约开户成功！";
					} else {
						msg = "预约开户失败！";
					}
				}
			} else {
				msg = wsMessage;
			}

			// Every submit result sets mDialogStatus to -1, so that event 16 afterwards closes the
			// screen.
			mDialogStatus = -1;
			mm.showDialog(msg);
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.e("::::KFundReservationAccountHandler - eventID",
				String.format(":::[%s]",eventID));
		switch (eventID) {
		case 31:
		case 11:
		case 61:
			// Events 31, 11 and 61 show the bundle's "msg" text and set mDialogStatus to 0, so
			// that event 16 afterwards leaves the screen open.
			mDialogStatus = 0;
			String mMessage = data.getString("msg");
			mm.showDialog(mMessage);
			break;
		case 303:
			// The checks run in a fixed order: province, city, office, date, name, phone, manager.
			// Only the first failure is reported, and the matching view is made focusable.
			if (prov_id_position <= 0) {
				spinner_fundReservationAccount_province.setFocusable(true);
				mm.showDialog("请选择开户省份！");
			} else if (city_id_position <= 0) {
				spinner_fundReservationAccount_city.setFocusable(true);
				mm.showDialog("请选择开户城市！");
			} else if (dept_id_position <= 0) {
				spinner_fundReservationAccount_dept.setFocusable(true);
				mm.showDialog("请选择拟开户营业部！");
			} else {
				// The picker date is packed into a yyyyMMdd integer, adding one to the zero-based
				// month; for example, 3 May 2024 gives 2024*10000 + 5*100 + 3 = 20240503. The
				// stored date strings concatenate to the same form ("2024"+"05"+"03").
				int transactTime = datePicker_fra_transactTime.getYear()
						* 10000
						+ (datePicker_fra_transactTime.getMonth() + 1)
						* 100
						+ datePicker_fra_transactTime.getDayOfMonth();

				Log.e(":::::transactTime,mCurrentTime",
						String.format(":::%s:::%s", transactTime, mCurrentTime[0]
								+ mCurrentTime[1] + mCurrentTime[2]));

				// 日期选择判断
				if (transactTime
						- Integer.valueOf(mCurrentTime[0] + mCurrentTime[1]
								+ mCurrentTime[2]) < 0) {
					// This branch is reached only when the chosen date is earlier than today;
					// today itself gives a difference of 0 and passes.
					datePicker_fra_transactTime.setFocusable(true);
					mm.showDialog("预约办理日期必须大于或等于当前日期！");
				}
				// 真实姓名非空判断
				else if (StringUtils.isEmpty(edit_fundReservationAccount_truenessName
						.getText().toString().trim())) {
					edit_fundReservationAccount_truenessName.setFocusable(true);
					mm.showDialog("请输入您的真实姓名！");
				}
				// 真实姓名中文判断
				else if (!KUtils
						.isChinese(edit_fundReservationAccount_truenessName
								.getText().toString().trim())) {
					edit_fundReservationAccount_truenessName.setFocusable(true);
					mm.showDialog("真实姓名必须为中文！");
				}
				// 联系电话非空判断
				else if (StringUtils.isEmpty(edit_fundReservationAccount_telephone
						.getText().toString().trim())) {
					edit_fundReservationAccount_telephone.setFocusable(true);
					mm.showDialog("请输入您的联系电话！");
				}
				// 联系电话数字判断
				else if (!KUtils
						.isNum(edit_fundReservationAccount_telephone.getText()
								.toString().trim())) {
					edit_fundReservationAccount_telephone.setFocusable(true);
					mm.showDialog("联系电话类型必须为数字！");
				}
				// 客户经理非空判断
				else if (StringUtils
						.isEmpty(edit_fundReservationAccount_accountManager
								.getText().toString().trim())) {
					edit_fundReservationAccount_accountManager
							.setFocusable(true);
					mm.showDialog("请输入您的客户经理！");
				}
				// 客户经理中文判断
				else if (!KUtils
						.isChinese(edit_fundReservationAccount_accountManager
								.getText().toString().trim())) {
					edit_fundReservationAccount_accountManager
							.setFocusable(true);
					mm.showDialog("客户经理必须为中文！");
				} else {
					// Once every check passes, a confirm prompt is shown; its confirm code 19 is
					// handled below and calls onSubmit.
					mm.showYesNoDialog("信息提示", "确定提交信息！", "确定", "取消",
							19, 20);
				}
			}
			break;
		// 点击对话框提示弹出的“确定”按钮
		case 19:
			onSubmit();
			break;
		// 点击返回键处理
		case 14:
		case 1000:
			// The back key (14 or 1000) asks whether to abandon the form; confirming raises event
			// 17.
			mm.setBlock(false);
			mm.showYesNoDialog("信息提示", "放弃提交信息！", "确定", "取消",
					17, 18);
			break;
		case 17:
			// Pending network work is released before the handler closes.
			Request.close(); // 释放资源
			mm.close();
			break;
		case 16:
			// The handler closes only when the last dialog was set up with mDialogStatus -1,
			// meaning a load failure or a submit result.
			if (mDialogStatus == -1) {
				mm.close();
			}
			break;
		case 23:// 退出登录
			// After logout, the app goes home if the current page is a trade page; otherwise
			// Sys.setTradeFalseLogo2 is called.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置默认城市
	 */
	private void setCityDefault() {
		// Binds the city spinner to the current mArr_CITY_NAME. The province spinner's listener
		// later replaces both this adapter and this listener.
		ArrayAdapter<String> adapterCityDefault = new ArrayAdapter<String>(
				mm.pleaseKing(), android.R.layout.simple_spinner_item,
				mArr_CITY_NAME);
		adapterCityDefault
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fundReservationAccount_city.setAdapter(adapterCityDefault);
		spinner_fundReservationAccount_city
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (("X" + mArr_CITY_ID.get(position))
								.equalsIgnoreCase("X-1")) {
							dept_name_position = 0;
							dept_id_position = dept_name_position;
						} else {
							city_name_position = position;
							city_id_position = city_name_position;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
	
	/**
	 * Only the office ID and name lists are reset, to a single "-1" placeholder; the code and
	 * description lists keep their old entries. Call setDeptDefault afterwards so the spinner
	 * shows the new list.
	 */
	private void cleanDept(){
		mArr_DEPT_ID = null;
		mArr_DEPT_NAME = null;
		mArr_DEPT_ID = new ArrayList<String>();
		mArr_DEPT_NAME = new ArrayList<String>();
		mArr_DEPT_ID.add("-1"); // 设置初始值
		mArr_DEPT_NAME.add("---营业部---");
	}

	/**
	 * 设置默认营业部
	 */
	private void setDeptDefault() {
		// Binds whatever mArr_DEPT_NAME holds at call time, so any change to that list must come
		// before this call.
		ArrayAdapter<String> adapterDeptDefault = new ArrayAdapter<String>(
				mm.pleaseKing(), android.R.layout.simple_spinner_item,
				mArr_DEPT_NAME);
		adapterDeptDefault
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fundReservationAccount_dept.setAdapter(adapterDeptDefault);
		spinner_fundReservationAccount_dept
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (("X" + mArr_DEPT_ID.get(position))
								.equalsIgnoreCase("X-1")) {
							dept_name_position = 0;
							dept_id_position = dept_name_position;
						} else {
							dept_name_position = position;
							dept_id_position = dept_name_position;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 提交基金预约开户信息
	 */
	private void onSubmit() {
		// 客户名字
		String name = edit_fundReservationAccount_truenessName.getText()
				.toString().trim();
		// 手机号码
		String phone = edit_fundReservationAccount_telephone.getText()
				.toString().trim();
		// 客户经理
		String manager = edit_fundReservationAccount_accountManager.getText()
				.toString().trim();
		// 客户性别
		byte sexByte = 2;
		// Sex is sent as 1 only for "男"; any other value, including the empty default, is sent as
		// 2.
		if (sex.equalsIgnoreCase("男")) {
			sexByte = 1;
		}

		// An empty papersType becomes "0" so that Byte.valueOf gets a number; the static field
		// keeps "0" from then on.
		if (StringUtils.isEmpty(papersType)) {
			papersType = "0";
		}

		// The date is sent with month and day unpadded, for example "2024-5-3".
		String transactTime = datePicker_fra_transactTime.getYear() + "-"
				+ (datePicker_fra_transactTime.getMonth() + 1)
				+ "-" + datePicker_fra_transactTime.getDayOfMonth();
		
		String beginTimeYear = transactTime.substring(0, 4);
		String beginTimeMonth = transactTime.substring(4, 6);
		String beginTimeDay = transactTime.substring(6, 8);
		
		Log.w("::: mArr_DEPT_ID.get(dept_id_position), dept_id_position", String
						.format("::::[%s]-[%s]", mArr_DEPT_ID.get(dept_id_position),
								dept_id_position));
		Log.w("::: transactTime,beginTimeYear,beginTimeMonth,beginTimeDay,", String
				.format("::::[%s]-[%s]-[%s]-[%s]", transactTime,
						beginTimeYear, beginTimeMonth, beginTimeDay));
		Log.w("::: papersType,sexByte", String
				.format("::::[%s]-[%s]", papersType, sexByte));
		Log.w("::: papersNumber,phone", String
				.format("::::[%s]-[%s]", papersNumber, phone));
		Log.w("::: beginTimeMonth,transactTime", String
				.format("::::[%s]-[%s]", beginTimeMonth, transactTime));
		Log.w("::: name,contactAddress", String
				.format("::::[%s]-[%s]", name, contactAddress));
		Log.w("::: manager", String
				.format("::::[%s]", manager));
		
		// Fields are appended in sequence after requestRegister, and their order defines the
		// message body; the request ID and packDES must follow the last field, before
		// startNetWorkBg sends it. The reply arrives in onHandleData as request 2021.
		Request.requestRegister(mm, 2);
		//cpid
		Request.addString(Sys.cpid, false);
		//营业部
		Request.addString(mArr_DEPT_ID.get(dept_id_position), false);
		//证件号码
		Request.addString(papersNumber, false);
		//手机号码
		Request.addString(phone, false);
		//证件类型
		Request.addByte(Byte.valueOf(papersType).byteValue());
		//预约时间
		Request.addString(transactTime, false);
		//客户性别
		Request.addByte(sexByte);
		//客户名字
		Request.addString(name, true);
		//联系地址
		Request.addString(contactAddress, true);
		//客户经理
		Request.addString(manager, true);
		Request.addString(null, true);
		Request.addString(null, false);
		//请求ID
		Request.setRequestID(2021);
		//消息报文打包
		Request.packDES((short) 4,
				(short) 2021);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交信息...请稍候！");
	}

	/**
	 * 获取省级领域数据
	 * 
	 * @param cpid
	 */
	private void getProvinceInfoRequest(String cpid) {
		// Request 2019 carries only the given cpid; the reply fills the province and city lists.
		Request.requestRegister(mm, 2);
		Log.e(":::XX_QSSSFB, cpid", String.format(":::%s:::%s", (short) 2019, Sys.cpid));
		Request.addString(cpid, false);
		Request.setRequestID(2019);
		Request.packDES((short) 4, (short) 2019);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在加载数据...请稍候！");
	}

	/**
	 * 获取省市营业部信息
	 * 
	 * @param PROV_ID
	 * @param CITY_ID
	 */
	private void getCorrespondDeptInfoRequest(String PROV_ID, String CITY_ID) {
		// Request 2020 carries the cpid, the province ID and the city ID, in that order, and its
		// reply rebuilds the office lists.
		Request.requestRegister(mm, 2);
		Log.e(":::K.XX_QSSSYYB, cpid, PROV_ID, CITY_ID",
				String.format(":::%s:::%s:::%s:::%s", (short) 2020,
						Sys.cpid, PROV_ID, CITY_ID));
		Request.addString(Sys.cpid, false);
		Request.addString(PROV_ID, false);
		Request.addString(CITY_ID, false);
		Request.setRequestID(2020);
		Request.packDES((short) 4, (short) 2020);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在加载省市营业部信息...请稍候！");
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// 下拉列表
		spinner_fundReservationAccount_province = (Spinner) mm
				.findWidget(getID("spinner_fundReservationAccount_province"));
		spinner_fundReservationAccount_city = (Spinner) mm
				.findWidget(getID("spinner_fundReservationAccount_city"));
		spinner_fundReservationAccount_dept = (Spinner) mm
				.findWidget(getID("spinner_fundReservationAccount_dept"));
		// 日期控件
		datePicker_fra_transactTime = (DatePicker) mm
				.findWidget(getID("datePicker_fra_transactTime"));
		// 初始化日期控件
		int year = Integer.valueOf(mCurrentTime[0]);
		// Integer.valueOf reads "05" as 5, and one is subtracted because DatePicker months are
		// zero-based; May becomes 4.
		int month = Integer.valueOf(mCurrentTime[1]) - 1;
		int day = Integer.valueOf(mCurrentTime[2]);
		// A null listener means date changes are read only when event 303 and onSubmit query the
		// picker.
		datePicker_fra_transactTime.init(year, month, day, null);
		// 输入框
		edit_fundReservationAccount_truenessName = (EditText) mm
				.findWidget(getID("edit_fundReservationAccount_truenessName"));
		edit_fundReservationAccount_telephone = (EditText) mm
				.findWidget(getID("edit_fundReservationAccount_telephone"));
		edit_fundReservationAccount_accountManager = (EditText) mm
				.findWidget(getID("edit_fundReservationAccount_accountManager"));

		// 可选项文字
		text_fundReservationAccount_optional_items = (TextView) mm
				.findWidget(getID("text_fundReservationAccount_optional_items"));
	}

	/**
	 * 设置可选项的字符链接的形式
	 */
	private void setTextViewOptionalItemsHyperlink() {
		// 可选项的下划线和事件监听
		text_fundReservationAccount_optional_items.setText(Html
				.fromHtml("<u>>>填写更多信息(选填项)</u>"));
		// This handler receives the text view's touches through onTouch.
		text_fundReservationAccount_optional_items.setOnTouchListener(this);

		// 获取字体原始颜色
		textDefaultColor = text_fundReservationAccount_optional_items
				.getCurrentTextColor();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press gives the text a blue background with white text, and release restores the
		// transparent background and the saved color before opening the optional-items screen.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (v.getId() == getID("text_fundReservationAccount_optional_items")) {
				text_fundReservationAccount_optional_items
						.setBackgroundColor(Color.TRANSPARENT);
				text_fundReservationAccount_optional_items
						.setTextColor(textDefaultColor);
				Log.e(":::::onTouch-ACTION_UP",
						String.format("%s", "text_fundReservationAccount_optional_items"));
				// The string resource named "class_KFundReservationAccountOptionalItemsHandler" is
				// passed to mm.send.
				mm.send(getString("class_KFundReservationAccountOptionalItemsHandler"));
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == getID("text_fundReservationAccount_optional_items")) {
				Log.e(":::::onTouch-ACTION_DOWN",
						String.format("%s", "text_fundReservationAccount_optional_items"));
				text_fundReservationAccount_optional_items
						.setBackgroundColor(Color.BLUE);
				text_fundReservationAccount_optional_items
						.setTextColor(Color.WHITE);
			}
			break;
		}
		// Returning true for every action consumes the whole gesture, so the view gets no default
		// click handling.
		return true;
	}

	/**
	 * 设置可选项值
	 * 
	 * @param sexs
	 * @param papersTypes
	 * @param papersNumbers
	 * @param contactAddresss
	 * @param papersAddresss
	 */
	public static void setOptionalItemsValues(String sexs, String papersTypes,
			String papersNumbers, String contactAddresss, String papersAddresss) {
		// The fields are static, so the values persist across handler instances; onSubmit reads
		// papersType, papersNumber, contactAddress and sex.
		sex = sexs;
		papersType = papersTypes;
		papersNumber = papersNumbers;
		contactAddress = contactAddresss;
		papersAddress = papersAddresss;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_reservation_account", "layout");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean boo = false;
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		String resName = "menu_fund_reservation_account";
		// The menu is inflated only when the resource lookup returns something other than -1, and
		// the method returns whether it inflated.
		int menuid = mm.getResIdentifier(resName, "menu");

		if (menuid != -1) {

			inflater.inflate(menuid, menu);
			boo = true;

		}
		return boo;
	}

	@Override
	public int getUIType() {
		return 3735553;
	}

	@Override
	public void onRefreshUI() {

	}
}
