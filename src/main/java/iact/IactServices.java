/*
 * Session-level facade for the chat feature as one singleton. It holds the login identifiers and
 * the ping time returned by the server, plus the logged-in and heartbeat-pending flags. It turns
 * simple calls into IactProtocolMgr requests carrying those identifiers through the shared
 * minister. setMinister must be called before any request or isTradePage, and loginedInit must run
 * after a successful login so later requests carry the returned IDs. logoutDetail resets the flags
 * and empties most of the IactMgr cache.
 */
package iact;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mf.KFMinister;

import util.StringUtils;

public class IactServices {
	private IactProtocolMgr protocolMgr;
	private IactMgr iactMgr;
	
	private static IactServices services=new IactServices();
	
	private String sIactKHID;
	private String dwIactSessionId;
	private short wPingTime;
	
	private KFMinister minister;
	
	/**
	 * 是否已经登录
	 */
	private boolean logined;
	
	/**
	 * 心跳发包是否已出去未返回
	 */
	private boolean heartbeating;
	
	private IactServices(){
		protocolMgr=IactProtocolMgr.getInstance();
		iactMgr=IactMgr.getInstance();
	}
	
	public static IactServices getInstance(){
		return services;
	}
	
	public void setMinister(KFMinister minister) {
		this.minister = minister;
	}
	
	/**
	 * 设置注销标识
	 */
	public void setLogout(){
		logined=false;
	}
	
	/**
	 * 注销后的一些处理
	 */
	public void logoutDetail(){
		// The flags are reset before the caches are cleared. The minister calls are skipped when
		// no minister was set.
		setLogout();
		setHeartbeatingFalse();
		if(minister!=null){
			minister.stopIcatHearbeat();
			minister.setIactLogo();
		}
		
		iactMgr.clearReqServiceAgenting();
		// clearUnreadRecords moves unread records into the read cache, and the next line then
		// clears that cache, so both end up empty. The agent-ID index and the history records are
		// not cleared here.
		iactMgr.clearUnreadRecords();
		iactMgr.clearServiceAgent();
		iactMgr.colearReadedRecords();
	}
	
	/**
	 * log
	 */
	public void logMsg(){
		String msg=String.format("ld:%s,ihing:%s,tp:%s,time:%s", isLogined(),isHeartbeating(),isTradePage(),getwPingTime());
		Log.i("---------IactServices Log MSG", msg);
	}
	
	/**
	 * 智能导购是否在交易页面
	 * @return
	 */
	public boolean isTradePage(){
		// The minister is used without a null check, so this needs setMinister first. logMsg calls
		// it too.
		return minister.nowPageisTradePage();
	}
	
	public boolean isLogined() {
		return logined;
	}
	
	public void setHeartbeatingFalse(){
		heartbeating=false;
	}
	
	public boolean isHeartbeating() {
		return heartbeating;
	}
	
	public short getwPingTime(){
		return wPingTime;
	}
	
	public void loginedInit(String khid,String ssid,short pingTime){
		logined=true;
		sIactKHID=khid;
		dwIactSessionId=ssid;
		wPingTime=pingTime;
		
		// Storing the IDs before starting the heartbeat means the first heartbeat already carries
		// the new session.
		minister.startIcatHearbeat();
	}
	
	/**
	 * 智能导购登录
	 * @param accoutType 账户类型
	 * @param account 账户
	 * @param passwd 密码
	 */
	public void login(String accoutType,String account,String passwd){
		Log.i("--------iactLogin", String.format("t:%s,a:%s", accoutType,account));
		// An empty account selects guest login, which sends empty type, account and password. Both
		// branches send user ID and session ID as 0.
		if(StringUtils.isEmpty(account)){
			// 走游客登录
			protocolMgr.login(minister, (short) 0, "",
					"", "", 0, 0);
		}else{
			// 走会员登录
			protocolMgr.login(minister, (short) 1, accoutType,
					account, passwd, 0, 0);
		}
		
	}

	/**
	 * 智能导购注销
	 */
	public void logout(String extendData){
		protocolMgr.logout(minister, sIactKHID, dwIactSessionId, extendData);
	}
	
	/**
	 * 心跳保持
	 */
	public void heartbeat(){
		// The flag is set before sending. IactSysService skips further heartbeats while it is
		// true, and only setHeartbeatingFalse resets it here.
		heartbeating=true;
		Log.i("------------heartbeat:", String.format("khid:%s,ssid:%s,", "******", "******"));
		protocolMgr.send(minister, sIactKHID, dwIactSessionId,(short) 0, "" , "", 0, "");
	}
	
	/**
	 * 发消息
	 */
	public void sendMsg(String serviceID,String agentID,int color,String text){
		protocolMgr.send(minister, sIactKHID, dwIactSessionId,(short) 1, serviceID , agentID, color, text);
	}
	
	/**
	 *  发离线消息
	 */
	public void offlineMsg(){
		protocolMgr.send(minister, sIactKHID, dwIactSessionId,(short) 2, "" , "", 0, "");
	}
	
	/**
	 * 历史消息
	 * @param serviceID
	 */
	public void historyMsg(String serviceID){
		protocolMgr.send(minister, sIactKHID, dwIactSessionId,(short) 3, serviceID , "", 0, "");
	}
	
	/**
	 * 请求服务坐席信息
	 * @param serviceID
	 */
	public void serviceInfo(String serviceID){
		serviceOfAgentInfo((short) 0,serviceID);
	}
	
	/**
	 * 坐席状态
	 * @param sAgentID
	 */
	public void agentInfo(String sAgentID){
		serviceOfAgentInfo((short) 1,sAgentID);
	}
	
	/**
	 * Wraps the single ID in a list, so the protocol's first-element extend data is always this
	 * ID.
	 */
	private void serviceOfAgentInfo(short type ,String id){
		List<String> lst=new ArrayList<String>();
		lst.add(id);
		protocolMgr.agentsInfo(minister, sIactKHID, dwIactSessionId,type, lst);
	}
	
	/**
	 * 快捷命令
	 * @param wType
	 * @param sVersion
	 */
	public void shourtData(short wType,String sVersion){
		protocolMgr.shortcutData(minister, sIactKHID, dwIactSessionId, wType, sVersion);
	}
}
