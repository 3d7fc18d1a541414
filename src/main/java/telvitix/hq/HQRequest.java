/*
 * Builds market-data requests: ranking, merged ranking, time-share, K-line, ticks and quotes. Each
 * method maps the market ID to a server ID, registers the KFMinister with that server, appends
 * binary fields in the order the server expects, optionally sets a command version, then
 * GZIP-packs and starts a network send. Unlike KDSRequest, these use startNetWork instead of
 * startNetWorkBg. Every method except getServerID repeats this order, and the fields are appended
 * with no length markers, so reordering, adding or dropping a field changes the wire layout.
 */
package telvitix.hq;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import mf.KFMinister;

import network.Request;

import util.KUtils;

public class HQRequest {
	//市场ID到服务ID的映射
	private static final Map<Short,Integer> mapMarketVSServer=new HashMap<Short,Integer>();
	static{
		// Markets missing from the map fall back to 4 in getServerID, so entries 1–3 match the
		// default. For example, market 17 maps to 32, 32 maps to 64 and 5 maps to 4.
		mapMarketVSServer.put((short)1,4);
		mapMarketVSServer.put((short)2,4);
		mapMarketVSServer.put((short)3,4);
		mapMarketVSServer.put((short)17,32);
		mapMarketVSServer.put((short)18,32);
		mapMarketVSServer.put((short)20,32);
		mapMarketVSServer.put((short)24,32);
		mapMarketVSServer.put((short)31,32);
		mapMarketVSServer.put((short)32,64);
	}
	
	/**
	 * 排行参数
	 */
	public static void px(KFMinister mm,
			                           short wMarketID, 
							           short wType, 
							           int bSort, 
							           int bDirect, 
							           short wFrom, 
							           short wCount,
							           int cmd) {
		Log.w(":::::::::code",String.format("::::[%s][%s]",wMarketID,mapMarketVSServer==null));
		// px and zzzq append identical fields. They differ only in the second packGZIP argument, 2
		// here and 21 there.
		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);

		Request.addShort(wMarketID);				// 市场分类
		
		Request.addShort(wType);					// 排行
		Request.addByte(bSort);					// 排序值
		Request.addByte(bDirect);					// 0 正序，1是为逆序（升序，降序）
		Request.addShort(wFrom);					// 起始位置
		Request.addShort(wCount);					// 返回数量
		// A cmd of 0 means no command version is set, so whatever registration left in place is
		// used.
		if(cmd!=0){
			Request.setCmd(cmd);
		}

		Request.packGZIP((short) 1, (short) 2);
		Request.startNetWork();
	}
	
	/**
	 * 分级合并排行参数
	 */
	public static void zzzq(KFMinister mm,
			                           short wMarketID, 
							           short wType, 
							           int bSort, 
							           int bDirect, 
							           short wFrom, 
							           short wCount,
							           int cmd) {
		Log.w(":::::::::code",String.format("::::[%s][%s]",wMarketID,mapMarketVSServer==null));
		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);

		Request.addShort(wMarketID);				// 市场分类
		
		Request.addShort(wType);					// 排行
		Request.addByte(bSort);					// 排序值
		Request.addByte(bDirect);					// 0 正序，1是为逆序（升序，降序）
		Request.addShort(wFrom);					// 起始位置
		Request.addShort(wCount);					// 返回数量
		if(cmd!=0){
			Request.setCmd(cmd);
		}

		Request.packGZIP((short) 1, (short) 21);
		Request.startNetWork();
	}

	/**
	 * 分时
	 */
	public static void fs(KFMinister mm,
			                        short wMarketID,
			                        String code, 
			                        int nDate,
			                        byte bFreq,
			                        int nTime,
			                        int cmd) {
		Log.w(":::::::::code",String.format("::::[%s][%s][%s]",wMarketID,code,mapMarketVSServer==null));
		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);

		// nTime serves twice, as the request ID and as the sequence number appended below.
		Request.setRequestID(nTime);
		// The code goes into a zero-filled 9-byte buffer. A 6-byte code leaves 3 trailing zeros,
		// and more than 9 bytes makes System.arraycopy throw ArrayIndexOutOfBoundsException.
		byte [] codebuffer = new byte[9];
		byte[] cbytes = KUtils.stringToBytes(code);
		System.arraycopy(cbytes, 0, codebuffer, 0, cbytes.length);
		Request.addBuffer(codebuffer);
		Request.addInt32(nDate);					// 日期
		Request.addByte(bFreq);					// 级别
		Request.addInt32(nTime);					// 请求序列号
		// Market 0 leaves the market field out, so the payload ends after the sequence number.
		if(wMarketID != 0){
			Request.addShort(wMarketID); 			// 市场
		}
		if(cmd != 0){
			Request.setCmd(cmd);
		}
		Request.packGZIP((short) 1, (short) 1);
		Request.startNetWork();
	}

	/**
	 * K线及技术指标
	 */
	public static void kx(KFMinister mm,
			                                short wMarketID,
			                                String code,
			                                int nDate,
			                                short wkxType,
			                                short wCount,
			                                short wTech,
			                                int cmd) {

		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);
		
		byte [] codebuffer = new byte[9];
		byte[] cbytes = KUtils.stringToBytes(code);
		System.arraycopy(cbytes, 0, codebuffer, 0, cbytes.length);
		Request.addBuffer(codebuffer);
		// The end time is always sent as 0 here.
		Request.addInt32(0);					// 截止时间(ktime)			
		Request.addShort(wkxType);  				// K线级别	
		Request.addShort(wCount);				   // 数据条数
		Request.addShort(wTech);				   // 技术指标
		// Both 0 and -1 leave the market field out.
		if(wMarketID != 0 && wMarketID != -1){           // 市场
			Request.addShort(wMarketID); 
		}
		if(cmd != 0){
			Request.setCmd(cmd);
		}
		Request.packGZIP((short) 1, (short) 4);
		Request.startNetWork();
	}
	
	/**
	 * 分笔
	 */
	public static void fb(KFMinister mm,
			                             short wMarketID, 
			                             String code, 
			                             byte nType, 
			                             int nNum,
			                             int nTimeS,
			                             int nTimeE,
			                             int cmdVersion) {
		Log.w(":::::::::code",String.format("::::[%s][%s][%s]",wMarketID,code,mapMarketVSServer==null));
		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);
		
		// Here the command version is set before any field is appended and without the cmd != 0
		// check the other methods use.
		Request.setCmd(cmdVersion);

		byte [] codebuffer = new byte[9];
		byte[] cbytes = KUtils.stringToBytes(code);
		System.arraycopy(cbytes, 0, codebuffer, 0, cbytes.length);
		Request.addBuffer(codebuffer);
	
		Request.addByte(nType);				  // 数据类型
		Request.addInt32(nNum);				  // 查询的笔数
		Request.addInt32(nTimeS);				  // 起始时间
		Request.addInt32(nTimeE);				  // 结束时间
		if(wMarketID != 0){
			Request.addShort(wMarketID);            // 市场					
		}
		Request.packGZIP((short) 1, (short) 5);
		Request.startNetWork();
	}
	
	/**
	 * 协议3 资讯
	 */
	public static void zx(KFMinister mm, 
			                       short wMarketID, 
			                       String code, 
			                       byte bSort, 
			                       byte bDirect,
			                       short wFrom,
			                       int cmd) {
		Log.w(":::::::::code",String.format("::::[%s][%s][%s]",wMarketID,code,mapMarketVSServer==null));
		int serverID = getServerID(wMarketID);
		Request.requestRegister(mm, serverID);
		
		// A leading short of 1 precedes the code, which here goes as a string rather than a fixed
		// 9-byte buffer.
		Request.addShort((short)1);
		Request.addString(code, false);	   // 代码
		Request.addByte(bSort);
		Request.addByte(bDirect);
		Request.addShort(wFrom);			   // 起始位置
		if(wMarketID != 0){
			// The market is sent as decimal text, e.g. 17 becomes "17", not as a short.
			Request.addString(String.valueOf(wMarketID), false);           // 市场	
		}
			
		// Set unconditionally, so a cmd of 0 is also passed on.
		Request.setCmd(cmd);
		Request.packGZIP((short) 1, (short) 3);
		Request.startNetWork();
	}
	
	/**
	 * 获取服务id, 
	 * 获取不到就缺省4
	 */
	public static int getServerID(short wMarketID){
		// The short argument is autoboxed to a Short, which matches the Short keys in the map. Any
		// market without an entry gets 4.
		int serverID = 4;
		if(HQRequest.mapMarketVSServer.containsKey(wMarketID)){
			serverID = HQRequest.mapMarketVSServer.get(wMarketID);
		}
		return serverID;
	}
	
	
}
