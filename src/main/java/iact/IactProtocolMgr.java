/*
 * Builds and parses the binary messages of the chat protocol. Each request method takes a fresh
 * RequestNotStatic, registers it with the minister under a fixed service number, writes fields in
 * a set order, packs it and starts the network call. Each parse method reads a response in the
 * same field order, so request and parse layouts must change together. Counted lists are read as a
 * short count followed by that many items. Login is packed with GZIP and all other requests with
 * DES, each with its own second pack argument from 1 to 5.
 */
package iact;

import android.util.Log;

import iact.bean.AgentInfo;
import iact.bean.AgentResInfo;
import iact.bean.IactLoginInfo;
import iact.bean.Record;
import iact.bean.SendResInfo;
import iact.bean.Service;
import iact.bean.ShortcutDataResInfo;

import java.util.List;

import mf.KFMinister;

import network.RequestNotStatic;
import network.Response;

public class IactProtocolMgr {
	// 智能导购服务ID
	private static final int serviceID = 18;

	// 自身的单例模式
	private static IactProtocolMgr instance = new IactProtocolMgr();

	private IactProtocolMgr() {

	}

	/**
	 * 得到独一无二的单例模式
	 * 
	 * @return
	 */
	public static IactProtocolMgr getInstance() {
		return instance;
	}

	/**
	 * 登录
	 * 
	 * @param mm
	 *            ： 管理员
	 * @param wLoginFlag
	 *            : 登录方式，0：游客登陆，1：用户
	 * @param accoutType
	 *            : 交易服务器Client路由ID(登陆标识位为游客请求填入空)
	 * @param accout
	 *            : Client路由名字(登陆标识位为游客请求填入空）
	 * @param passwd
	 *            : 用户密码(登陆标识位为游客请求填入空，如果用户密码为空也可以填入空）
	 * @param userId
	 *            : 用户ID
	 * @param sessionId
	 *            : Session
	 */
	public void login(KFMinister mm, short wLoginFlag, String accoutType,
			String accout, String passwd, long userId, int sessionId) {
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegister(mm, IactProtocolMgr.serviceID);
		rns.addShort(wLoginFlag);// 登录方式，0：游客登陆，1：用户,
		rns.addString(accoutType, false);// 交易服务器Client路由ID,
		rns.addString(accout, false);// Client路由名字
		rns.addString(passwd, false);// 用户密码,
		rns.addLong64(userId);// 用户ID
		rns.addInt32(sessionId);// Session

		// Login is the only request packed with packGZIP; every request after login uses packDES.
		rns.packGZIP((short) 9, (short) 1);
		rns.startNetWork();
	}

	/**
	 * 返回数据解析:登录
	 * 
	 * @param datas
	 * @return
	 */
	public IactLoginInfo loginResParse(byte[] datas) {
		// Field reads must follow the server layout exactly, because each get advances the cursor
		// and one misread shifts all later fields. The ping time read here becomes the heartbeat
		// interval in seconds in IactSysService.
		IactLoginInfo info = new IactLoginInfo();
		Response r = new Response(datas);

		info.setsIactKHID(r.getString());// * 返回登陆成功后得到IactKHID
		info.setwIDType(r.getShort());// * 返回用户的标识
		info.setDwIactSessionID(r.getString()); // * 返回客户与服务器通讯的session标识
		info.setwPingTime(r.getShort());// * 返回客户与服务器保持心跳时间

		int count = r.getShort();

		Log.e("::::iact info.getwIDType,info.getwPingTime,count", String
				.format(":::[%s][%s][%s]", info.getwIDType(), info
						.getwPingTime(), count));

		// Each service entry is three strings in order: name, ID and prompt. Name and prompt are
		// read as Unicode strings, while the ID is not.
		for (int index = 0; index < count; index++) {
			Service s = new Service();
			s.setName(r.getUnicodeString());
			Log.e("::::iact s.getName", String.format(":::[%s]", s.getName()));
			s.setId(r.getString());
			Log.e("::::iact s.getId", String.format(":::[%s]", s.getId()));
			s
					.setPrompt(r.getUnicodeString());
			Log.e("::::iact s.getPrompt",
					String.format(":::[%s]", s.getPrompt()));
			info.addService(s);
		}
		Log.e("::::iact info.service.size", String.format(":::[%s]", info
				.getServices().size()));
		return info;
	}

	/**
	 * 注销
	 * 
	 * @param mm
	 *            : 管理员
	 * @param sIactKHID
	 *            : 智能导购下游服务器返回的登陆唯一标识
	 * @param dwIactSessionID
	 *            : 智能导购下游服务器返回的登陆唯一Session标识
	 * @param extendData
	 *            : 包扩展数据
	 */
	public void logout(KFMinister mm, String sIactKHID,
			String dwIactSessionID, String extendData) {
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegister(mm, IactProtocolMgr.serviceID);
		rns.setExtendData(extendData);
		rns.addString(sIactKHID, false);// 登录后返回唯一标识,
		rns.addString(dwIactSessionID, false);// 登录后返回唯一标识

		rns.packDES((short) 9, (short) 2);
		rns.startNetWork();
	}

	/**
	 * 返回数据解析:注销
	 * 
	 * @param datas
	 * @return
	 */
	public String logoutResParse(byte[] datas) {
		Response r = new Response(datas);
		return r.getUnicodeString();
	}

	/**
	 * 消息发送
	 * 
	 * @param mm
	 *            : 管理员
	 * @param sIactKHID
	 *            : 智能导购下游服务器返回的登陆唯一标识
	 * @param dwIactSessionId
	 *            : 智能导购下游服务器返回的登陆唯一Session标识
	 * @param wDataType
	 *            : 客户端请求类型字段，0：心跳数据包（维持在线状态），1：正常消息发送，2：请求获取客户端消息缓冲，
	 *            3：历史记录获取
	 * @param sServiceID
	 *            : 心跳包填入空，获得坐席的服务ID
	 * @param sAgentID
	 *            : 心跳包填入空，接收坐席消息的坐席ID
	 * @param rTextColor
	 *            : 字体颜色
	 * @param sText
	 *            : 心跳包填入空，消息正文数据
	 */
	public void send(KFMinister mm, String sIactKHID, String dwIactSessionId,
			short wDataType, String sServiceID, String sAgentID,
			int rTextColor, String sText) {
		Log.i("^^^^^^^^^^^send msg", String.format(
				"khid:%s,ssid:%s,dt:%s,sid:%s,aid:%s,tc:%s,t:%s", sIactKHID,
				dwIactSessionId, wDataType, sServiceID, sAgentID, rTextColor,
				sText));

		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegister(mm, IactProtocolMgr.serviceID);
		// The data type and service ID are also attached to the request itself as request ID and
		// extend data, outside the payload, so response handling can see which kind of send it
		// answers.
		rns.setRequestID(wDataType);
		rns.setExtendData(sServiceID);
		rns.addString(sIactKHID, false);// 登录后返回唯一标识,
		rns.addString(dwIactSessionId, false);// 登录后返回唯一标识,

		rns.addShort(wDataType);// 0：心跳[keeplive],1：消息[msg]发送,2：请求[reqmsg]获取历史消息,3:历史[history]记录获取
		rns.addString(sServiceID, false);// 心跳包填入空
		rns.addString(sAgentID, false);// 心跳包填入空
		rns.addInt32(rTextColor);// 字体颜色
		// The message text is the only string here written with the second addString argument set
		// to true.
		rns.addString(sText, true);// 心跳包填入空

		rns.packDES((short) 9, (short) 3);
		rns.startNetWork();
	}

	/**
	 * 返回数据解析:消息发送
	 * 
	 * @param datas
	 * @return
	 */
	public SendResInfo sendMsgResParse(byte[] datas) {
		SendResInfo info = new SendResInfo();
		Response r = new Response(datas);
		// 0：心跳[keeplive],1：消息[msg]发送,2：请求[reqmsg]获取历史消息,3:历史[history]记录获取
		info.setwDataType(r.getShort()); 
		//客户端接收消息状态,0,正常,1:异常(如客户端发送消息时，对应的坐席不在线)
		info.setwSendStatus(r.getShort()); 
		// The response has two counted sections in sequence: first agent IDs, then records. A zero
		// count skips its loop and leaves that list empty.
		int count = r.getShort();
		for (int i = 0; i < count; i++) {
			//sAgentID
			info.addLstAgentID(r.getString());
		}

		count = r.getShort();
		for (int i = 0; i < count; i++) {
			// Six fields per record in fixed order: service ID, agent ID, agent name, time string,
			// color int and text.
			Record record = new Record();
			record.setsServiceID(r.getString());//服务ID
			record.setsAgentID(r.getString());//坐席ID
			record.setsAgentName(r.getUnicodeString());//坐席名称
			record.setsTimer(r.getString());//返回时间
			record.setsTextColor(r.getInt());//字体颜色
			record.setsText(r.getUnicodeString());//消息正文数据
			info.addLstRecord(record);
		}
		
		return info;
	}
	
	
	/**
	 * 坐席信息
	 * 
	 * @param mm
	 *            : 管理员
	 * @param sIactKHID
	 *            : 智能导购下游服务器返回的登陆唯一标识
	 * @param dwIactSessionId
	 *            : 智能导购下游服务器返回的登陆唯一Session标识
	 * @param wType
	 *            : 服务类型 坐席信息数据类型，0：请求服务下属坐席，1：请求viewid下属坐席，2：根据坐席ID获取坐席状态
	 * @param ids
	 * 			引导人，服务ID,坐席ID
	 */
	public void agentsInfo(KFMinister mm, String sIactKHID, String dwIactSessionId,
			short wType, List<String> ids){
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegister(mm, IactProtocolMgr.serviceID);
		// The first ID becomes the extend data, so an empty ids list throws
		// IndexOutOfBoundsException before anything is sent.
		rns.setExtendData(ids.get(0));
		rns.addString(sIactKHID, false);// 登录后返回唯一标识,
		rns.addString(dwIactSessionId, false);// 登录后返回唯一标识,
		//坐席信息数据类型，0：请求服务下属坐席，1：请求viewid下属坐席，2：根据坐席ID获取坐席状态
		rns.addShort(wType);
		// The count is written as a short, then the IDs follow in list order.
		rns.addShort((short) ids.size() );
		for(int i=0;i<ids.size();i++){
			rns.addString(ids.get(i), false);
		}
		rns.packDES((short) 9, (short) 4);
		rns.startNetWork();
	}

	/**
	 * 返回数据解析:坐席信息
	 * 
	 * @param datas
	 * @return
	 */
	public AgentResInfo agentsInfoParse(byte[] datas) {
		AgentResInfo  ari = new AgentResInfo();
		Response r = new Response(datas);
		// First the online agent IDs, then full agent entries. Each entry has five fields: service
		// ID, agent ID, name, phone and expand text.
		int count = r.getShort();
		for (int i = 0; i < count; i++) {
			ari.addLstOnlineAgentIDs(r.getString());
		}

		count = r.getShort();
		for (int i = 0; i < count; i++) {
			AgentInfo info =new AgentInfo();
			info.setsServiceID(r.getString());//服务ID
			info.setsAgentID(r.getString());//坐席ID
			info.setsAgentName(r.getUnicodeString());//坐席名称
			info.setsPhone(r.getString());//电话
			info.setWsExpand(r.getUnicodeString());//扩展信息
			ari.addLstAgents(info);
		}
		
		return ari;
	}
	
	
	/**
	 * 快捷消息获取
	 * 
	 * @param mm
	 *            : 管理员
	 * @param sIactKHID
	 *            : 智能导购下游服务器返回的登陆唯一标识
	 * @param dwIactSessionId
	 *            : 智能导购下游服务器返回的登陆唯一Session标识
	 * @param wType
	 *            : 服务类型 0:快捷提示配置表，1：快捷查询菜单表，2：自动回复短语表
	 *            3:业务名称对照表
	 * @param sVersion
	 * 		版本号
	 */
	public void shortcutData(KFMinister mm, String sIactKHID, String dwIactSessionId,
			short wType, String sVersion){
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegister(mm, IactProtocolMgr.serviceID);
		rns.addString(sIactKHID, false);// 登录后返回唯一标识,
		rns.addString(dwIactSessionId, false);// 登录后返回唯一标识,
		// 快捷信息类型
		rns.addShort(wType);
		rns.addString(sVersion, false);// 版本号
		
		rns.packDES((short) 9, (short) 5);
		rns.startNetWork();
	}

	/**
	 * 返回数据解析:快捷消息获取
	 * 
	 * @param datas
	 * @return
	 */
	public ShortcutDataResInfo shortcutDataParse(byte[] datas) {
		ShortcutDataResInfo sd = new ShortcutDataResInfo();
		Response r = new Response(datas);
		// The type is echoed in the response, and IactMgr.shortcutDataToCache uses it as the cache
		// key.
		sd.setwType(r.getShort());
		sd.setsVersion(r.getString());
		
		int count = r.getShort();
		for (int i = 0; i < count; i++) {
			sd.addsData(r.getUnicodeString());
		}
		
		return sd;
	}
}
