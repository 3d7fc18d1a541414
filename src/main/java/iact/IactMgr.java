/*
 * Process-wide in-memory cache for the chat feature, held in one eagerly created singleton. It
 * keeps the service list, agents indexed both by service ID and by agent ID, per-service lists of
 * unread, read and history records, shortcut string lists keyed by type, and the service IDs whose
 * agent request is still pending. Parsed responses are pushed in through the init and ToCache
 * methods. Getters hand back the live lists rather than copies, so callers change the cache
 * directly. Record lists are created on first lookup.
 */
package iact;

import iact.bean.AgentInfo;
import iact.bean.AgentResInfo;
import iact.bean.Record;
import iact.bean.SendResInfo;
import iact.bean.Service;
import iact.bean.ShortcutDataResInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import util.DateUtils;

public class IactMgr {
	// 自身的单例模式,保证缓存在整个系统中唯一
	private static IactMgr instance = new IactMgr();
	// 用于防止重复请求服务下的坐席
	private List<String> lstReqingAgent=new CopyOnWriteArrayList<String>();
	// 用于缓存下游服务
	private List<Service> lstServices = new ArrayList<Service>();
	// 请求下来的坐席信息[通过服务ID为Key]
	private Map<String, AgentInfo> mapServiceAgent = new HashMap<String, AgentInfo>();
	// 请求下来的坐席信息[通过坐席ID为Key]
	private Map<String, AgentInfo> mapAgent = new HashMap<String, AgentInfo>();
	// 未读消息缓存 [通过服务ID为Key]
	private Map<String, List<Record>> mapUnreadRecord = new ConcurrentHashMap<String, List<Record>>();
	// 已读消息缓存 [通过服务ID为Key]
	private Map<String, List<Record>> mapReadedRecord = new ConcurrentHashMap<String, List<Record>>();
	// 历史纪录记录 [通过服务ID为Key]
	private Map<String, List<Record>> mapHistoryRecord = new ConcurrentHashMap<String, List<Record>>();
	
	
	// 快捷信息
	private Map<Integer, List<String>> mapShortcutData = new ConcurrentHashMap<Integer, List<String>>();
	
	private IactMgr() {
	}

	/**
	 * 得到独一无二的单例模式:保证缓存在整个系统中唯一
	 * 
	 * @return
	 */
	public static IactMgr getInstance() {
		return instance;
	}
	
	/**
	 * Check-and-mark guard for agent requests: the first call for a service ID records it and
	 * returns false, meaning the caller may send. Later calls return true until
	 * removeReqServiceAgenting or clearReqServiceAgenting drops the ID.
	 */
	public boolean detailServiceAgenting(String serviceID){
		boolean ret=false;
		if(!lstReqingAgent.contains(serviceID)){
			lstReqingAgent.add(serviceID);
		}else{
			ret=true;
		}
		return ret;
	}
	
	public void removeReqServiceAgenting(String serviceID){
		lstReqingAgent.remove(serviceID);
	}
	
	public void clearReqServiceAgenting(){
		lstReqingAgent.clear();
	}

	public List<Service> getLstServices() {
		return lstServices;
	}

	public void setLstServices(List<Service> lstServices) {
		this.lstServices = lstServices;
	}
	
	
	/*
	 * -------------------------------缓存坐席
	 */
	
	/**
	 * 设置服务下属的坐席到缓存中
	 * 
	 * @param resInfo
	 * @return 最后一个坐席
	 */
	public AgentInfo initServiceAgent(AgentResInfo  resInfo) {
		// Each agent is stored under its own service ID, so when two agents share a service the
		// later one replaces the earlier in mapServiceAgent. The return value is the last agent in
		// the list, or null if the list is empty.
		List<AgentInfo> lstInfos= resInfo.getLstAgents();
		AgentInfo agent=null;
		for (AgentInfo info : lstInfos) {
			agent=info;
			setServiceAgent(info.getsServiceID(),agent);
		}
		
		return agent;
	}
	
	/**
	 * 设置服务下属的坐席到缓存中
	 * 
	 * @param serviceID
	 * @param agent
	 */
	public void setServiceAgent(String serviceID, AgentInfo agent) {
		// Both indexes are written together, but clearServiceAgent empties only the service index,
		// so getAgentByID still finds agents after that clear.
		mapServiceAgent.put(serviceID, agent);
		mapAgent.put(agent.getsAgentID(), agent);
	}

	/**
	 * 从缓存中取服务下属的坐席
	 * 
	 * @param serviceID
	 * @return
	 */
	public AgentInfo getAgent(String serviceID) {
		return mapServiceAgent.get(serviceID);
	}
	
	public void clearServiceAgent(){
		mapServiceAgent.clear();
	}

	/**
	 * 通过坐席ID去缓存取坐席和名称
	 * 
	 * @param agentID
	 * @return
	 */
	public AgentInfo getAgentByID(String agentID) {
		return mapAgent.get(agentID);
	}

	/**
	 * 判断是否有未读消息
	 * @return
	 */
	public boolean hasUnreadRecord(){
		boolean hasUnread=false;
		// Iterating a ConcurrentHashMap key set allows getUnreadRecords to put entries during the
		// loop. For keys that already exist it stores the same list again.
		for (String serviceID : mapUnreadRecord.keySet()) {
			if(getUnreadRecords(serviceID).size() >  0){
				hasUnread=true;
				break;
			}
		}
		return hasUnread;
	}

	/*
	 * -------------------------------缓存会话
	 */
	/**
	 * 从缓存中取未读消息记录
	 * 
	 * @param serviceID
	 * @return
	 */
	public List<Record> getUnreadRecords(String serviceID) {
		// A lookup alone creates and stores an empty list, so every queried service ID gets an
		// entry. Repeat calls return the same list instance.
		List<Record> lst = mapUnreadRecord.get(serviceID);
		if (null == lst) {
			lst = new CopyOnWriteArrayList<Record>();
		}
		mapUnreadRecord.put(serviceID, lst);
		return lst;
	}
	
	/**
	 * 将所有未读消息记录移到已读
	 */
	public void clearUnreadRecords() {
		// Records are moved into the read cache, not deleted, and services with empty lists are
		// skipped.
		for (String service : mapUnreadRecord.keySet()) {
			boolean hasUnread=getUnreadRecords(service).size()>0?true:false;
			if(hasUnread){
				moveUnreadToReadRecord(service);
			}
		}
	}

	/**
	 * 从缓存添加未读消息记录
	 * 
	 * @param serviceID
	 * @param record
	 */
	public void addUnreadRecord(String serviceID, Record record) {
		List<Record> lst = getUnreadRecords(serviceID);
		lst.add(record);
	}

	/**
	 * 从缓存中取已读消息记录
	 * 
	 * @param serviceID
	 * @return
	 */
	public List<Record> getReadedRecords(String serviceID) {
		List<Record> lst = mapReadedRecord.get(serviceID);
		if (null == lst) {
			lst = new CopyOnWriteArrayList<Record>();
		}
		mapReadedRecord.put(serviceID, lst);
		return lst;
	}
	
	/**
	 * 从缓存中清空已读消息记录
	 */
	public void colearReadedRecords() {
		mapReadedRecord.clear();
	}

	/**
	 * 从缓存中获取历史记录
	 * 
	 * @param serviceID
	 * @return
	 */
	public List<Record> getHistoryRecords(String serviceID) {
		List<Record> lst = mapHistoryRecord.get(serviceID);
		if (null == lst) {
			lst = new CopyOnWriteArrayList<Record>();
		}
		mapHistoryRecord.put(serviceID, lst);

		return lst;
	}

	/**
	 * 从缓存添加已读消息记录
	 * 
	 * @param serviceID
	 * @param record
	 */
	public void addReadedRecord(String serviceID, Record record) {
		List<Record> lst = getReadedRecords(serviceID);
		lst.add(record);
	}
	
	/**
	 * 从缓存添加已读消息记录
	 * 
	 * @param serviceID
	 * @param sAgentID
	 * @param agentName
	 * @param color
	 * @param text
	 */
	public void addReadedRecord(String serviceID,String sAgentID,String agentName,int color,String text) {
		Record record=new Record();
		record.setsServiceID(serviceID);
		record.setsAgentID(sAgentID);
		record.setsTextColor(color);
		record.setsAgentName(agentName);
		record.setsText(text);
		// The time field is set to the current local time in hours, minutes and seconds at the
		// moment of the call.
		record.setsTimer(DateUtils.format_HH_MM_SS(new Date()));
		addReadedRecord(serviceID, record);
	}

	/**
	 * 从缓存移除未读并添加已读消息记录
	 * 
	 * @param serviceID
	 */
	public void moveUnreadToReadRecord(String serviceID) {
		// The lists are CopyOnWriteArrayList, so the for-each walks a snapshot and removing from
		// lstUnread inside the loop is allowed. Every record seen at the start is moved. For
		// example, three unread records end up with three read and zero unread.
		List<Record> lstUnread = getUnreadRecords(serviceID);
		List<Record> lstReaded = getReadedRecords(serviceID);
		
		for (Record r : lstUnread) {
			// 已读
			lstReaded.add(r);
			// 移除
			lstUnread.remove(r);
		}
		
	}
	
	/**
	 * 未读区消息,保存到缓存
	 * @param sendResInfo
	 */
	public void unreadMsgToMsgCache(SendResInfo sendResInfo,int color){
		// A color of -1 or below keeps each record's own color. Any other value overrides it for
		// every record before caching.
		List<Record> lstRecord = sendResInfo.getLstRecord();
		for (Record r : lstRecord) {
			if(color>-1){
				r.setsTextColor(color);
			}
			addUnreadRecord(r.getsServiceID(), r);
		}
	}
	
	/**
	 * 历史消息,保存到缓存
	 * @param sendResInfo
	 */
	public void historyMsgToCache(SendResInfo sendResInfo,int color){
		List<Record> lstRecord = sendResInfo.getLstRecord();
		List<Record> lstHtyRecord=null;
		for (Record r : lstRecord) {
			if(color>-1){
				r.setsTextColor(color);
			}
			// The history list is chosen from the first record's service ID and cleared only once.
			// Every record in this response is appended to that one list, whatever its own service
			// ID. An empty response leaves the existing history untouched.
			if(null==lstHtyRecord){
				lstHtyRecord=getHistoryRecords(r.getsServiceID());
				lstHtyRecord.clear();
			}
			
			lstHtyRecord.add(r);
		}
	}
	
	/**
	 * 从缓存取快捷信息
	 * @param groupID
	 * @return
	 */
	public List<String> getShortcutData(int groupID){
		// Unlike the record getters, this stores a plain ArrayList, created only when the group
		// has no entry yet.
		List<String> lstData = mapShortcutData.get(groupID);
		if(null==lstData){
			lstData = new ArrayList<String>();
			mapShortcutData.put(groupID, lstData);
		}
		return lstData;
	}
	
	/**
	 * 快捷信息,保存到缓存
	 * @param data
	 */
	public void shortcutDataToCache(ShortcutDataResInfo data){
		// Replaces the whole list for that type with the response's list object, discarding any
		// earlier entries.
		mapShortcutData.put((int)data.getwType(), data.getsData());
		
	}
}
