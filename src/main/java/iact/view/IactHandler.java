/*
 * Runs an Android chat screen with one tab per service listed by IactMgr, tracking which tab is
 * current in nowServiceID. onBind builds every tab from layouts and widgets whose names are a
 * prefix plus the tab's index, and stores the widgets in maps keyed by service id, so it must run
 * before onHandleData or refreshView touch those maps. Server replies for main command 9 arrive in
 * onHandleData, which updates the record caches in IactMgr and then redraws through refreshView.
 * reqAgent and onHandleData decide whether a tab's input is usable, and both store that decision
 * in mMapViewEnabled so a tab switch can reapply it. Menu and broadcast events (onHandleEvent)
 * handle logout, heartbeat and navigation to other screens.
 */
package iact.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import common.Req;

import iact.IactMgr;
import iact.IactProtocolMgr;
import iact.IactServices;
import iact.IactViewListener;
import iact.bean.AgentInfo;
import iact.bean.AgentResInfo;
import iact.bean.Record;
import iact.bean.SendResInfo;
import iact.bean.Service;
import iact.bean.ShortcutDataResInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;
import mf.tools.apn.APNEngine;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

public class IactHandler extends KingHandler implements IactViewListener {
	private InputMethodManager imm;
	private LayoutInflater inflater_tab1; // TabHostLayout布局
	private TabHost mTabHost;
	/**
	 * Tag of the selected tab. Every click handler reads it when it fires instead of capturing its
	 * own service, so any tab's buttons act on whichever tab is current.
	 */
	private String nowServiceID = StringUtils.EMPTY;
	/**
	 * Each prefix is joined with a tab's zero-based index to form a resource name, e.g. index 0
	 * gives "tv_msg0". This one is also joined with the service id to name the tab drawable on the
	 * Android 1.5 path.
	 */
	private final String tabLayoutIdPrefix = "iact_tab";
	private final String tabContentLayoutIdPrefix = "tabContent";
	private final String tvMsgPrefix = "tv_msg";
	private final String etMsgPrefix = "et_msg";
	private final String btnSendPrefix = "btn_send";
	private final String svPrefix = "scrollview";
	private final String tvBtnWenHouPrefix = "btn_tv_wenhou";
	private final String tvBtnChangYongPrefix = "btn_tv_changyong";
	private final String tvBtnHistoryPrefix = "btn_tv_history";
	private final int color_grey = Color.BLACK;
	private IactServices is = IactServices.getInstance();
	private IactProtocolMgr ipm = IactProtocolMgr.getInstance();
	private IactMgr iactMgr = IactMgr.getInstance();
	/**
	 * Each of these widget maps gets one entry per service in onBind, and later lookups assume
	 * that entry exists for the id passed in.
	 */
	private Map<String, TextView> mapTvTabTitle = new HashMap<String, TextView>();
	private Map<String, ImageView> mapTvTabTitleImage = new HashMap<String, ImageView>();
	private Map<String, TextView> mapTvMsg = new HashMap<String, TextView>();
	private Map<String, EditText> mapEtMsg = new HashMap<String, EditText>();
	private Map<String, Button> mapBtnSend = new HashMap<String, Button>();
	private Map<String, ScrollView> mapSv = new HashMap<String, ScrollView>();
	private Map<String, TextView> mapTvHistroy = new HashMap<String, TextView>();
	/**
	 * Last enabled state chosen for each service's inputs; every write here is paired with a
	 * setViewEnabled call so the map and the widgets agree.
	 */
	private Map<String, Boolean> mMapViewEnabled = new HashMap<String, Boolean>();
	/**
	 * 1 means the tab shows server history, while 0 or no entry means it shows the live chat;
	 * refreshView picks the view from this value.
	 */
	private Map<String, Integer> mapHistoryFlag = new HashMap<String, Integer>();

	/**
	 * Pixel heights used to size the message area as screen height minus otherHeight, e.g.
	 * portrait 409 - 179 = 230 and landscape 249 - 179 = 70, until refreshView can measure the
	 * real frame.
	 */
	private int height_l = 249, height_p = 409, otherHeight = 179;
	private TextView tvMsg = null;
	private EditText etMsg = null;
	private boolean isInit = true;

	/**
	 * Disables the inputs of every service and records false for each, so later tab switches keep
	 * them disabled; used by the logout events 545 and 544.
	 */
	private void setAllServiceViewUnEnabled() {
		List<Service> lstService = iactMgr.getLstServices();
		for (Service service : lstService) {
			Log.w("::::setAllServiceViewUnEnabled-serviceID",
					String.format(":::[%s]", service.getId()));
			mMapViewEnabled.put(service.getId(), false);
			setViewEnabled(service.getId(), false);
		}
	}
	/**
	 * Enables or disables the send button, the text input and the history button of one service
	 * together.
	 */
	private void setViewEnabled(final String serviceID,boolean enabled){
		mapBtnSend.get(serviceID).setEnabled(enabled);
		mapEtMsg.get(serviceID).setEnabled(enabled);
		mapTvHistroy.get(serviceID).setEnabled(enabled);
	}

	public IactHandler(KFMinister.KToken token) {
		super(token);
		isInit = true;

	}

	@Override
	public int getUIType() {
		return 1;
	}

	/**
	 * Resolves the "iact_tabhost" layout as this screen's layout id.
	 */
	@Override
	public int getUID() {
		return getResID("iact_tabhost", "layout");
	}

	/**
	 * Only main command 9 is handled; the request's extend data is read as the service id the
	 * reply belongs to.
	 */
	@Override
	public void onHandleData(RequestInfo info) {
		Log.i("----------onHandleData", String.format("%s,%s", info.nMaincmd,
				info.nSubcmd));
		if (info.nMaincmd == 9) {
			if (info.nSubcmd == 4) {// agentsInfo
				// initServiceAgent returns the agent built from the reply or null, and the
				// pending-request entry for the service is removed whatever the outcome.
				AgentResInfo resInfo = ipm.agentsInfoParse(info.revData);
				AgentInfo agent = iactMgr.initServiceAgent(resInfo);
				String serviceId = info.getExtendData();
				iactMgr.removeReqServiceAgenting(serviceId);
				if (agent!=null) {
					Log.e("::::serviceId", String.format(":::[%s]", serviceId));
					// Service "10000" never gets a status notice and always ends disabled, here
					// and in reqAgent.
					if (!serviceId.equalsIgnoreCase("10000")) {
						Log.e("::::agent.getWsExpand()",
								String.format(":::[%s]", agent.getWsExpand()));
						if (!StringUtils.isEmpty(agent.getWsExpand())) {
							ArrayList<String> arrs = null;

							// The value is split at ';'; a single tag gives a one-item list.
							String[] wsExpand = agent.getWsExpand().split(
									";");
							arrs = new ArrayList<String>();
							for (int i = 0; i < wsExpand.length; i++) {
								arrs.add(wsExpand[i]);
							}
							// A failure in Req.sysConfigTag is swallowed, leaving either tag null,
							// which counts the same as an empty ErrorNo.
							String ErrorNo = null, ErrorMsg = null;
							try {
								ErrorNo = Req.sysConfigTag(arrs, "ErrorNo");
								ErrorMsg = Req.sysConfigTag(arrs, "ErrorMsg");
							} catch (Exception e) {

							}

							Log.e("::::ErrorNo,ErrorMsg",
									String.format(":::[%s][%s]", ErrorNo,
											ErrorMsg));
							// An empty ErrorNo, "0" or "-1" is treated as success: a red in-call
							// notice naming the agent is added and the inputs are enabled. Any
							// other code, e.g. "5", adds ErrorMsg, falling back to a default
							// failure text when it is empty or "-1", and disables the inputs.
							if (StringUtils.isEmpty(ErrorNo)) {
								iactMgr.addReadedRecord(
										serviceId,
										"-1",
										"系统提示",
										0xFF0000,
										"与[" + agent.getsAgentName()
												+ "]通话中...");
								mMapViewEnabled.put(serviceId, true);
								setViewEnabled(serviceId, true);
								Log.e("::8:::service.getId(), false", String
										.format(":::[%s]-[%s]", serviceId, true));
							} else if (ErrorNo.equalsIgnoreCase("0")
									|| ErrorNo.equalsIgnoreCase("-1")) {
								iactMgr.addReadedRecord(
										serviceId,
										"-1",
										"系统提示",
										0xFF0000,
										"与[" + agent.getsAgentName()
												+ "]通话中...");
								mMapViewEnabled.put(serviceId, true);
								setViewEnabled(serviceId, true);
								Log.e("::7:::service.getId(), false", String
										.format(":::[%s]-[%s]", serviceId, true));
							} else {
								if (StringUtils.isEmpty(ErrorMsg) || ErrorMsg.equals("-1")) {
									ErrorMsg = "分配失败，请尝试其它方式进行联系。";
								}
								iactMgr.addReadedRecord(serviceId, "-1",
										"系统提示", 0xFF0000, ErrorMsg);
								mMapViewEnabled.put(serviceId, false);
								setViewEnabled(serviceId, false);
								Log.e("::6:::service.getId(), false", String
										.format(":::[%s]-[%s]", serviceId, false));
							}
						} else {
							iactMgr.addReadedRecord(serviceId, "-1", "系统提示",
									0xFF0000,
									"与[" + agent.getsAgentName() + "]通话中...");
							mMapViewEnabled.put(serviceId, true);
							setViewEnabled(serviceId, true);
							Log.e("::9:::service.getId(), false", String
									.format(":::[%s]-[%s]", serviceId, true));
						}
					} else {
						mMapViewEnabled.put(serviceId, false);
						setViewEnabled(serviceId, false);
						Log.e("::10:::service.getId(), false",
								String.format(":::[%s]-[%s]", serviceId, false));
					}
				} else {
					// No agent was assigned: a busy notice is added (not for "10000") and the tab
					// stays disabled.
					if (!serviceId.equalsIgnoreCase("10000")) {
						iactMgr.addReadedRecord(serviceId, "-1", "系统提示",
								0xFF0000, "坐席全忙,请稍候再试.....");
					}
					mMapViewEnabled.put(serviceId, false);
					setViewEnabled(serviceId, false);
					Log.e("::11:::service.getId(), false",
							String.format(":::[%s]-[%s]", serviceId, false));
				}
				// Redraws the current tab, which may not be the one this reply was for; that tab's
				// notice appears when onTabChanged redraws it.
				refreshView(nowServiceID);
			} else if (info.nSubcmd == 3) {// sendMsg
				SendResInfo resInfo = ipm.sendMsgResParse(info.revData);
				// Data type 1 is a send result. The result goes into the message cache, and a send
				// status of 0 also appends a red failure notice.
				if (resInfo.getwDataType() == 1) {
					iactMgr.unreadMsgToMsgCache(resInfo, -1);
					if (resInfo.getwSendStatus() == 0) {// 发送信息失败
						iactMgr.addReadedRecord(info.getExtendData(), "-1",
								"系统提示", 0xFF0000, "信息发送失败。");
					}
					refreshView(nowServiceID);
				} else if (resInfo.getwDataType() == 3) {// 历史记录
					// An empty history keeps the flag at 0, so the live chat stays shown with a
					// "no history" notice. Otherwise the records are cached in black and the flag
					// is set to 1, so refreshView switches to the history view.
					if (resInfo.getLstRecord().size() == 0) {// 无历史记录
						iactMgr.addReadedRecord(info.getExtendData(), "-1",
								"系统提示", Color.BLACK, "无历史记录");
						mapHistoryFlag.put(nowServiceID, 0);
					} else {
						iactMgr.historyMsgToCache(resInfo, Color.BLACK);
						mapHistoryFlag.put(nowServiceID, 1);
					}
					refreshView(nowServiceID);
				}
			} else if (info.nSubcmd == 5) {// 常用语 问候语
				ShortcutDataResInfo resInfo = ipm
						.shortcutDataParse(info.revData);
				// Only the cache is filled; showShortcutData reads it each time its dialog opens,
				// so no redraw is needed.
				iactMgr.shortcutDataToCache(resInfo);

			} else if (info.nSubcmd == 2) {// 登出
				ipm.logoutResParse(info.revData);

			}

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBind() {
		// Set to 1 while this screen is bound; events 8101, 15 and 8104 reset it to 0.
		K.IactLogoClickCount = 1;
		boolean isPortrait = (mm.pleaseKing().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		int tvHeight = 0;
		if (isPortrait) {
			tvHeight = height_p - otherHeight;
		} else {
			tvHeight = height_l - otherHeight;
		}

		mm.setTitle("互动交流");
		KFMinister.setIactViewListener(this);
		is.setMinister(mm);
		mTabHost = (TabHost) mm.findWidget("tabhost");
		// TabHost.setup must be called before addTab when the TabHost is found by id rather than
		// hosted by a TabActivity.
		mTabHost.setup();
		inflater_tab1 = LayoutInflater.from(mm.pleaseKing());
		List<Service> lstService = iactMgr.getLstServices();
		tvMsg = null;
		etMsg = null;

		// Each service in list order gets layout "iact_tab<index>", inflated into the tab content,
		// and a tab spec tagged with its service id. The layouts must therefore hold widgets for
		// every index up to the service count minus one.
		for (int index = 0; index < lstService.size(); index++) {
			final Service service = lstService.get(index);
			// The first service starts as the current one until the unread scan below picks
			// another.
			if (index == 0) {
				nowServiceID = service.getId();
			}
			Log.i("----------------ServiceID,index", String.format(
					"[%s]-[%s]", service.getId(), index));
			inflater_tab1.inflate(
					getResID(tabLayoutIdPrefix + (index), "layout"),
					mTabHost.getTabContentView());
			TabHost.TabSpec tabSpec;
			// On SDK level 3 the tab indicator also gets a drawable named from the service id;
			// other versions use the name only.
			if (APNEngine.getSDKVersion() == Build.VERSION_CODES.CUPCAKE) { // Android
																			// 版本为1.5时
				tabSpec = mTabHost
						.newTabSpec(service.getId())
						.setIndicator(
								service.getName(),
								mm.getRes().getDrawable(
										mm.getResIdentifier(tabLayoutIdPrefix
												+ service.getId(), "drawable")))
						.setContent(
								getID(tabContentLayoutIdPrefix + index));
			} else {
				tabSpec = mTabHost
						.newTabSpec(service.getId())
						.setIndicator(service.getName())
						.setContent(
								getID(tabContentLayoutIdPrefix + (index)));
			}

			mTabHost.addTab(tabSpec);
			// The tab just added is the widget's child at the same index; its android.R.id.title
			// TextView is kept so refreshView can show unread counts in it.
			TextView tvTabTitle = (TextView) mTabHost.getTabWidget()
					.getChildAt(index).findViewById(android.R.id.title);

			mapTvTabTitle.put(service.getId(), tvTabTitle);
			tvMsg = (TextView) mm
					.findWidget(getID(tvMsgPrefix + index));
			mapTvMsg.put(service.getId(), tvMsg);
			tvMsg.setMinHeight(tvHeight);
			// The input is looked up by its plain name, while the other widgets go through getID.
			etMsg = (EditText) mm
					.findWidget(etMsgPrefix + index);
			mapEtMsg.put(service.getId(), etMsg);
			Button btnSend = (Button) mm.findWidget(getID(btnSendPrefix + index));
			mapBtnSend.put(service.getId(), btnSend);

			ScrollView sv = (ScrollView) mm.findWidget(getID(svPrefix + index));
			sv.getLayoutParams().height = tvHeight;
			mapSv.put(service.getId(), sv);

			// Sends the current tab's non-empty input to that tab's agent and echoes it locally as
			// a record with agent id "0", which msgToTextViewText draws in blue. The input is then
			// cleared and the view redrawn.
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String agentId = iactMgr.getAgent(nowServiceID)
							.getsAgentID();
					EditText etMsg = mapEtMsg.get(nowServiceID);
					String msg = etMsg.getText().toString();
					if (!StringUtils.isEmpty(msg)) {
						is.sendMsg(nowServiceID, agentId, 0, msg);
						iactMgr.addReadedRecord(nowServiceID, "0", "我",
								0, msg);
						etMsg.setText(StringUtils.EMPTY);
						refreshView(nowServiceID);
					} else {
						mm.showMessage("信息内容不能为空!");
					}

				}
			});
			TextView tvBtn = (TextView) mm
					.findWidget(getID(tvBtnWenHouPrefix + index));
			// Greeting lines are shortcut type 1 and common phrases type 2, matching the requests
			// made at the end of onBind.
			tvBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShortcutData(1);
				}
			});
			TextView tvBtnChangYong = (TextView) mm
					.findWidget(getID(tvBtnChangYongPrefix + index));
			tvBtnChangYong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShortcutData(2);
				}
			});

			TextView tvHistroyBtn = (TextView) mm
					.findWidget(getID(tvBtnHistoryPrefix + index));
			mapTvHistroy.put(service.getId(), tvHistroyBtn);
			// Acts as a toggle. With no flag or 0 it asks the server for history, and the reply
			// sets the flag in onHandleData. With 1 it clears the flag and redraws the live chat
			// without asking the server.
			tvHistroyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer historyFlag = mapHistoryFlag.get(nowServiceID);
					if (historyFlag == null || historyFlag == 0) {
						is.historyMsg(nowServiceID);
					} else {
						mapHistoryFlag.put(nowServiceID, 0);
						refreshView(nowServiceID);
					}

				}
			});
			// Every tab starts disabled until a cached agent or an agent reply enables it.
			mMapViewEnabled.put(service.getId(), false);
			setViewEnabled(service.getId(), false);
			Log.e("::0:::service.getId(), false", String
					.format(":::[%s]-[%s]", service.getId(), false));

			iactMgr.getUnreadRecords(service.getId()); // init缓存

		}
		// The first service's agent is always requested. The loop then selects the first service
		// with unread records and requests its agent too; with services A, B, C and unread only in
		// B, both A and B are requested and B is shown.
		if (lstService.size() > 0) {
			reqAgent(lstService.get(0).getId());
		}
		for (Service s : lstService) {
			if (iactMgr.getUnreadRecords(s.getId()).size() > 0) {
				nowServiceID = s.getId();
				mTabHost.setCurrentTabByTag(nowServiceID); // 设置第一个有消息的Tab
				reqAgent(nowServiceID);
				break;
			}
		}
		// The listener is attached only after the initial selection, so setCurrentTabByTag above
		// does not fire onTabChanged.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Switching tabs requests an agent if needed, redraws and updates the menu, then
				// reapplies the enabled state that reqAgent has just stored.
				nowServiceID = tabId;
				reqAgent(tabId);
				refreshView(nowServiceID);
				setMenuEnabled(mm.getOptionsMenu());
				Log.e(":::::nowServiceID, mMapViewEnabled.get(nowServiceID)",
						String.format(":::[%s]-[%s]", nowServiceID, mMapViewEnabled.get(nowServiceID)));
				setViewEnabled(nowServiceID, mMapViewEnabled.get(nowServiceID));
			}
		});
		// Both shortcut lists are fetched only when their cache is empty; the replies arrive as
		// subcommand 5.
		if (iactMgr.getShortcutData(1).size() == 0) {
			is.shourtData((short) 1, StringUtils.EMPTY);
		}
		if (iactMgr.getShortcutData(2).size() == 0) {
			is.shourtData((short) 2, StringUtils.EMPTY);
		}
		if (!StringUtils.isEmpty(nowServiceID)) {
			refreshView(nowServiceID); // 默认显示第一个有未读消息的Tab
		}
	}

	/**
	 * Builds a list dialog from the cached strings of the given type; choosing one replaces, not
	 * appends to, the current tab's input text.
	 */
	private void showShortcutData(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mm.pleaseKing());
		final String[] items = iactMgr.getShortcutData(type).toArray(
				new String[0]);
		String title = "问候语";
		if (type == 2) {
			title = "常用语";
		}
		builder.setTitle(title).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mapEtMsg.get(nowServiceID).setText(items[which]);

					}
				});

		builder.create().show();

	}

	/**
	 * With no cached agent and no pending request, it asks the server, adds an "allocating" notice
	 * (skipped for 10000) and disables the tab until the reply; a pending request leaves
	 * everything as is. The id must parse as an integer here, or parseInt throws. With a cached
	 * agent the ErrorNo rules of onHandleData are reapplied without adding notices.
	 */
	private void reqAgent(final String serviceID) {
		Log.w("reqAgent::", String.format(":::[%s]", serviceID));
		if (iactMgr.getAgent(serviceID) == null) {
			if (!iactMgr.detailServiceAgenting(serviceID)) {
				is.serviceInfo(serviceID); // 根据ServiceID获取坐席信息
				if(Integer.parseInt(serviceID) != 10000){
					iactMgr.addReadedRecord(serviceID, "-1", "系统提示", 0xFF0000,
							"正在分配"
									+ getServiceIDTitle(serviceID, iactMgr.getReadedRecords(serviceID)) + ",请稍后...");
				}

				mMapViewEnabled.put(serviceID, false);
				setViewEnabled(serviceID, false);
				Log.e("::2:::service.getId(), false", String
						.format(":::[%s]-[%s]", serviceID, false));
			}
		} else {
			if (!serviceID.equalsIgnoreCase("10000")) {
				Log.e("::::im.getAgent(serviceID).getWsExpand()", String
						.format(":::[%s]",
								iactMgr.getAgent(serviceID).getWsExpand()));
				if (!StringUtils.isEmpty(iactMgr.getAgent(serviceID)
						.getWsExpand())) {
					ArrayList<String> arrs = null;

					String[] wsExpand = iactMgr.getAgent(serviceID)
							.getWsExpand().split(";");
					arrs = new ArrayList<String>();
					for (int i = 0; i < wsExpand.length; i++) {
						arrs.add(wsExpand[i]);
					}
					String ErrorNo = null, ErrorMsg = null;
					try {
						ErrorNo = Req.sysConfigTag(arrs, "ErrorNo");
						ErrorMsg = Req.sysConfigTag(arrs, "ErrorMsg");
					} catch (Exception e) {

					}

					Log.e("::::ErrorNo,ErrorMsg",
							String.format(":::[%s][%s]", ErrorNo, ErrorMsg));
					if (StringUtils.isEmpty(ErrorNo)) {
						mMapViewEnabled.put(serviceID, true);
						setViewEnabled(serviceID, true);
						Log.e("::13:::service.getId(), false", String
								.format(":::[%s]-[%s]", serviceID, true));
					} else if (ErrorNo.equalsIgnoreCase("0")
							|| ErrorNo.equalsIgnoreCase("-1")) {
						mMapViewEnabled.put(serviceID, true);
						setViewEnabled(serviceID, true);
						Log.e("::12:::service.getId(), false", String
								.format(":::[%s]-[%s]", serviceID, true));
					} else {
						mMapViewEnabled.put(serviceID, false);
						setViewEnabled(serviceID, false);
						Log.e("::12:::service.getId(), false", String
								.format(":::[%s]-[%s]", serviceID, false));
					}
				} else {
					mMapViewEnabled.put(serviceID, true);
					setViewEnabled(serviceID, true);
					Log.e("::14:::service.getId(), false", String
							.format(":::[%s]-[%s]", serviceID, true));
				}
			} else {
				mMapViewEnabled.put(serviceID, false);
				setViewEnabled(serviceID, false);
				Log.e("::5:::service.getId(), false", String
						.format(":::[%s]-[%s]", serviceID, false));
			}

		}
		
	}

	/**
	 * Opens the screen named by "class_trd_login" with extra "go" set to 11, then closes this one.
	 */
	private void toTrdLogin() {
		Bundle extras = mm.getDefaultExtras(getString("class_trd_login"));
		extras.putInt("go", 11);
		mm.send(extras);
		mm.close();
	}

	@Override
	public void update() {
		refreshView(nowServiceID);

	}

	@Override
	public void onRefreshUI() {
		// Rebinds the services object to the current minister, as onBind does.
		is.setMinister(mm);
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		switch (eventID) {
		case 8102: {// 主动获取坐席信息
			// The current service must have a cached agent here, since getAgent's result is
			// dereferenced directly.
			Bundle bundle = mm
					.getDefaultExtras(getString("class_iact_agentInfo"));
			bundle.putString("sAgentID", iactMgr.getAgent(nowServiceID)
					.getsAgentID());
			mm.send(bundle);
			break;
		}
		case 8103: {// 发送心跳
			is.heartbeat();
			break;
		}
		case 8105: {
			mm.close();
			break;
		}
		case 555: {
			// Clears every pending agent request, so later tab switches ask the server again.
			iactMgr.clearReqServiceAgenting();
			break;
		}
		case 8101: {
			K.IactLogoClickCount = 0;
			// Logs out with the event id as text, clears the session details and closes the
			// screen.
			is.logout(String.valueOf(8101));
			is.logoutDetail();
			mm.close();
			break;
		}
		case 15: {
			K.IactLogoClickCount = 0;
			iactMgr.clearReqServiceAgenting();
			// Unregisters this handler so no further view callbacks reach it.
			KFMinister.setIactViewListener(null);
			break;
		}
		case 545: {
			is.logoutDetail();
			// Event 545 only clears the session and disables the inputs; 544 below also signs out
			// of the trading system.
			setAllServiceViewUnEnabled();
			break;
		}
		case 544:{
			is.logoutDetail();
			Sys.loginOut();
			setAllServiceViewUnEnabled();
			break;
		}
		case 16:{
			is.logoutDetail();
			toTrdLogin();
			break;
		}
		case 8104:{
			K.IactLogoClickCount = 0;
			is.logout(String.valueOf(8104));
			is.logoutDetail();
			// Sends a logout, clears the session, signs out and then opens the trading login
			// screen.
			Sys.loginOut();
			toTrdLogin();
			break;
		}
		case 23:{
			Sys.loginOut();
			// After signing out, a trading page goes home; any other page only updates the trading
			// logo.
			if(mm.nowPageisTradePage()){
				//这里是交易系统退出的逻辑
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates "menu_iact" and sets the agent-info item's state straight away.
		int menuid = mm.getResIdentifier("menu_iact", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);
		setMenuEnabled(menu);
		return true;
	}

	/**
	 * The agent-info item is enabled only when the current service has a cached agent; a null menu
	 * is ignored.
	 */
	private void setMenuEnabled(Menu menu) {
		if (menu != null) {
			if (iactMgr.getAgent(nowServiceID) == null) {
				menu.findItem(getID("EVENT_IACT_AGENTINFO"))
						.setEnabled(false);
			} else {
				menu.findItem(getID("EVENT_IACT_AGENTINFO"))
						.setEnabled(true);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	/**
	 * Shows the server history for the tab and relabels its history button to read "back to chat".
	 */
	private void refreshHistory(String serviceID) {
		refreshView(serviceID, iactMgr.getHistoryRecords(serviceID));
		mapTvHistroy.get(serviceID).setText("返回聊天记录");

	}

	private void refreshMsgView(String serviceID) {
		// Unread records move to read before drawing, so the tab titles computed afterwards show
		// no count for this tab.
		iactMgr.moveUnreadToReadRecord(serviceID);
		refreshView(serviceID, iactMgr.getReadedRecords(serviceID));
		mapTvHistroy.get(serviceID).setText("历史记录");
	}

	private void refreshView(String serviceID) {
		// After drawing, a measured frame overrides the start-up height, e.g. a 600 px frame gives
		// 600 - 179 = 421; a frame of height 0 keeps the old size.
		Integer historyFlag = mapHistoryFlag.get(nowServiceID);
		if (historyFlag != null && historyFlag != 0) {
			refreshHistory(serviceID);
		} else {
			refreshMsgView(serviceID);
		}
		int height = mm.getFrame().getHeight();
		if (height > 0) {
			int tvHeight = mm.getFrame().getHeight() - otherHeight;
			mapTvMsg.get(serviceID).setMinHeight(tvHeight);
			mapSv.get(serviceID).getLayoutParams().height = tvHeight;
		}

	}

	/**
	 * Updates every tab title to its name plus unread count and makes the current tab 1500 px wide
	 * and the others 15. It then renders the records into the given tab and scrolls by the text
	 * view's last measured height to reach the bottom.
	 */
	private void refreshView(String serviceID, List<Record> lstRecord) {
		List<Service> lstService = iactMgr.getLstServices();
		for (Service s : lstService) {
			Log.e(":::::::::lstService.size(),s.getId()", String.format(
					"::::[%s][%s]", lstService.size(), s.getId()));
			String title = StringUtils.EMPTY;
			List<Record> lstUnread = iactMgr.getUnreadRecords(s.getId());
			if (lstUnread.size() > 0) {
				title = String.format("%s(%s)", s.getName(), lstUnread.size());
			} else {
				title = s.getName();
			}
			mapTvTabTitle.get(s.getId()).setText(title);
			mapTvTabTitle.get(s.getId()).setGravity(Gravity.CENTER);
			if (!nowServiceID.equalsIgnoreCase(s.getId())) {
				mapTvTabTitle.get(s.getId()).setWidth(15);
			} else {
				mapTvTabTitle.get(s.getId()).setWidth(1500);
			}

		}
		TextView tv = mapTvMsg.get(serviceID);
		tv.setText(msgToTextViewText(lstRecord));
		ScrollView sv = mapSv.get(serviceID);
		sv.scrollTo(0, tv.getMeasuredHeight());
		mm.setIactLogo();
	}

	/**
	 * Builds titles in list order until the id matches, using the same name-plus-count format as
	 * refreshView.
	 */
	private String getServiceIDTitle(String serviceID, List<Record> lstRecord) {
		String title = StringUtils.EMPTY;
		List<Service> lstService = iactMgr.getLstServices();
		for (Service s : lstService) {
			String mTitle = StringUtils.EMPTY;
			List<Record> lstUnread = iactMgr.getUnreadRecords(s.getId());
			if (lstUnread.size() > 0) {
				mTitle = String.format("%s(%s)", s.getName(), lstUnread.size());
			} else {
				mTitle = s.getName();
			}
			if (s.getId().equalsIgnoreCase(serviceID)) {
				title = mTitle;
				break;
			}
		}
		if (StringUtils.isEmpty(title)) {
			title = "坐席";
		}
		return title;
	}

	/**
	 * Builds HTML with one entry per record: the name in blue for agent id "0" or red otherwise,
	 * two spaces and the time on one line, then the text in its own colour. Two blank lines are
	 * added at the end.
	 */
	private Spanned msgToTextViewText(List<Record> records) {
		StringBuilder strBlr = new StringBuilder();

		if (records.size() == 1) {
			Log.e(":::records.size()", String.format(":::[%s]", 1));
			int g = 0;
			for (Record r : records) {
				g++;
				Log.e(":::g,StringUtils.isEmpty(r.getsTimer())",
						String.format(":::[%s]-[%s]", g,
								StringUtils.isEmpty(r.getsTimer())));
				// A single record with an empty time is drawn with a green name and its text split
				// at newlines, each line in black. A single record with a time goes through the
				// inner loop, which gives the same output as the general branch.
				if (StringUtils.isEmpty(r.getsTimer())) {
					strBlr.append(getTextByColor(Color.GREEN, r.getsAgentName()))
							.append("&nbsp;&nbsp;");
					strBlr.append(r.getsTimer()).append("<br/>");
					String[] replaceAllNewline = r.getsText().split("\n");
					for (int nl = 0; nl < replaceAllNewline.length; nl++) {
						strBlr.append(
								getTextByColor(Color.BLACK,
										replaceAllNewline[nl])).append("<br/>");
					}
					break;
				} else {
					for (Record rs : records) {
						strBlr.append(
								getTextByColor(
										rs.getsAgentID().equals("0") ? 0x0000FF
												: 0xFF0000,
										rs.getsAgentName())).append(
								"&nbsp;&nbsp;");
						strBlr.append(rs.getsTimer()).append("<br/>");
						strBlr.append(
								getTextByColor(rs.getsTextColor(), rs.getsText()))
								.append("<br/>");
					}
				}
			}
			strBlr.append("<br/><br/>");
			return Html.fromHtml(strBlr.toString());

		} else {
			Log.e(":::records.size()", String.format(":::[%s]", records.size()));
			for (Record r : records) {
				strBlr.append(
						getTextByColor(
								r.getsAgentID().equals("0") ? 0x0000FF
										: 0xFF0000, r.getsAgentName())).append(
						"&nbsp;&nbsp;");
				strBlr.append(r.getsTimer()).append("<br/>");
				strBlr.append(getTextByColor(r.getsTextColor(), r.getsText()))
						.append("<br/>");
			}
			strBlr.append("<br/><br/>");
			return Html.fromHtml(strBlr.toString());
		}

	}

	/**
	 * The colour is written as Integer.toHexString of the int with no padding, e.g. 0xFF0000 gives
	 * <font color="#ff0000">.
	 */
	private String getTextByColor(int color, String text) {
		StringBuilder b = new StringBuilder();
		b.append("<font color=\"#").append(Integer.toHexString(color))
				.append("\">").append(parseTextToHtml(text)).append("</font>");
		return b.toString();

	}

	/**
	 * Replaces < and > with entities so record text is not read as tags by Html.fromHtml; a null
	 * or empty string is returned unchanged.
	 */
	private String parseTextToHtml(String str) {
		return !StringUtils.isEmpty(str) ? str.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;") : str;
	}

}
