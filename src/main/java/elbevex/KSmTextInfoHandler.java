/*
 * Shows one text item with subscribe buttons and sends the chosen action to the server, then
 * reports the result. The constructor copies the task's fields, and onBind shows either
 * btn_dingzhi alone or btn_xuding and btn_tuiding, depending on status. Each click records its
 * button in the static clickedButtonIndex and disables that button. In mode 34 the click calls
 * reqDingzhiSms; in mode 33 it sends a KDSRequest query instead. onHandleData routes each reply by
 * modeID and clickedButtonIndex. onHandleEvent re-enables the clicked button on failure and closes
 * the screen on completion.
 */
package elbevex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.StringUtils;

public class KSmTextInfoHandler extends KingHandler {
	private String title;
	private String smId;
	private String status;
	private String enableAccount;
	private String content;
	private TextView text_content;

	Button btn_dingzhi;
	Button btn_xuding;
	Button btn_tuiding;

	protected int modeID;

	/**
	 * Static, so every instance shares it: -1 means no action is pending, and 0, 1 and 2 mean
	 * btn_dingzhi, btn_xuding and btn_tuiding. onHandleData and onHandleEvent read it to choose a
	 * handler and the button to re-enable.
	 */
	private static int clickedButtonIndex = -1;

	public static KSmTextInfoHandler getKingPeople(KFMinister.KToken token) {
		return new KSmTextInfoHandler(token);
	}

	public KSmTextInfoHandler(KFMinister.KToken token) {
		super(token);
		title = token.task.getString("title");
		modeID = token.task.getInt("mode_id");
		status = token.task.getString("smstatus");
		smId = token.task.getString("smid");
		enableAccount = token.task.getString("account");
		content = token.task.getString("text");
		// Reset here because the static value may still hold an earlier instance's click.
		clickedButtonIndex = -1;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_sm_dingzhi", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}

	@Override
	public void onBind() {
		mm.setTitle(title);

		text_content = (TextView) mm.findWidget(mm.getResIdentifier(
				"text_content", "id"));
		text_content.setText(content);
		text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				K.textSize);

		btn_dingzhi = (Button) mm.findWidget(getID("btn_dingzhi"));
		btn_xuding = (Button) mm.findWidget(getID("btn_xuding"));
		btn_tuiding = (Button) mm.findWidget(getID("btn_tuiding"));

		// Only the string "1" shows the renew and cancel pair; any other status shows btn_dingzhi
		// alone.
		if (status.equals("1")) {
			btn_xuding.setVisibility(View.VISIBLE);
			btn_tuiding.setVisibility(View.VISIBLE);
		} else {
			btn_dingzhi.setVisibility(View.VISIBLE);
		}

		btn_dingzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing outside modes 34 and 33. Disabling the button blocks a repeat
				// request until a failure event re-enables it.
				if (modeID == 34
						|| modeID == 33) {
					clickedButtonIndex = 0;

					btn_dingzhi.setEnabled(false);
					if (modeID == 34) {
						reqDingzhiSms(false);

						mm.showProgressDialog("定制中...请稍候");
					} else {
						// Mode 33 first asks for the payment list; its reply reaches
						// handleJFFSList through onHandleData, because the index is 0 or 1.
						KDSRequest.reqJFFSList(mm);
						mm.showProgressDialog("正在查询付费方式...请稍候");
					}
				}

			}

		});

		btn_xuding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modeID == 34
						|| modeID == 33) {
					clickedButtonIndex = 1;

					btn_xuding.setEnabled(false);
					if (modeID == 34) {
						reqDingzhiSms(false);
						mm.showProgressDialog("续定中...请稍候");
					} else {
						KDSRequest.reqJFFSList(mm);
						mm.showProgressDialog("正在查询付费方式...请稍候");
					}
				}

			}

		});

		btn_tuiding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the mode check, so it must go back to -1 when neither mode matches.
				clickedButtonIndex = 2;

				if (modeID == 34) {
					reqDingzhiSms(true);
				} else if (modeID == 33) {
					KDSRequest.reqZZBInfo(mm, "2", "0");
				} else {
					clickedButtonIndex = -1;
					return;
				}

				btn_tuiding.setEnabled(false);
				mm.showProgressDialog("退定中...请稍候");
			}

		});

	}

	/**
	 * A null result shows a retry dialog and re-enables both subscribe buttons. Otherwise the
	 * first two arrays of the result go to KTool.showSmLsit with mode 33, and this screen closes.
	 */
	protected void handleJFFSList(RequestInfo info) {
		String[][] fffs = KDSResponse.handleJFFSList(info);
		if (fffs == null) {
			mm.showDialog("当前未查询到 任何信息，请重试!", false);

			btn_dingzhi.setEnabled(true);
			btn_xuding.setEnabled(true);
		} else {
			KTool.showSmLsit(
					title,
					fffs[0],
					fffs[1],
					null,
					null,
					null,
					33, mm);
			mm.close();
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
		if (modeID == 34) {
			handleSmdingzhiResult(info);
		} else if (modeID == 33) {
			if (clickedButtonIndex == 2) {
				String[] info_z = KDSResponse.handleZZBInfo(info);
				// Index 0 holds the status ("1" is success) and index 1 an optional server
				// message, which replaces the default text when it is not empty.
				if (info_z[0].equals("1")) {
					if (clickedButtonIndex == 2) {
						String msg = StringUtils.isEmpty(info_z[1]) ? "退订成功"
								: info_z[1];
						mm.showDialog(msg);
					}
				} else {
					String msg = StringUtils.isEmpty(info_z[1]) ? "退订失败"
							: info_z[1];
					mm.showDialog(msg, false);
				}
			} else if (clickedButtonIndex == 0 || clickedButtonIndex == 1) {
				handleJFFSList(info);
			}
		}

	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.d("onHandleEvent",
				String.format("KSmTextInfoHandler,eventID:[%s],modeID:[%s]",
						eventID, modeID));
		// On failure the message falls back to a default, only the button recorded in
		// clickedButtonIndex is re-enabled, and the index is cleared.
		if (eventID == 31 || eventID == 11
				|| eventID == 61) {// 请求失败
			String msg = data.getString("msg");

			if (StringUtils.isEmpty(msg)) {
				msg = "操作失败！";
			}
			if (clickedButtonIndex == 0) {
				btn_dingzhi.setEnabled(true);
			} else if (clickedButtonIndex == 1) {
				btn_xuding.setEnabled(true);
			} else if (clickedButtonIndex == 2) {
				btn_tuiding.setEnabled(true);
			}

			clickedButtonIndex = -1;
			mm.showDialog(msg);

		} else if (eventID == 16) {
			if (modeID == 34) {
				mm.setResult(Activity.RESULT_OK);
			}
			mm.close();

		} else if (eventID == 17) {
			mm.close();
			if (modeID == 33) {
				clickedButtonIndex = -1;

				btn_tuiding.setEnabled(true);
			}
		} else if (eventID == 14
				|| eventID == 1000) {
			mm.close();
		}

	}

	/**
	 * The order of the add calls sets the payload layout: phone id, then "1" to cancel or "0"
	 * otherwise, a short of 1, then smId. The request is then given its command, packed with DES
	 * and sent in the background.
	 */
	protected void reqDingzhiSms(boolean isTuiding) {
		Request.requestRegister(mm, 16);

		Request.setRequestID(22);

		Request.addString(Sys.phoneID, false);
		if (isTuiding) {
			Request.addString("1", false);
		} else {
			Request.addString("0", false);
		}

		Request.addShort((short) 1);
		String str = smId;
		Request.addString(str, false);

		Request.setCmd((byte) 0x02);

		Request.packDES((short) 0x03, (short) 22);

		Request.startNetWorkBg();
	}

	protected void handleSmdingzhiResult(RequestInfo info) {
		// The reply is a single Unicode string; an empty one shows a generic success message.
		Response r = new Response(info.revData);
		String txt = r.getUnicodeString();
		if (StringUtils.isEmpty(txt)) {
			mm.showDialog("操作成功！");
		} else {
			mm.showDialog(txt);
		}
	}
}
