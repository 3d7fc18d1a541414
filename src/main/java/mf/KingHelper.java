/*
 * Builds the app's standard dialogs from shared settings and routes what they return. Callers fill
 * the static dialogBundle through the setDialog* methods, then ask the activity to show a dialog
 * id. buildDialog reads the bundle to assemble that dialog, and its buttons and text watchers
 * report through onCallBackEventHandle before clearDialog removes the dialog and empties the
 * bundle. dispatchEvent turns event ids into navigation, a stock switch, or a stock search sent by
 * pinyinSelectRequest. handlePY parses a search reply into a direct switch or a result list
 * dialog, and HorseRaceLampTextResponse parses a separate list of titles into scrolling text.
 */
package mf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import kds.keyboardElves.KeyboardElves;

import mf.cradle.King;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KingHelper {

	public static final int MSG_TYPE_UI = 101;
	public static final int MSG_TYPE_NETWORK = 200;
	/**
	 * The network message ids are offsets from MSG_TYPE_NETWORK, giving 201, 203 and 204.
	 */
	public static final int MSG_NET_ONSTART = MSG_TYPE_NETWORK + 1;
	public static final int MSG_NET_START = MSG_TYPE_NETWORK + 3;
	public static final int MSG_NET_STOP = MSG_TYPE_NETWORK + 4;

	public static final int PREF_TYPE_BOOL = 0;
	public static final int PREF_TYPE_INT = 1;
	public static final int PREF_TYPE_STRING = 2;
	public static final short PREF_TYPE_SHORT = 3;

	public static final int DLG_MSG_OK = 0;
	public static final int DLG_MSG_YES_NO = 1;

	public static final int DLG_MSG_ONLY = 2;
	public static final int DLG_ABOUT = 3;
	public static final int DLG_PROGRESS = 4;
	public static final int DLG_DATE_INPUT = 5;
	
	public static final int DLG_RZRQ_HY = 12;
	public static final int DLG_RZRQ_STOCKCODE = 13;
	public static final int DLG_STOCK_ADD = 7;
	public static final int DLG_STOCK_INPUT = 6;
	public static final int DLG_PY_MULTIPLE = 9;
	public static final int DLG_PY_SINGLE = 8;
	public static final int DLG_FUND_ADD = 10;
	public static final int DLG_PHONE_ADD = 11;

	public static final int DLG_TRADE_SELECTSTOCK = 14;

	public static final int EVENT_DATE_INPUT = 1; // 日历选择确定
	public static final int EVENT_STOCK_INPUT = 2; // 股票搜索确定
	public static final int EVENT_STOCK_ADD = 3; // 添加自选确定
	public static final int EVENT_PY_MULTIPLE = 4; // 多个拼音结果
	public static final int EVENT_PY_SINGLE = 5; // 单个拼音结果
	public static final int EVENT_ADD_MYFUND = 6; // 自定义基金
	public static final int EVENT_ADD_MYPHONE = 7; // 自定义电话

	/**
	 * buildDialog returns null for any id at or above USER_DLG_ID, so callers must build those
	 * dialogs themselves.
	 */
	public static final int USER_DLG_ID = 100;
	public static final int USER_EVENT_ID = 100;

	public static final String PREF_NAME_SYSTEM = "mf_system_data";
	public static final String PREF_NAME_USER = "mf_user_data";
	public static final String PREF_SYS_KEY_PHONE = "sys_key_phone_num";
	public static final String PREF_SYS_KEY_LOGIN = "sys_key_login";

	public static final String PREF_SYS_KEY_PASS = "sys_key_phone_password";
	public static final String PREF_SYS_KEY_D_NAMES = "sys_key_default_names"; // 默认的名称
	public static final String PREF_SYS_KEY_D_URLS = "sys_key_default_urls"; // 默认的路径

	public static final String META_KEY_FRAME = "user_mf_frame";
	public static final String META_KEY_FRAME_SPACE = "user_mf_frame_space";
	public static final String META_KEY_WIDGET_BACK = "user_widget_back";
	public static final String META_KEY_WIDGET_TITLE = "user_widget_title";
	public static final String META_KEY_WIDGET_LOGO = "user_widget_logo";
	public static final String META_KEY_WIDGET_PROGRESS = "user_widget_progress";
	public static final String META_KEY_WIDGET_FASTER = "user_widget_faster";

	/**
	 * Keys for the bundles that dialog handlers pass with their events, and for the parallel
	 * arrays that the result dialogs read.
	 */
	public static final String KEY_EVENT_SEL_HYLB="event_sel_hylb";
	public static final String KEY_EVENT_DATE_BEGIN="date_begin";
	public static final String KEY_EVENT_DATE_END="date_end";
	public static final String KEY_EVENT_SEL_HYFX="event_sel_hyfx";
	public static final String KEY_EVENT_INPUT="event_input";
	public static final String KEY_DLG_STOCK_CODES="stock_codes";
	public static final String KEY_DLG_STOCK_MARKETID="stock_marketid";
	public static final String KEY_DLG_STOCK_WTYPE="stock_wtype";
	public static final String KEY_DLG_STOCK_NAMES="stock_names";
	public static final String KEY_DLG_STOCK_BOOLS="stock_bools";
	
	/**
	 * Set only by the constructor. Because the field is static, the King from the latest instance
	 * replaces any earlier one.
	 */
	static King kEmperor;

	/**
	 * Private keys into the shared bundle; callers reach them only through the matching setters
	 * and getters.
	 */
	private static final String KEY_DLG_TITLE = "dlg_title";
	private static final String KEY_DLG_ICON = "dlg_icon";
	private static final String KEY_DLG_MSG = "dlg_msg";
	private static final String KEY_DLG_BUTTON_OK = "dlg_button_ok";
	private static final String KEY_DLG_BUTTON_CANCEL = "dlg_button_cancel";
	private static final String KEY_DLG_BUTTON_NEUTRAL = "dlg_button_neutral";
	private static final String KEY_DLG_EVENT_OK = "dlg_event_ok";
	private static final String KEY_DLG_EVENT_CANCEL = "dlg_event_cancel";
	private static final String KEY_DLG_EVENT_NEUTRAL = "dlg_event_neutral";
	private static final String KEY_DLG_EVENT_DISABLEBACKKEY = "dlg_event_disablebackkey";

	/**
	 * The ids chosen in the two spinners of the DLG_RZRQ_HY dialog. The spinner listeners write
	 * them and the OK handler copies them into its event bundle.
	 */
	private static String hylb="";
	private static String hyfx="";
	/**
	 * Each array runs parallel to its spinner's label array: position i in the spinner maps to
	 * entry i here, so the id and label resources must have equal length.
	 */
	private static String[] hylb_ids;
	private static String[] hyfx_ids;
	/**
	 * One parameter store serves whichever dialog is built next, so settings for only one dialog
	 * can be pending at a time. clearDialog empties it.
	 */
	static Bundle dialogBundle = new Bundle();

	/**
	 * Points at the code field of the last DLG_RZRQ_STOCKCODE dialog built. The OK handler reads
	 * it when dlgid names that variant.
	 */
	private static EditText edit_stockcode; //增加输入股票代码对话框
	/**
	 * Records which date dialog variant was built last: DLG_RZRQ_HY, DLG_RZRQ_STOCKCODE, or 0 for
	 * the plain date range. The OK handler chooses the extra data to send from it.
	 */
	private static int dlgid;

	KingHelper(King king) {
		kEmperor = king;
	}

	public static void showMessage(KFMinister mn, String msg) {
		Toast.makeText(mn.pleaseKing(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tears a dialog down after its handler has run. It cancels the dialog when one is given, then
	 * removes the managed dialog so the next showDialog rebuilds it through buildDialog instead of
	 * reusing it, then wipes the shared bundle. Handlers therefore must read any bundle value,
	 * such as the event id, before calling this.
	 */
	public static void clearDialog(DialogInterface dialog, KFMinister kfm,
			int dialogID) {
		if (dialog != null) {
			dialog.cancel();
		}
		kfm.pleaseKing().removeDialog(dialogID);
		dialogBundle.clear();
	}

	public static Bundle getDialogBundle() {
		return dialogBundle;
	}

	/**
	 * Marks the next built dialog as impossible to cancel with back. The flag lives in the shared
	 * bundle, so it lasts only until the next clearDialog.
	 */
	public static void setDilogDisableBackKey() {
		getDialogBundle().putString(KEY_DLG_EVENT_DISABLEBACKKEY, "1");
	}

	/**
	 * Returns true only when the stored flag is exactly "1"; a missing or empty value yields
	 * false.
	 */
	public static boolean isDisableDlgBackKey() {
		String value = getDialogBundle().getString(KEY_DLG_EVENT_DISABLEBACKKEY);
		if (StringUtils.isEmpty(value))
			return false;
		else
			return value.equals("1");
	}

	public static void setDialogTitle(String value) {
		getDialogBundle().putString(KEY_DLG_TITLE, value);
	}

	public static void setDialogIcon(String value) {
		getDialogBundle().putString(KEY_DLG_ICON, value);
	}

	public static void setDialogMsg(String value) {
		getDialogBundle().putString(KEY_DLG_MSG, value);
	}

	public static void setDialogButtonOK(String value) {
		getDialogBundle().putString(KEY_DLG_BUTTON_OK, value);
	}

	public static void setDialogButtonCancel(String value) {
		getDialogBundle().putString(KEY_DLG_BUTTON_CANCEL, value);
	}

	public static void setDialogButtonNeutral(String value) {
		getDialogBundle().putString(KEY_DLG_BUTTON_NEUTRAL, value);
	}

	/**
	 * Handlers read event ids from the bundle when clicked, not when the dialog is built. An id
	 * that was never set reads as 0, the value that dispatchEvent handles with mm.exit().
	 */
	public static void setDialogEventOK(int value) {
		getDialogBundle().putInt(KEY_DLG_EVENT_OK, value);
	}

	public static void setDialogEventCancel(int value) {
		getDialogBundle().putInt(KEY_DLG_EVENT_CANCEL, value);
	}

	public static void setDialogEventNeutral(int value) {
		getDialogBundle().putInt(KEY_DLG_EVENT_NEUTRAL, value);
	}

	/**
	 * The array setters store under keys the caller picks. The result dialogs use the
	 * KEY_DLG_STOCK_* keys, and their arrays are indexed together, so position i describes one
	 * stock.
	 */
	public static void setDialogStringArray(String key, String[] value) {
		getDialogBundle().putStringArray(key, value);
	}

	public static void setDialogBooleanArray(String key, boolean[] value) {
		getDialogBundle().putBooleanArray(key, value);
	}

	public static void setDialogShortArray(String key, short[] value) {
		getDialogBundle().putShortArray(key, value);
	}

	public static String getDialogTitle() {
		return getDialogBundle().getString(KEY_DLG_TITLE);
	}

	public static String getDialogIcon() {
		return getDialogBundle().getString(KEY_DLG_ICON);
	}

	public static String getDialogMsg() {
		return getDialogBundle().getString(KEY_DLG_MSG);
	}

	public static String getDialogButtonOK() {
		return getDialogBundle().getString(KEY_DLG_BUTTON_OK);
	}

	public static String getDialogButtonCancel() {
		return getDialogBundle().getString(KEY_DLG_BUTTON_CANCEL);
	}

	public static String getDialogButtonNeutral() {
		return getDialogBundle().getString(KEY_DLG_BUTTON_NEUTRAL);
	}

	public static int getDialogEventOK() {
		return getDialogBundle().getInt(KEY_DLG_EVENT_OK);
	}

	public static int getDialogEventCancel() {
		return getDialogBundle().getInt(KEY_DLG_EVENT_CANCEL);
	}

	public static int getDialogEventNeutral() {
		return getDialogBundle().getInt(KEY_DLG_EVENT_NEUTRAL);
	}

	public static String[] getDialogStrArray(String key) {
		return getDialogBundle().getStringArray(key);
	}

	public static boolean[] getDialogBoolArray(String key) {
		return getDialogBundle().getBooleanArray(key);
	}

	public static short[] getDialogShortArray(String key) {
		return getDialogBundle().getShortArray(key);
	}

	/**
	 * Creates the dialog for id did from the values in the shared bundle, returning null for user
	 * ids. Each handler it wires reports through mm.onCallBackEventHandle and then calls
	 * clearDialog with this same id. Ids with no case reach default without a dialog being
	 * created.
	 */
	public static Dialog buildDialog(KFMinister mn, final int did) {
		// Final copies let the anonymous listeners below capture the minister and the id.
		final KFMinister mm = mn;
		final int dlg_id = did;

		AlertDialog.Builder builder;
		AlertDialog dialog = null;
		View inputview = null;
		// 用户自定义的dialog不在此处创建
		if (USER_DLG_ID <= did) {
			return null;
		}
		builder = new AlertDialog.Builder(mn.pleaseKing());
		switch (did) {
		// The message-only dialog has no title, buttons or handler of its own.
		case DLG_MSG_ONLY:
			builder.setMessage(getDialogMsg());
			dialog = builder.create();
			break;
		case DLG_MSG_OK:
			builder.setTitle(getDialogTitle())
					.setMessage(getDialogMsg())
					.setPositiveButton(getDialogButtonOK(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(
											getDialogEventOK(), null);
									clearDialog(dialog, mm, dlg_id);
								}
							});
			dialog = builder.create();
			break;
		// An indeterminate spinner that the user may cancel with back. It reports no event when it
		// closes and does not go through clearDialog.
		case DLG_PROGRESS:
			Log.i("::::::::::::::::::DLG_PROGRESS", "DLG_PROGRESS");
			ProgressDialog progress = new ProgressDialog(mn.pleaseKing());
			progress.setMessage(getDialogMsg());
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			dialog = progress;
			break;

		case DLG_MSG_YES_NO:
			builder.setTitle(getDialogTitle());
			// The icon is stored as a drawable resource name and resolved to an id here. Without
			// one, the dialog has no icon.
			if (null != getDialogIcon()) {
				builder.setIcon(mm.getResIdentifier(getDialogIcon(),
						"drawable"));
			}
			builder.setMessage(getDialogMsg())
					.setPositiveButton(getDialogButtonOK(),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(
											getDialogEventOK(), null);
									clearDialog(dialog, mm, dlg_id);

								}
							})
					.setNegativeButton(getDialogButtonCancel(),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(
											getDialogEventCancel(), null);
									clearDialog(dialog, mm, dlg_id);
								}
							});
			dialog = builder.create();
			break;
		case DLG_ABOUT: // 关于对话框
			int layout_about = mn.getResIdentifier("mf_about", "layout");
			int drawable_icon = mn.getResIdentifier("mf_icon", "drawable");
			int string_title_about = mn.getResIdentifier("king_title_about",
					"string");

			builder.setView(LayoutInflater.from(mn.pleaseKing()).inflate(
					layout_about, null))
					.setIcon(drawable_icon)
					.setTitle(string_title_about)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel-style and acknowledge buttons here report the fixed
									// event 21 rather than an event id from the bundle.
									mm.onCallBackEventHandle(
											21, null);
									clearDialog(dialog, mm, dlg_id);
								}
							});
			dialog = builder.create();
			break;
			
		case DLG_RZRQ_HY: //融资融券合约选择
		case DLG_RZRQ_STOCKCODE:	
		case DLG_DATE_INPUT:
			// Three ids share one layout that holds begin and end date pickers. DLG_RZRQ_STOCKCODE
			// reveals a code field. DLG_RZRQ_HY shows two spinners and hides the pickers unless
			// the chosen contract type is something other than "02".
			int layout_date = mn.getResIdentifier("mf_dateinput", "layout");
			int widget_begin = mn.getResIdentifier("king_date_begin", "id");
			int widget_end = mn.getResIdentifier("king_date_end", "id");
			int title_date = mn.getResIdentifier("king_title_date", "string");
			if(did==DLG_RZRQ_HY)
				title_date = mn.getResIdentifier("king_title_rzrqhy", "string");
			inputview = LayoutInflater.from(mm.pleaseKing()).inflate(
					layout_date, null);
			final DatePicker dpBegin = (DatePicker) inputview
					.findViewById(widget_begin);
			final DatePicker dpEnd = (DatePicker) inputview
					.findViewById(widget_end);

			Calendar rightNow = Calendar.getInstance();
			int currentYear = rightNow.get(Calendar.YEAR);
			int currentMonth = rightNow.get(Calendar.MONTH) + 1;
			int currentDayofMonth = rightNow.get(Calendar.DAY_OF_MONTH);
			Date currentTime = rightNow.getTime();
			if(did==DLG_RZRQ_HY)
				currentTime.setTime(currentTime.getTime() - 2592000000L);//减30天
			else
				currentTime.setTime(currentTime.getTime() - 518400000L);//减6天
			// The start date is read back through Calendar to get its year, month and day of
			// month.
			rightNow.setTime(currentTime);
			int year = rightNow.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is what DatePicker.init expects, so the month is
			// passed on without adding 1.
			int month = rightNow.get(Calendar.MONTH);
			int day = rightNow.get(Calendar.DAY_OF_MONTH);

			if (did == DLG_RZRQ_STOCKCODE) { // 增加输入股票代码控件
				TextView txt_stockcode=(TextView)inputview.findViewById(mn.getResIdentifier("txt_stockcode",
						"id"));
				edit_stockcode=(EditText)inputview.findViewById(mn.getResIdentifier("edit_stockcode",
						"id"));
				txt_stockcode.setVisibility(View.VISIBLE);
				edit_stockcode.setVisibility(View.VISIBLE);
				// dlgid records the variant so that the OK handler, which runs later, requires the
				// typed code and forwards it.
				dlgid = did;
			}else if(did==DLG_RZRQ_HY){

				int spinner_hylb=mn.getResIdentifier("Spinner_hylb",
						"id");
				int spinner_hyfx=mn.getResIdentifier("Spinner_hyfx",
						"id");
				int txt_hylb=mn.getResIdentifier("txt_hylb",
						"id");
				int txt_hyfx=mn.getResIdentifier("txt_hyfx",
						"id");
				TextView hylbTxt=(TextView)inputview.findViewById(txt_hylb);
				TextView hyfxTxt=(TextView)inputview.findViewById(txt_hyfx);
				Spinner hylbSpinner=(Spinner)inputview.findViewById(spinner_hylb);
				Spinner hyfxSpinner=(Spinner)inputview.findViewById(spinner_hyfx);
				hylbSpinner.setVisibility(View.VISIBLE);
				hyfxSpinner.setVisibility(View.VISIBLE);
				hylbTxt.setVisibility(View.VISIBLE);
				hyfxTxt.setVisibility(View.VISIBLE);
				final TextView txtBegin=(TextView)inputview.findViewById(mn.getResIdentifier("txt_input_begin","id"));
				final TextView txtEnd=(TextView)inputview.findViewById(mn.getResIdentifier("txt_input_end","id"));
				txtBegin.setVisibility(View.GONE);
				txtEnd.setVisibility(View.GONE);
				dpBegin.setVisibility(View.GONE);
				dpEnd.setVisibility(View.GONE);

				// Labels and ids come from paired array resources. Each spinner listener maps the
				// selected position into its ids array.
				String[] hylbs=mm.getRes().getStringArray(mm.getResIdentifier("rzrq_hylb", "array"));
				String[] hyfxs=mm.getRes().getStringArray(mm.getResIdentifier("rzrq_hyfx", "array"));
				hylb_ids=mm.getRes().getStringArray(mm.getResIdentifier("rzrq_hylb_ids", "array"));
				hyfx_ids=mm.getRes().getStringArray(mm.getResIdentifier("rzrq_hyfx_ids", "array"));
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, hylbs);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hylbSpinner.setAdapter(adapter);
				hylbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// Contract type "02" needs no date range, so both labels and both pickers
						// are hidden; any other type shows them. Spinner also reports its initial
						// selection, so visibility follows the first entry once the dialog lays
						// out.
						hylb=hylb_ids[position];
						if("02".equals(hylb))
						{
							txtBegin.setVisibility(View.GONE);
							txtEnd.setVisibility(View.GONE);
							dpBegin.setVisibility(View.GONE);
							dpEnd.setVisibility(View.GONE);
						}else	{
							txtBegin.setVisibility(View.VISIBLE);
							txtEnd.setVisibility(View.VISIBLE);
							dpBegin.setVisibility(View.VISIBLE);
							dpEnd.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}});
				ArrayAdapter<String> fxAdapter=new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, hyfxs);
				fxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hyfxSpinner.setAdapter(fxAdapter);
				hyfxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						hyfx=hyfx_ids[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}});
				dlgid = did;
			} else {
				// The plain date range dialog attaches no extra data on OK.
				dlgid=0;
			}
			Log.e(":::K.updateDatePicker,K.operation,K.datePickerValue",String.format(":::[%s]-[%s]-[%s]", K.updateDatePicker,K.operation,K.datePickerValue));
			// For the two RZRQ variants the begin picker is first set to the computed start date.
			// The block below may set it again, and the last init wins.
			if(dlgid==DLG_RZRQ_HY || dlgid==DLG_RZRQ_STOCKCODE)
				dpBegin.init(year, month, day, null);
			// Contract selection primes a backward shift of one month. The shift takes effect only
			// if K.updateDatePicker is already 1.
			if(did==DLG_RZRQ_HY){
				K.datePickerValue=1;
				K.operation=4;
			}
			
			// When K.updateDatePicker is 1, the begin picker is moved from the start date by
			// K.datePickerValue. Operations 1 and 2 add or subtract years, 3 and 4 months, and 5
			// and 6 days; for example, operation 2 with value 1 puts the start a year back. All
			// three fields are reset afterwards, so the shift applies to one dialog only.
			if (K.updateDatePicker == 1) {
				if (K.operation == 1) {
					dpBegin.init(year + K.datePickerValue, month, day, null);
				} else if (K.operation == 2) {
					dpBegin.init(year - K.datePickerValue, month, day, null);
				} else if (K.operation == 3) {
					dpBegin.init(year, month + K.datePickerValue, day, null);
				} else if (K.operation == 4) {
					dpBegin.init(year, (month) - K.datePickerValue, day, null);
				}else if (K.operation == 5){
						dpBegin.init(year, month, day + K.datePickerValue, null);
				}else if (K.operation == 6){
						dpBegin.init(year, (month), day - K.datePickerValue, null);
				}
				
				K.updateDatePicker = 0;
				K.operation = 0;
				K.datePickerValue = 0;
			} else {
				// With no shift pending, the begin picker starts at the computed date. The end
				// picker is never initialised here and keeps whatever date it starts with.
				dpBegin.init(year, month, day, null);
			}
			builder.setView(inputview)
					.setTitle(title_date)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Dates are packed as yyyymmdd integers, with the month made
									// one-based. For year Y, picker month 2 and day 9, this gives
									// Y*10000 + 3*100 + 9. The values are sent as decimal strings.
									final int begin = dpBegin.getYear() * 10000 + (dpBegin.getMonth() + 1)
											* 100 + dpBegin.getDayOfMonth();
									final int end = dpEnd.getYear() * 10000 + (dpEnd.getMonth() + 1) * 100
											+ dpEnd.getDayOfMonth();
									Bundle data = new Bundle();
									data.putString(KEY_EVENT_DATE_BEGIN,
											Integer.toString(begin));
									data.putString(KEY_EVENT_DATE_END,
											Integer.toString(end));
									Log.d("Trade",String.format("选择日期，开始日期：%s,结束日期：%s", begin,end));
									// dlgid is read when OK is clicked, so it must still describe
									// this dialog. Contract selection adds the two spinner ids,
									// and the code variant adds the typed code.
									if(dlgid==DLG_RZRQ_HY){
										data.putString(KEY_EVENT_SEL_HYLB,
												hylb);
										data.putString(KEY_EVENT_SEL_HYFX,
												hyfx);
									}else if(dlgid==DLG_RZRQ_STOCKCODE){
										String code=edit_stockcode.getText().toString();
										// An empty code shows a message and returns without
										// reporting an event or calling clearDialog.
										if("".equals(code))
										{
											mm.showMessage("请输入股票代码！");
											return;
										}
										data.putString(KEY_DLG_STOCK_CODES, code);
									}
									mm.onCallBackEventHandle(
											EVENT_DATE_INPUT, data);
									clearDialog(dialog, mm, dlg_id);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancelling also drops any pending picker shift, so it cannot
									// carry over to the next date dialog.
									if (K.updateDatePicker == 1) {
										K.updateDatePicker = 0;
										K.operation = 0;
										K.datePickerValue = 0;
									}
									mm.onCallBackEventHandle(
											21, null);
									clearDialog(dialog, mm, dlg_id);
								}
							});
			dialog = builder.create();
			break;
		case DLG_STOCK_ADD:
		case DLG_STOCK_INPUT:
			// The inline stock entry field is built only while
			// KeyboardElves.keyboardElvesParserThreadOverTag is 0. The else branch reads the tag
			// again and hands the builder to KeyboardElves if the tag is still non-zero.
			int overTag = KeyboardElves.keyboardElvesParserThreadOverTag;
			int moduleId = (KFMinister.getWorkers().getUIType() & 0xFFFF0000) >> 16;
			if(overTag == 0) {
					int layout_input = mm.getResIdentifier("mf_stockinput",
							"layout");
					int input_title = mn.getResIdentifier("king_title_input",
							"string");
					int widget_input = mm.getResIdentifier("king_stockinput",
							"id");
					inputview = LayoutInflater
							.from(mn.pleaseKing()).inflate(
									layout_input, null);
					final EditText input = (EditText) inputview
							.findViewById(widget_input);

					// Typing submits automatically once the text is exactly six characters long.
					// Shorter or longer text waits for the OK button.
					input.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							String code = input.getText().toString();
							if (code != null && code.length() == 6
									&& KUtils.isNum(code)) {
								// With six digits, the add dialog reports its OK event with the
								// code, while the input dialog closes and starts a search. The
								// dialog id is passed as the event id, and DLG_STOCK_INPUT (6)
								// equals EVENT_ADD_MYFUND, so pinyinSelectRequest tags that search
								// 88888.
								if (dlg_id == DLG_STOCK_ADD) {
									Bundle data = new Bundle();
									data.putString(KEY_EVENT_INPUT, input
											.getText().toString());
									mm.onCallBackEventHandle(
											getDialogEventOK(), data);
									// A text watcher has no DialogInterface at hand, so null is
									// passed, and removeDialog dismisses the dialog if it is
									// showing.
									clearDialog(null, mm, dlg_id);
								} else {
									clearDialog(null, mm, dlg_id);
									pinyinSelectRequest(mm, dlg_id, code);
								}
							} else if (code != null && code.length() == 6) {
								// The module id is the upper 16 bits of the worker's UI type. For
								// example, a UI type of 0x00130005 gives 0x13, which is 19.
								int module_id = (mm.getWorker().getUIType() & 0xFFFF0000) >> 16;
								// In module 21, a fixed six-character code opens the screen named
								// by a string resource and closes this screen instead of
								// searching.
								if (code.equalsIgnoreCase("kds888")&&(module_id==21)) {
									mm.send(mm.getResIdentifier(
											"class_superUserAdmin",
											"string"));
									clearDialog(null, mm, dlg_id);
									mm.close();
									return;
								}
								// hasDigitAndLetter ends true exactly when the text holds at least
								// one digit and at least one ASCII letter. For "ab1234", the digit
								// at index 2 meets the letter match; "abcdef" never reaches a
								// digit, so the flag stays false.
								Pattern t = Pattern.compile("(?i)([a-z]|[A-Z])"); 
								boolean hasDigitAndLetter=false;
								for (int i = 0; i < code.length(); i++) {
									if(Character.isDigit(code.charAt(i)) && t.matcher(code).find()==true){//如果存在数字，存在字母，说明两者都有
										hasDigitAndLetter=true;
										System.out.println("包含数字字母");
										break;
									}else{
										hasDigitAndLetter=false;
									}
								}
								// Mixed codes in modules 19, 42, 44, 46 and 48 switch straight to
								// that code. Everything else goes to a server search.
								if (hasDigitAndLetter&&(module_id==19 || module_id==42 || module_id==44|| module_id==46 || module_id==48)) {

									mm.stockSwitch(code);
									clearDialog(null, mm, dlg_id);

									return;
								}

								clearDialog(null, mm, dlg_id);
								// Any other six-character text ends up here. For DLG_STOCK_ADD,
								// the id 7 matches no event that pinyinSelectRequest checks, so
								// the request is tagged 88889.
								pinyinSelectRequest(mm, dlg_id,
										code);
							}

						}

						@Override
						public void beforeTextChanged(
								CharSequence s, int start,
								int count, int after) {

						}

						@Override
						public void onTextChanged(
								CharSequence s, int start,
								int before, int count) {
						}
					});
					builder.setView(inputview)
							.setMessage(input_title)
							.setPositiveButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											Bundle data = new Bundle();
											data.putString(KEY_EVENT_INPUT, input.getText().toString());
											mm.onCallBackEventHandle(getDialogEventOK(), data);
											clearDialog(dialog, mm, dlg_id);

										}
									})
							.setNegativeButton(
									android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											mm.onCallBackEventHandle(21, null);
											clearDialog(dialog, mm, dlg_id);

										}
									});
			} else {
				// Reads the live tag again instead of reusing overTag, so a change between the two
				// reads still yields the inline field.
				if(KeyboardElves.keyboardElvesParserThreadOverTag == 0) {
						int layout_input = mm.getResIdentifier(
								"mf_stockinput", "layout");
						int input_title = mn
								.getResIdentifier("king_title_input",
										"string");
						int widget_input = mm.getResIdentifier(
								"king_stockinput", "id");
						
						inputview = LayoutInflater
								.from(mn.pleaseKing()).inflate(
										layout_input, null);
						final EditText input = (EditText) inputview
								.findViewById(widget_input);
						input.addTextChangedListener(new TextWatcher() {
							@Override
							public void afterTextChanged(Editable s) {
								String code = input.getText().toString();
								// Unlike the branch above, six digits here always report the OK
								// event, for the input dialog as well as the add dialog, and start
								// no search.
								if (code != null && code.length() == 6
										&& KUtils.isNum(code)) {
									Bundle data = new Bundle();
									data.putString(KEY_EVENT_INPUT, input
											.getText().toString());
									mm.onCallBackEventHandle(
											getDialogEventOK(), data);
									clearDialog(null, mm,
											dlg_id);
								} else if (code != null && code.length() == 6) {
									int module_id = (mm.getWorker().getUIType() & 0xFFFF0000) >> 16;
									if (code.equalsIgnoreCase("kds888")&&(module_id==21)) {
										mm.send(mm.getResIdentifier(
												"class_superUserAdmin",
												"string"));
										clearDialog(null, mm, dlg_id);
										mm.close();
										return;
									}
									Pattern t = Pattern.compile("(?i)([a-z]|[A-Z])"); 
									boolean hasDigitAndLetter=false;
									for (int i = 0; i < code.length(); i++) {
										if(Character.isDigit(code.charAt(i)) && t.matcher(code).find()==true){//如果存在数字，存在字母，说明两者都有
											hasDigitAndLetter=true;
											System.out.println("包含数字字母");
											break;
										}
									}
									Log.e("::::stockInput2:module_id,isNumber",String.format(":::[%s]-[%s]", module_id,hasDigitAndLetter));
									if (hasDigitAndLetter&&(module_id==19 || module_id==42 || module_id==44|| module_id==46 || module_id==48)) {

										mm.stockSwitch(code);
										clearDialog(null, mm, dlg_id);

										return;
									}
									clearDialog(null, mm, dlg_id);
									pinyinSelectRequest(mm, dlg_id,
											code);
								}

							}

							@Override
							public void beforeTextChanged(
									CharSequence s, int start,
									int count, int after) {

							}

							@Override
							public void onTextChanged(
									CharSequence s, int start,
									int before, int count) {

							}
						});
						builder.setView(inputview)
								.setMessage(input_title)
								.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Bundle data = new Bundle();
												data.putString(KEY_EVENT_INPUT, input.getText().toString());
												mm.onCallBackEventHandle(getDialogEventOK(), data);
												clearDialog(dialog, mm, dlg_id);

											}
										})
								.setNegativeButton(
										android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												mm.onCallBackEventHandle(21, null);
												clearDialog(dialog, mm, dlg_id);

											}
										});
			} else {
					// Otherwise KeyboardElves takes over the builder, given the event key and this
					// dialog id, and returns the builder that is then created.
					builder = new KeyboardElves(builder, KEY_EVENT_INPUT, dlg_id).openKeyboardElves(mm);
			}
		}	
		dialog = builder.create();
		break;
			
		case DLG_PY_SINGLE:
		case DLG_PY_MULTIPLE:
			// Shows the search results that handlePY stored. The name list is the visible text,
			// and the code, market id and type arrays share its positions.
			builder.setTitle("查询结果");
			if (did == DLG_PY_SINGLE) { // 单只股票
				builder.setItems(getDialogStrArray(KEY_DLG_STOCK_NAMES),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								String[] codes = getDialogStrArray(KEY_DLG_STOCK_CODES);
								short[] marketids = getDialogShortArray(
										KEY_DLG_STOCK_MARKETID);
								short[] wtypes = getDialogShortArray(
										KEY_DLG_STOCK_WTYPE);
								// The tapped row index picks the matching code. The market id and
								// type fall back to -1 when their arrays are missing or too short.
								if (codes != null) {
									Bundle data = new Bundle();
									data.putString("code", codes[whichButton]);
									if (marketids != null
											&& marketids.length > whichButton) {
										data.putShort(KEY_DLG_STOCK_MARKETID,
												marketids[whichButton]);
									} else {
										data.putShort(KEY_DLG_STOCK_MARKETID,
												(short) -1);
									}
									if (wtypes != null
											&& wtypes.length > whichButton) {
										data.putShort(KEY_DLG_STOCK_WTYPE,
												wtypes[whichButton]);
									} else {
										data.putShort(KEY_DLG_STOCK_WTYPE,
												(short) -1);
									}
									mm.onCallBackEventHandle(EVENT_PY_SINGLE,
											data);
								}
								clearDialog(dialog, mm, dlg_id);

							}
						});

			} else { // 多只股票
				builder.setMultiChoiceItems(
						getDialogStrArray(KEY_DLG_STOCK_NAMES),
						getDialogBoolArray(KEY_DLG_STOCK_BOOLS),
						new DialogInterface.OnMultiChoiceClickListener() {

							// Nothing is needed here because AlertDialog writes each tick into the
							// checked array it was given. The OK handler forwards names, codes and
							// flags from the bundle as EVENT_PY_MULTIPLE.
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

							}
						}).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bundle data = new Bundle();
								data.putStringArray(
										KEY_DLG_STOCK_NAMES,
										getDialogStrArray(KEY_DLG_STOCK_NAMES));
								data.putStringArray(
										KEY_DLG_STOCK_CODES,
										getDialogStrArray(KEY_DLG_STOCK_CODES));
								data.putBooleanArray(
										KEY_DLG_STOCK_BOOLS,
										getDialogBoolArray(KEY_DLG_STOCK_BOOLS));
								mm.onCallBackEventHandle(EVENT_PY_MULTIPLE,data);
								clearDialog(dialog, mm, dlg_id);
							}
						});
			}

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							mm.onCallBackEventHandle(21, null);
							clearDialog(dialog, mm, dlg_id);

						}
					});
			dialog = builder.create();
			break;
		case DLG_FUND_ADD:
			// Fund entry reuses the stock input layout. Any six characters submit at once, and
			// digits are not checked at this point.
			int layout_input2 = mm.getResIdentifier("mf_stockinput",
					"layout");
			int input_title2 = mn.getResIdentifier("king_title_input",
					"string");
			int widget_input2 = mm.getResIdentifier("king_stockinput",
					"id");
			inputview = LayoutInflater.from(mn.pleaseKing()).inflate(
					layout_input2, null);
			final EditText input2 = (EditText) inputview
					.findViewById(widget_input2);
			input2.setHint("请输入基金代码");
			input2.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					String code = input2.getText().toString();
					if (code != null && code.length() == 6) {
						Bundle data = new Bundle();
						data.putString(KEY_EVENT_INPUT, input2
								.getText().toString());
						mm.onCallBackEventHandle(getDialogEventOK(), data);
						clearDialog(null, mm, dlg_id);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			builder.setView(inputview)
					.setMessage("基金输入")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Bundle data = new Bundle();
									data.putString(KEY_EVENT_INPUT,
											input2.getText().toString());
									mm.onCallBackEventHandle(
											getDialogEventOK(), data);
									clearDialog(dialog, mm, dlg_id);

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(
											21, null);
									clearDialog(dialog, mm, dlg_id);
								}
							});

			dialog = builder.create();
			break;
		case DLG_PHONE_ADD:
			int layout_telephone = mm.getResIdentifier(
					"mf_telephoneinput", "layout");
			int edit_my_phone = mm.getResIdentifier("edit_my_phone", "id");
			View tpView = LayoutInflater.from(mn.pleaseKing()).inflate(
					layout_telephone, null);
			final EditText inputPhone = (EditText) tpView
					.findViewById(edit_my_phone);
			// The number keyboard is requested, but the text is sent as typed. dispatchEvent's
			// EVENT_ADD_MYPHONE case drops it unless KUtils.isNum accepts it.
			inputPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputPhone.setHint("请输入手机号码");
			builder.setView(tpView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Bundle data = new Bundle();
									data.putString(KEY_EVENT_INPUT,
											inputPhone.getText().toString());
									mm.onCallBackEventHandle(
											EVENT_ADD_MYPHONE, data);
									clearDialog(dialog, mm, dlg_id);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(
											21, null);
									clearDialog(dialog, mm, dlg_id);
								}
							});
			dialog = builder.create();
			break;
		default:
			break;
		}
		// This applies after any dialog type is built: back cannot cancel the dialog, and the
		// search key is consumed while other keys pass through.
		if (isDisableDlgBackKey()) {
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
		}

		return dialog;
	}

	// ↓跳转式接口函数
	public static void send(KFMinister mn, Intent go) {
		send(mn, go, false);
	}

	public static void sendForResult(KFMinister mn, Intent go) {
		send(mn, go, true);
	}

	/**
	 * Before leaving, the current screen is marked not running, loses focus and hides its
	 * progress. The activity then starts the intent, with request code 0 when a result is wanted.
	 */
	public static void send(KFMinister mn, Intent go, boolean forResult) {

		mn.setRunning(false);
		mn.loseFocus();
		mn.stopProgress();
		if (forResult) {
			mn.pleaseKing().startActivityForResult(go, 0);
		} else {
			mn.pleaseKing().startActivity(go);
		}
	}

	/**
	 * 跳转式 终止
	 * **/
	public static void kill(KFMinister mn) {
		mn.pleaseKing().finish();
	}

	public static void quit() {
	}

	/**
	 * Builds and sends a stock search for stockCode. The server id depends on the module: 64 for
	 * 18/41/43/45/47, 32 for 19/42/44/46/48, and 4 otherwise. The request id is 88888 for
	 * EVENT_STOCK_INPUT or EVENT_ADD_MYFUND and 88889 for anything else, and handlePY branches on
	 * those two values.
	 */
	private static void pinyinSelectRequest(KFMinister mm, int eventID, String stockCode) {
	    int module_id = (KFMinister.getWorkers().getUIType() & 0xFFFF0000) >> 16;
	    int serverID = 4;
	    final short mainCmd = 1;
	    final short subCmd = 6;
		Log.e("::::pinyinSelectRequest:module_id",String.format(":::[%s]", module_id));
		if (module_id == 18 || module_id == 41 || module_id == 43
				|| module_id == 45 || module_id == 47) {
			serverID = 64;
		} else if (module_id == 19 || module_id == 42 || module_id == 44
				|| module_id == 46 || module_id == 48) {
			serverID = 32;
		}
		int i = 88889;
		if (eventID == EVENT_STOCK_INPUT || eventID == EVENT_ADD_MYFUND) {
			i = 88888;
		}
		// Request is a static builder. requestRegister must come first, then the fields in this
		// order, then the id, the packing and the send.
		Request.requestRegister(mm, serverID);
		Request.addShort((short) 0);
		// The code is sent trimmed and upper-cased, so " ab12 " goes out as "AB12".
		Request.addString(stockCode.trim().toUpperCase(), false);
		// Servers 64 and 32 expect one extra short after the code, 32 and 31 respectively; server
		// 4 gets none.
		if (serverID == 64) {
			Request.addShort((short) 32);
		}
		if(serverID==32){
			Request.addShort((short)31);
		}
		Request.setRequestID(i);
		Request.packGZIP(mainCmd, subCmd);
		Request.startNetWork();
	}

	/**
	 * 事件集合
	 * @param eventID 消息的标号
	 * @param data 消息携带的数据
	 * @param mm KFMinister对象
	 * @param worker IKingHandler对象
	 * **/
	public static boolean dispatchEvent(int eventID, Bundle data,
			KFMinister mm, IKingHandler worker) {

		// Returns true when the event was handled here. It returns false for unknown ids, for
		// 400-series events without a stock code, and for 361 when a stock code is already set,
		// leaving those to the caller.
		switch (eventID) {
		// King dialog 事件
		case 0:
			mm.exit();
			break;
		case EVENT_STOCK_INPUT:
		case EVENT_STOCK_ADD:
			String inputcode = data.getString(KEY_EVENT_INPUT);
			if (inputcode != null && !"".equals(inputcode)) {
                final int module_id = (KFMinister.getWorkers().getUIType() & 0xFFFF0000) >> 16;
				if (KUtils.isNum(inputcode)) {
					if (module_id != 18
							&& module_id != 41
							&& module_id != 43
							&& module_id != 45
							&& module_id != 47
							) {
						// Outside modules 18, 41, 43, 45 and 47, numeric codes are zero-padded to
						// six digits, so "123" becomes "000123".
						if (inputcode.trim().length() == 1) {
							inputcode = "00000" + inputcode;
						} else if (inputcode.trim().length() == 2) {
							inputcode = "0000" + inputcode;
						} else if (inputcode.trim().length() == 3) {
							inputcode = "000" + inputcode;
						} else if (inputcode.trim().length() == 4) {
							inputcode = "00" + inputcode;
						} else if (inputcode.trim().length() == 5) {
							inputcode = "0" + inputcode;
						}

					}
					// In those five modules, stock input switches directly to the typed number,
					// and other modules search. An add event instead reports the code to the
					// worker as event 207.
					if (eventID == EVENT_STOCK_INPUT) {
						if (module_id == 18
								|| module_id == 41
								|| module_id == 43
								|| module_id == 45
								|| module_id == 47) {
							mm.stockSwitch(inputcode);
						} else {
							pinyinSelectRequest(mm, eventID, inputcode);
						}
					} else {
						Bundle code = new Bundle();
						code.putString("code", inputcode);
						worker.onHandleEvent(207,
								code);
					}
					break;
				} else {
					// For non-numeric input, mixed letters and digits switch directly in modules
					// 19, 42, 44, 46 and 48. Every other case searches.
					boolean hasDigitAndLetter=false;
          			for (int i = 0; i < inputcode.length(); i++) {
          				Pattern t = Pattern.compile("(?i)([a-z]|[A-Z])"); 
          				if(Character.isDigit(inputcode.charAt(i)) && t.matcher(inputcode).find()==true){//如果存在数字，存在字母，说明两者都有
          					hasDigitAndLetter=true;
          					System.out.println("包含数字字母");
          					break;
          				}else{
          					hasDigitAndLetter=false;
          				}
          			}
					Log.e("::::inputcode no num :module_id,isNumber",String.format(":::[%s]-[%s]", module_id,hasDigitAndLetter));
          			if(hasDigitAndLetter){
						if ((module_id == 19 || module_id==42 
								|| module_id == 44 || module_id==46 || module_id==48)) {
							mm.stockSwitch(inputcode); // 含数字字母在对应模块执行跳转。
						} else {
							pinyinSelectRequest(mm, eventID, inputcode);
						}
					} else {
						pinyinSelectRequest(mm, eventID, inputcode);
					}
				}
				
			}
			break;
		case EVENT_PY_MULTIPLE:
			worker.onHandleEvent(177,
					data);
			break;
		case EVENT_PY_SINGLE:	
			// Reads the fields written by the single-choice result dialog, where a missing market
			// id or type was filled with -1.
			mm.stockSwitch(data.getString("code"),
					data.getShort(KEY_DLG_STOCK_MARKETID),
					data.getShort(KingHelper.KEY_DLG_STOCK_WTYPE));
			break;
		case EVENT_ADD_MYFUND: // 基金
			String inputcode2 = data.getString(KEY_EVENT_INPUT);
			if (inputcode2 != null && !"".equals(inputcode2)
					&& KUtils.isNum(inputcode2)) {
				Bundle code = new Bundle();
				code.putString("code", inputcode2);
				worker.onHandleEvent(207,
						code);
			}
			break;
		case EVENT_ADD_MYPHONE:
			String inputphone = data.getString(KEY_EVENT_INPUT);
			if (inputphone != null && !"".equals(inputphone)
					&& KUtils.isNum(inputphone)) {
				Bundle code = new Bundle();
				code.putString("phnoe", inputphone);
				worker.onHandleEvent(217,
						code);
			}
			break;
		case 14:
			mm.close();
			break;
		case 204:
			mm.home();
			break;
		case 360:
		// When Sys.getTradeLoginStatus() is true, 360 and 361 open the entrust screen directly
		// with the stock code and 0 for 360 or 1 for 361. Otherwise the login screen gets go=1 or
		// go=2 plus the code.
		case 361:
			if(!StringUtils.isEmpty(worker.getStkCode())
					&& (eventID == 361)){
				return false;
			}
			if (Sys.getTradeLoginStatus()) {
				mm.send(
						mm.getResIdentifier("class_trd_entrust", "string"),
						worker.getStkCode(), 
						eventID == 360 ? 0 : 1
						);
			} else {
				Bundle extras = mm.getDefaultExtras(mm
						.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go",
						eventID == 360 ? 1 : 2);
				extras.putString("code", worker.getStkCode());
				mm.send(extras);
			}
			break;
			
		// These four ids map to fixed codes: 112 for 400, 111 for 401, 113 for 402 and 114 for
		// 414. The code goes to the entrust screen when Sys.isRzrqLogined is set, and to the RZRQ
		// login screen otherwise.
		case 400:
		case 401:
		case 402:
		case 414:
			String stkCode=worker.getStkCode();
			if(stkCode==null)
				return false;
			if(Sys.isRzrqLogined){
				if(eventID == 400)
				{
					mm.send(mm.getResIdentifier("class_trd_entrust", "string"), 0,
							stkCode, 112);
				}else if(eventID == 401){
					mm.send(mm.getResIdentifier("class_trd_entrust", "string"), 0,
							stkCode, 111);
				}else if(eventID == 414){
					mm.send(mm.getResIdentifier("class_trd_entrust", "string"), 0,
							stkCode, 114);
				}else if(eventID == 402){
					mm.send(mm.getResIdentifier("class_trd_entrust", "string"), 0,
							stkCode, 113);
				}
			}else{
				if(eventID == 400){
					mm.send(mm.getResIdentifier("class_rzrq_login",
							"string"), 0,
							stkCode, 112);
				}else if(eventID == 401){
					mm.send(mm.getResIdentifier("class_rzrq_login",
							"string"), 0,
							stkCode, 111);
				}else if(eventID == 414){
					mm.send(mm.getResIdentifier("class_rzrq_login",
							"string"), 0,
							stkCode, 114);
				}else if(eventID == 402){
					mm.send(mm.getResIdentifier("class_rzrq_login",
							"string"), 0,
							stkCode, 113);
				}
				
			}
			break;
			
		default:
			return false;
		}

		return true;
	}

	/**
	 * 处理拼音选股
	 * **/
	public static void handlePY(RequestInfo cinfo, KFMinister mm) {
		// The reply starts with a 2-byte count followed by 48-byte records. Each record holds the
		// market id at offset 0, the type at 2, a 9-byte code at 4, nine skipped bytes at 13, and
		// a 26-byte name at 22.
		final byte[] revBuf = cinfo.revData;
		int pos = 0;
		int pywCount = KUtils.bytes2Short(revBuf, pos);
		pos += 2;
		if (pywCount > 0) {
            short[] jysdms = new short[pywCount];
            short[] wTypes = new short[pywCount];
            String[] pyCodes = new String[pywCount];
            String[] pyNames = new String[pywCount];
            String[] pyText = new String[pywCount];
			// The loop also stops once fewer than 48 bytes remain, so a short buffer leaves the
			// later array slots unset.
			for (int i = 0; i < pywCount && pos <= revBuf.length - 48; i++) {
                int tpos = pos;
                jysdms[i] = KUtils.bytes2Short(revBuf, tpos);
                tpos += 2;
                wTypes[i] = KUtils.bytes2Short(revBuf, tpos);
                tpos += 2;
                pyCodes[i] = KUtils.bytes2StringZ(revBuf, tpos, 9);
                tpos += 9;
                tpos += 9;
                pyNames[i] = KUtils.bytes2String(revBuf, tpos, 26);
				// pos moves by the full record size, independent of tpos, which keeps the records
				// aligned.
				pos+=48;
				// Each row's text is the code, three spaces, then the name.
				pyText[i] = pyCodes[i] + "   "
						+ pyNames[i];
			}
			/** ↓针对拼音的特殊处理 **/
			if (pywCount == 1) {
				if (cinfo.requestID == 88889) {
					Bundle bData = new Bundle();
					bData.putString("code", pyCodes[0]);
					mm.onCallBackEventHandle(207, bData);
				}else
				mm.stockSwitch(pyCodes[0], jysdms[0],
						wTypes[0]);
			} else {
				// Several results are stored in the shared bundle with every check cleared.
				// Requests tagged 88888 get the tap-one list, and any other id gets the
				// multi-select list.
				setDialogStringArray(KEY_DLG_STOCK_CODES, pyCodes);
				setDialogStringArray(KEY_DLG_STOCK_NAMES, pyText);
				setDialogShortArray(KEY_DLG_STOCK_MARKETID, jysdms);
				setDialogShortArray(KEY_DLG_STOCK_WTYPE, wTypes);
				setDialogBooleanArray(KEY_DLG_STOCK_BOOLS, new boolean[pywCount]);
				if (cinfo.requestID == 88888) {
					mm.showDialog(KingHelper.DLG_PY_SINGLE);
				} else {
					mm.showDialog(KingHelper.DLG_PY_MULTIPLE);
				}
			}
		} else {
			mm.showMessage("没有你查询的股票！");
		}
	}
	/**
	 * 解析跑马灯
	 * */
	public static void HorseRaceLampTextResponse(KFMinister mm,RequestInfo info){
		// Records are read as a short count, then for each record a string, the Unicode title, two
		// strings and two Unicode strings; only the title is kept.
		Response r = new Response(info.revData);
		int dwTotalCount = r.getShort();
		Log.d("Zhixun.Pms",String.format("解析跑马灯响应数据，条数:%s", dwTotalCount));
		if (dwTotalCount > 0) {
			String sResourceTitle;
			StringBuilder titleSB = new StringBuilder("");
			int len = 0;
			for (int i = 0; i < dwTotalCount; i++) {
				r.getString();
				sResourceTitle = r.getUnicodeString();
				// len totals title characters so far. The title that brings it to 600 or more is
				// dropped and reading stops, so the joined titles stay under 600 characters plus
				// separators; for example, titles of 250, 250 and 150 keep only the first two.
				len += sResourceTitle.length();
				if (len >= 600)
					break;
				titleSB.append(sResourceTitle);
				titleSB.append("   ");
				r.getString();
				r.getString();
				r.getUnicodeString();
				r.getUnicodeString();
			}
			if (dwTotalCount == 1) {
					K.text_horse_race_lamp = titleSB.toString();
			} else {
					K.text_horse_race_lamp = titleSB.toString();
			}
			mm.horseRaceLampText(mm);
		}else{
			// When there are no records, any earlier text is kept; the string resource is used
			// only when no earlier text exists.
			if(StringUtils.isEmpty(K.text_horse_race_lamp))
				K.text_horse_race_lamp = mm.getRes().getString(mm.getResIdentifier("text_horse_race_lamp",
						"string"));
			mm.horseRaceLampText(mm);
		}
	}

}
