/*
 * Runs a chain of floating dialogs for recovering from a failed login. onBind opens either the
 * access point error dialog or the network error dialog, and each dialog's buttons hide it and
 * open the next one: a server speed test list (DIALOG_ZDLJ or DIALOG_SDLJ), a reconnect message,
 * or a reconnect dialog that signs in again. The field nowDialog records which dialog is current
 * and steers incoming events, the shared cancel button and closeCurrentDialog. A speed test fires
 * one background request per configured server and keeps the results in speedFeedbackDatas;
 * onHandleData and onHandleEvent finish each entry, and speedFeedbackRun polls the entries every
 * second. A sign-in reply is passed to Req.handleLogin, and one second later the phone number is
 * stored, the home page is sent and the handler closes.
 */
package elbevex;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Req;

import java.util.Map;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;
import network.RequestNotStatic;

import network_tools.NetStatusListener;
import network_tools.NetStatusListenerUtil;

import system.Sys;

import util.StringUtils;

import widgets.FloatingDialog;
import widgets.LoginProgressFloatingDialog;

public class NULoginExceptionView extends KingHandler{
	private TextView tvNet_status_msg = null;
	/**
	 * The DIALOG_ constants are the values of nowDialog; each init method sets nowDialog first, so
	 * that closeCurrentDialog, the cancel button binding and incoming events all act on the dialog
	 * now on screen.
	 */
	private final int DIALOG_PROGRESS = 0;
	private final int DIALOG_NETERROR = 1;
	private final int DIALOG_SDLJ = 2;
	private final int DIALOG_AGNERROR = 3;
	private final int DIALOG_ZDLJ = 4;
	private final int DIALOG_RECONNMSG = 5;
	private final int DIALOG_RECONN = 6;
	/**
	 * Starts at 0, which equals DIALOG_PROGRESS, until an init method assigns it.
	 */
	private int nowDialog;
	private LoginProgressFloatingDialog dialog;
	private LoginProgressFloatingDialog netErrorDialog;
	private LoginProgressFloatingDialog sdljDialog;
	private LoginProgressFloatingDialog zdljDialog;
	private LoginProgressFloatingDialog agnErrorDialog;
	private LoginProgressFloatingDialog reconnMsgDialog;
	private LoginProgressFloatingDialog reconnDialog;
	/**
	 * Animation taken from the reconnect dialog's image background; it is started by a posted
	 * WaitTimeRun rather than inline in initReconnDialog.
	 */
	private AnimationDrawable ad;
	public NULoginExceptionView(KFMinister.KToken token) {
		super(token);
	}
	@Override
	public int getUIType() {
		return 131073;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("nu_loginprogress", "layout");
	}	
	@Override
	public void onBind() {
		// modeId 3 opens the access point error dialog; any other value opens the network error
		// dialog.
		if (mToken.task.getInt("modeId") == 3){
			initAGNErrorDialog();
		}else
			initNetErrorDialog();
	}
	/**
	 * Shared by every dialog, so dismissing any one of them runs the same close call whatever
	 * nowDialog holds.
	 */
	private LoginProgressFloatingDialog.DialogDismissListener dismissListener = new LoginProgressFloatingDialog.DialogDismissListener() {
		public void onDismiss() {
			mm.close();
		}
	};
	/**
	 * Falls back to the stored preferences when the Sys values are empty or "0". onHandleData
	 * treats the reply with main command 5 and sub command 1 as the sign-in result.
	 */
	private void login(){
		String phoneID = "";
		String phonePSW = "";
		if(StringUtils.isEmpty(Sys.phoneID) || Sys.phoneID.equals("0")){
			phoneID =  (String)mm.getPreference("mf_system_data", "sys_key_phone_num", 2);
		}
		if(StringUtils.isEmpty(Sys.phonePSW) || Sys.phonePSW.equals("0")){
			phonePSW =  (String)mm.getPreference("mf_system_data", "sys_key_phone_password", 2);
		}
		Req.signIn(mm,1,phoneID, phonePSW);
	}
	/**
	 * One runnable type for every delayed step posted to the frame; type picks the action, and the
	 * callers post LOGIN, HOME and RECONN_DIALOG with a 1000 ms delay.
	 */
	private class WaitTimeRun implements Runnable{
		static final int LOGIN = 0;
		static final int HOME = 1;
		static final int START_RECONN_AD = 2;
		static final int RECONN_DIALOG = 3;
		private int type;
		WaitTimeRun(int type){
			this.type = type;
		}
		@Override
		public void run() {
			switch(type){
			case LOGIN:
				login();
				break;
			case HOME:
				toHomePage();
				break;
			case START_RECONN_AD:
				// START_RECONN_AD is posted right after ad is assigned, so the animation starts on
				// a later turn of the frame's queue, after the dialog has been shown.
				if(ad != null)
					ad.start();
				break;
			case RECONN_DIALOG:
				// Order matters: closeCurrentDialog still reads the old nowDialog to pick the
				// dialog to hide, and initReconnDialog then overwrites it.
				closeCurrentDialog();
				initReconnDialog();
				break;
			}
		}
	}
	/**
	 * Bind callback shared by every dialog. Each init method sets nowDialog before registering it,
	 * so the check sees the new dialog's value: the reconnect message dialog hides its cancel
	 * button, and in every other dialog cancel leads to the reconnect message dialog.
	 */
	private FloatingDialog.OnDialogLister loginOnDialogLister = new FloatingDialog.OnDialogLister(){
		@Override
		public void onBind(FloatingDialog view) {
			Button btn_cancel = (Button)view.findViewById(getID("btn_cancel"));
			if(nowDialog == DIALOG_RECONNMSG)
				btn_cancel.setVisibility(View.GONE);
			else{
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeCurrentDialog();
						initReconnMsgDialog();
					}
				});
			}
		}
	};
	/**
	 * Shows the reconnect dialog and its animation, then calls login one second later; the reply
	 * is handled in onHandleData.
	 */
	private void initReconnDialog(){
		nowDialog = DIALOG_RECONN;
		reconnDialog = new LoginProgressFloatingDialog(mm.pleaseKing(),Gravity.CENTER);
		reconnDialog.setDismissListener(dismissListener);
		reconnDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_reconn", "layout"),2);
		reconnDialog.setOnDialogLister(loginOnDialogLister);
		reconnDialog.show();
		ImageView iv_reconn = (ImageView)reconnDialog.findViewById(getID("iv_reconn"));
		// The background of iv_reconn must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		ad = (AnimationDrawable) iv_reconn.getBackground();
		mm.getFrame().post(new WaitTimeRun(WaitTimeRun.START_RECONN_AD));
		mm.getFrame().postDelayed(new WaitTimeRun(WaitTimeRun.LOGIN),1000);
	}
	/**
	 * Shows no cancel button (see loginOnDialogLister); btnReconnection2 is its way forward, into
	 * the reconnect dialog.
	 */
	private void initReconnMsgDialog(){
		nowDialog = DIALOG_RECONNMSG;
		reconnMsgDialog = new LoginProgressFloatingDialog(mm.pleaseKing(),Gravity.CENTER);
		reconnMsgDialog.setDismissListener(dismissListener);
		reconnMsgDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_reconnmsg", "layout"),2);
		reconnMsgDialog.setOnDialogLister(loginOnDialogLister);
		reconnMsgDialog.show();
		reconnMsgDialog.findViewById(getID("btnReconnection2")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reconnMsgDialog.hide();
				initReconnDialog();
			}
		});
	}
	private void initProgressDialog(){
		// The listener is registered before the sign-in is posted, so status callbacks can update
		// the text; closeProgressDialog and onHandleData clear it again.
		NetStatusListenerUtil.setNetStatusListener(new LoginProgressNetStatusListener());
		nowDialog = DIALOG_PROGRESS;
		dialog = new LoginProgressFloatingDialog(mm.pleaseKing());
		dialog.setDismissListener(dismissListener);
		dialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_progress", "layout"),2);
		dialog.setOnDialogLister(loginOnDialogLister);
		dialog.show();
		// The only assignment of tvNet_status_msg; until it runs, setStatusMsg does nothing.
		tvNet_status_msg = (TextView)dialog.findViewById(getID("net_status_msg"));
		setStatusMsg("系统初始化......");
		mm.getFrame().postDelayed(new WaitTimeRun(WaitTimeRun.LOGIN),1000);
	}
	private void closeProgressDialog(){
		dialog.hide();
		NetStatusListenerUtil.setNetStatusListener(null);
	}
	/**
	 * Turns network status stages into progress text. mapValues key 1 feeds the access point name
	 * and key 2 the server name; an activateAGNError replaces the progress dialog with the access
	 * point error dialog.
	 */
	private class LoginProgressNetStatusListener implements NetStatusListener{
		public void onStatus(NetStatus status,
				Map<Integer, String> mapValues) {
			switch (status) {
			case initStart:
				setStatusMsg("检查可用网络");
				break;
			case activateAGN:
				setStatusMsg(String.format("正在激活接入点\"%s\"",mapValues.get(1)));
				break;
			case activateAGNError:
				closeProgressDialog();
				initAGNErrorDialog();
				break;
			case connectionServer:
				setStatusMsg(String.format("正在连接\"%s\"服务器",mapValues.get(2)));
				break;
			}			
		}
	}

	/**
	 * onHandleData posts this so the status text changes from the frame's queue rather than
	 * directly in the data callback.
	 */
	private class TextViewSetMsgRun implements Runnable{
		private String msg;
		public TextViewSetMsgRun(String msg) {
			this.msg = msg;
		}
		public void run() {
			setStatusMsg(msg);
		}
	}

	private void setStatusMsg(String msg){
	 	if(tvNet_status_msg!=null) {
			tvNet_status_msg.setText(msg);
			tvNet_status_msg.invalidate();
		}
	}
	 /*服务器错误事件：进度对话框时转为网络错误对话框，测速对话框时记为测速超时*/
	public void onHandleEvent(int eventID, Bundle data) {
		// Events 11, 31 and 61 are handled alike; in any dialog other than progress, DIALOG_ZDLJ
		// or DIALOG_SDLJ they are ignored.
		if(eventID == 11 || eventID == 31 || eventID == 61){
			if(nowDialog == DIALOG_PROGRESS){
				initNetErrorDialog();
			}else if(nowDialog == DIALOG_ZDLJ || nowDialog == DIALOG_SDLJ){
				onHandleEventAsPingSite(data);
			}
		}
	}
	private void onHandleEventAsPingSite(Bundle data){
		int requestID = data.getInt("requestID");
		if (requestID == 101) {
			// extendData holds the row index set by pingSite, so for example "2" marks entry 2 as
			// ended with a timeout; the index must fall within the current speedFeedbackDatas.
			int flagID = StringUtils.toInt(data.getString("extendData"));
			speedFeedbackDatas[flagID].end(true);
		}
	}

	private void initAGNErrorDialog(){
		nowDialog = DIALOG_AGNERROR;
		agnErrorDialog = new LoginProgressFloatingDialog(mm.pleaseKing());
		agnErrorDialog.setDismissListener(dismissListener);
		agnErrorDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_agnerror", "layout"),2);
		agnErrorDialog.setOnDialogLister(loginOnDialogLister);
		agnErrorDialog.show();
		agnErrorDialog.findViewById(getID("llReconnection")).setVisibility(View.VISIBLE);
		((Button)agnErrorDialog.findViewById(getID("btnReconnection"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				agnErrorDialog.hide();
				initReconnDialog();
			}
		});
	}

	private void initNetErrorDialog(){
		nowDialog = DIALOG_NETERROR;
		netErrorDialog = new LoginProgressFloatingDialog(mm.pleaseKing());
		netErrorDialog.setDismissListener(dismissListener);
		netErrorDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_neterror", "layout"),2);
		netErrorDialog.setOnDialogLister(loginOnDialogLister);
		// A BadTokenException from show is dropped, and the listeners below are still attached.
		try{
			netErrorDialog.show();
		}catch(WindowManager.BadTokenException e){
		}
		TextView tv_zdlj = (TextView) netErrorDialog.findViewById(getID("tv_zdlj"));
		tv_zdlj.setOnClickListener(new netErrorDialogClickListener(DIALOG_ZDLJ));
		TextView tv_sdlj = (TextView) netErrorDialog.findViewById(getID("tv_sdlj"));
		tv_sdlj.setOnClickListener(new netErrorDialogClickListener(DIALOG_SDLJ));
		// btnAiConnection and tv_zdlj both lead to DIALOG_ZDLJ; only tv_sdlj leads to DIALOG_SDLJ.
		netErrorDialog.findViewById(getID("llAiConnection")).setVisibility(View.VISIBLE);
		((Button)netErrorDialog.findViewById(getID("btnAiConnection"))).setOnClickListener(new netErrorDialogClickListener(DIALOG_ZDLJ));
	}
	/**
	 * Hides the network error dialog, then opens the dialog named by toDialogType; any other value
	 * only hides it.
	 */
	private class netErrorDialogClickListener implements View.OnClickListener {
		private int toDialogType;
		netErrorDialogClickListener(int toDialogType){
			this.toDialogType = toDialogType;
		}
		@Override
		public void onClick(View v) {
			netErrorDialog.hide();
			if(toDialogType == DIALOG_SDLJ){
				initSdljDialog();
			}else if(toDialogType == DIALOG_ZDLJ){
				initZdljDialog();
			}
		}
	}

	/**
	 * Uses the same content layout as initSdljDialog; each row shows a name, a timing text and an
	 * image, and gets one SpeedFeedbackData and one ping.
	 */
	private void initZdljDialog(){
		nowDialog = DIALOG_ZDLJ;
		zdljDialog = new LoginProgressFloatingDialog(mm.pleaseKing());
		zdljDialog.setDismissListener(dismissListener);
		zdljDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_sdlj", "layout"),2);
		zdljDialog.setOnDialogLister(loginOnDialogLister);
		zdljDialog.show();

		LinearLayout llsitelist = (LinearLayout)zdljDialog.findViewById(getID("llsitelist"));
		String[] serverAddress = getStringArray("defaultserveraddress");
		String[] serverName = getStringArray("defaulservernames");
		// The array is sized by serverName, so serverAddress needs at least as many entries or
		// serverAddress[i] throws ArrayIndexOutOfBoundsException.
		speedFeedbackDatas = new SpeedFeedbackData[serverName.length];
		// speedFeedbackRun is posted before the loop; as long as this runs on the frame's own
		// thread, the loop fills every entry before the runnable reads them.
		mm.getFrame().post(speedFeedbackRun);
		for(int i=0;i<serverName.length;i++){
			LinearLayout llLine = new LinearLayout(mKContext);
			llLine.setOrientation(LinearLayout.HORIZONTAL);
			llsitelist.addView(llLine,-1,-2);
			TextView tvServerName = getTextView(String.format("%s响应时间...... ", serverName[i]));
			llLine.addView(tvServerName,-2,-2);
			TextView tvTime = getTextView("正在测速...");
			llLine.addView(tvTime,-2,-2);
			ImageView iv = new ImageView(mKContext);
			llLine.addView(iv,-2,-2);
			// btnSel is null in this dialog, so setBtnSelMsg and the button reveal do nothing,
			// while setSelImageView marks the chosen row.
			speedFeedbackDatas[i] = new SpeedFeedbackData(tvTime,null,iv,serverName[i],serverAddress[i]);
			pingSite(i,serverAddress[i]);
		}
		// Stays hidden until speedFeedbackRun finds a finished server without a timeout.
		tv_selmsg = (TextView)zdljDialog.findViewById(getID("tv_selmsg"));
		tv_selmsg.setText("");
		tv_selmsg.setVisibility(View.GONE);
	}
	/**
	 * Like initZdljDialog, but each row gets a hidden select button that setTimes reveals once
	 * that server answers without a timeout, and no server is picked on its own.
	 */
	private void initSdljDialog(){
		nowDialog = DIALOG_SDLJ;
		sdljDialog = new LoginProgressFloatingDialog(mm.pleaseKing());
		sdljDialog.setDismissListener(dismissListener);
		sdljDialog.setDialog(mm.getResIdentifier("nu_loginprogress_dialog_content_sdlj", "layout"),2);
		sdljDialog.setOnDialogLister(loginOnDialogLister);
		sdljDialog.show();
		
		LinearLayout llsitelist = (LinearLayout)sdljDialog.findViewById(getID("llsitelist"));
		String[] serverAddress = getStringArray("defaultserveraddress");
		String[] serverName = getStringArray("defaulservernames");
		speedFeedbackDatas = new SpeedFeedbackData[serverName.length];
		mm.getFrame().post(speedFeedbackRun);
		for(int i=0;i<serverName.length;i++){
			LinearLayout llLine = new LinearLayout(mKContext);
			llLine.setOrientation(LinearLayout.HORIZONTAL);
			llLine.setPadding(0, 0, 0, 1);
			llsitelist.addView(llLine,-1,-2);
			TextView tvServerName = getTextView(String.format("%s响应时间...", serverName[i]));
			llLine.addView(tvServerName,-2,-2);
			TextView tvTime = getTextView("正在测速...");
			llLine.addView(tvTime,-2,-2);
			TextView btn = new TextView(mKContext);
			btn.setOnClickListener(new BtnSDLJOnClick(i));
			btn.setBackgroundResource(mm.getResIdentifier("nu_login_sdlj_btn", "drawable"));
			btn.setText("选择");
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setVisibility(View.GONE);
			llLine.addView(btn,-2,-2);
			speedFeedbackDatas[i] = new SpeedFeedbackData(tvTime,btn,null,serverName[i],serverAddress[i]);
			pingSite(i,serverAddress[i]);
		}
		tv_selmsg = (TextView)sdljDialog.findViewById(getID("tv_selmsg"));
		tv_selmsg.setVisibility(View.GONE);
	}
	/**
	 * Stores the chosen row's address and name in Sys slot 1, then signs in again through the
	 * reconnect dialog.
	 */
	private class BtnSDLJOnClick implements View.OnClickListener {
		private int index;
		BtnSDLJOnClick(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			Sys.setIP(1, speedFeedbackDatas[index].getUrl());
			Sys.setName(1, speedFeedbackDatas[index].getName());
			sdljDialog.hide();
			initReconnDialog();
		} 
	}
	private void pingSite(int flagID,String url){
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegisterBasic(mm, String.format("http://%s", url));
		rns.setRequestID(101);
		rns.setExtendData(String.valueOf(flagID));
		rns.packDES((short) 5, (short) 1);
		rns.startNetWorkBg();
	}
	private TextView getTextView(String text){
		TextView tv = new TextView(mKContext);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		return tv;
	}
	/**
	 * Timing and views for one speed test row. startTime is taken in the constructor, just before
	 * pingSite in the same loop pass, so the measured time covers the request.
	 */
	private class SpeedFeedbackData{
		private TextView tvTime;
		private TextView btnSel;
		private ImageView iv;
		private long startTime;
		private long times;
		private String url;
		private String name;
		private boolean speedEnd;
		private boolean timeout;
		SpeedFeedbackData(TextView tvTime,TextView btnSel,ImageView iv,String name,String url){
			this.startTime = -1;
			this.speedEnd = false;
			this.timeout = false;
			this.tvTime = tvTime;
			this.btnSel = btnSel;
			this.iv = iv;
			startTime = System.currentTimeMillis();
			this.name = name;
			this.url = url;
		}
		void setSelImageView(){
			if(iv != null)
				iv.setBackgroundResource(mm.getResIdentifier("nu_login_ai_sel", "drawable"));
		}
		void setBtnSelMsg(){
			if(btnSel != null)
				btnSel.setText("建议选择");
		}
		void setTimes(){
			// While the ping is pending, the live elapsed time is shown, for example 350 when
			// startTime is 1000 and the clock reads 1350. After end, the frozen time is shown with
			// a timeout suffix, and only a success reveals the select button.
			if(tvTime != null && startTime != -1){
				if(speedEnd){
					if(timeout){
						tvTime.setText(Html.fromHtml(String.format("<font color=\"#F6552F\">%s</font>毫秒(超时)", times)));
					}else{
						tvTime.setText(Html.fromHtml(String.format("<font color=\"#F6552F\">%s</font>毫秒 ", times)));
						if(btnSel != null)
							btnSel.setVisibility(View.VISIBLE);
					}
				}else{
					tvTime.setText(Html.fromHtml(String.format("<font color=\"#F6552F\">%s</font>毫秒", System.currentTimeMillis() - startTime)));
				}
			}
		}
		long getTimes(){
			return times;
		}
		public boolean isTimeout(){
			return timeout;
		}
		/**
		 * Freezes the elapsed time; a second call for the same row would overwrite the first
		 * result.
		 */
		void end(boolean timeout){
			times  = System.currentTimeMillis() - startTime;
			speedEnd = true;
			this.timeout = timeout;
		}
		public String getUrl(){
			return url;
		}
		public String getName(){
			return name;
		}
		boolean isSpeedEnd() {
			return speedEnd;
		}
	}
	/**
	 * Replaced by each initZdljDialog or initSdljDialog call; the row indices carried in requests
	 * refer to the current array.
	 */
	private SpeedFeedbackData[] speedFeedbackDatas;
	/*每秒刷新测速结果，并找出最快的未超时服务器*/
	private Runnable speedFeedbackRun = new Runnable() {
		public void run() {
			if(speedFeedbackDatas != null){
				boolean isAllEnd = true;
				int minTimeIndex = -1;
				// Starts at Integer.MAX_VALUE, so the first finished, non-timed-out row always
				// becomes the minimum.
				long minTime = Integer.MAX_VALUE;
				boolean isEndOne = false;
				for(int index=0;index<speedFeedbackDatas.length;index++){
					SpeedFeedbackData tmp = speedFeedbackDatas[index];
					tmp.setTimes();
					boolean isSppedEnd = tmp.isSpeedEnd();
					isAllEnd &= isSppedEnd;
					// Because of >=, a later row with an equal time wins: times 80 and 80 pick
					// index 1. With times 120, 80 (timeout), 60, index 2 is chosen, since
					// timed-out rows never qualify.
					if(isSppedEnd && minTime >= tmp.getTimes()){
						if(!tmp.isTimeout()){
							isEndOne = true;
							minTime = tmp.getTimes();
							minTimeIndex = index; 
						}
					}
				}
				if(isEndOne){
					// In DIALOG_ZDLJ the fastest server is stored in Sys slot 1 and marked, and
					// the reconnect dialog follows one second later. In DIALOG_SDLJ only its
					// button label changes, and the suggestion can move on later ticks as more
					// rows finish.
					if(nowDialog == DIALOG_ZDLJ){
						tv_selmsg.setVisibility(View.VISIBLE);
						tv_selmsg.setText(Html.fromHtml(String.format("<font color=\"#3C5A9A\">我们将为您自动连接 </font><font color=\"#F6552F\">%s......</font>", speedFeedbackDatas[minTimeIndex].getName())));
						Sys.setIP(1, speedFeedbackDatas[minTimeIndex].getUrl());
						Sys.setName(1, speedFeedbackDatas[minTimeIndex].getName());
						speedFeedbackDatas[minTimeIndex].setSelImageView();
						mm.getFrame().postDelayed(new WaitTimeRun(WaitTimeRun.RECONN_DIALOG),1000);
					}else if(nowDialog == DIALOG_SDLJ){
						speedFeedbackDatas[minTimeIndex].setBtnSelMsg();
					}
				}
				// DIALOG_ZDLJ stops polling at its first usable result; otherwise polling goes on
				// until every row has ended. If every row times out, polling stops with no winner.
				if((nowDialog == DIALOG_ZDLJ && isEndOne) || isAllEnd){
 				}else{
					mm.getFrame().postDelayed(this,1000);
				}
			}
		}
	}; 
	public void onRefreshUI() {
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}
	public void onHandleData(RequestInfo info) {
		// Request 101 is a speed test reply and ends its row as a success; any other reply with
		// commands 5 and 1 is taken as the sign-in result.
		if(info.requestID == 101){
			int flagID = StringUtils.toInt(info.getExtendData());
			speedFeedbackDatas[flagID].end(false);
		}else if(info.nMaincmd == 5 && info.nSubcmd == 1){
			// Clears the network status listener so no later status callback overwrites the login
			// message.
			NetStatusListenerUtil.setNetStatusListener(null);
			mm.getFrame().post(new TextViewSetMsgRun("正在登录系统......"));
			Req.handleLogin(info,mm);
			mm.getFrame().postDelayed(new WaitTimeRun(WaitTimeRun.HOME), 1000);
		}
	}

	/**
	 * Sends the class_home resource id, saves Sys.phoneID under both preference keys, then closes
	 * the handler.
	 */
	private void toHomePage(){
		int id_class_home = mm.getResIdentifier("class_home", "string");
		mm.send(id_class_home);
		mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
		mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
		mm.close();
	}
	private TextView tv_selmsg;
	/**
	 * Hides the dialog named by nowDialog. A nowDialog of DIALOG_PROGRESS matches no branch, so
	 * nothing is hidden.
	 */
	private void closeCurrentDialog(){
		if(nowDialog == DIALOG_AGNERROR){
			agnErrorDialog.hide();
		}else if(nowDialog == DIALOG_NETERROR){
			netErrorDialog.hide();
		}else if(nowDialog == DIALOG_SDLJ){
			sdljDialog.hide();
		}else if(nowDialog == DIALOG_ZDLJ){
			zdljDialog.hide();
		}else if(nowDialog == DIALOG_RECONN){
			reconnDialog.hide();
		}else if(nowDialog == DIALOG_RECONNMSG){
			reconnMsgDialog.hide();
		}
	}
}
