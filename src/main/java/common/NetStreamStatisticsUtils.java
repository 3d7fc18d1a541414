/*
 * Builds the flow statistics request with the static Request builder, and turns the reply into
 * rows and readable sizes. The add calls must follow the field order of the request body described
 * below.
 */
package common;

import mf.K;
import mf.KFMinister;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

/**
 * 流量统计: 向服务器查询各月流量(主命令5 子命令6 {@link K#DL_RZ_UP_GET_FLOWS}，登录服务器1，DES)。
 * <pre>
 * 请求包体: int64 qwUserID
 *           char  sCPID   证券编号(Sys.cpid)
 *           char  sFlag   "0" 只查询; "1" 同时把 sLL 计入当月
 *           char  sLL     本机当前统计的字节数(Sys.netStreamStatistics, 十进制文本)
 * 应答包体: char  sLLTJ   统计串 "时间段=字节数" 以逗号分隔，最新的在前，
 *                         如 "201403=1048576,201402=2048"
 * </pre>
 * (char 为以0结尾的单字节串)
 */
public class NetStreamStatisticsUtils {

	public static void reqNetStreamStatistics(KFMinister mm, String flag) {
		// Registration comes before any add call. Packing with main command 5 and DES comes last,
		// and then the request is sent.
		Request.requestRegister(mm, 1);
		Request.setRequestID(K.DL_RZ_UP_GET_FLOWS);
		Request.addLong64(InfoLogin.qwUserID);
		Request.addString(Sys.cpid, false);
		Request.addString(flag, false);
		Request.addString(String.valueOf(Sys.netStreamStatistics), false);
		Request.packDES((short) 5, K.DL_RZ_UP_GET_FLOWS);
		Request.startNetWork();
	}

	/**
	 * @return [0] 原始统计串(sLLTJ)
	 */
	public static String[] parseNetStreamStatistics(RequestInfo info) {
		Response r = new Response(info.revData);
		return new String[] { r.getString() };
	}

	/**
	 * 拆分统计串，每行 [0] 时间段，[1] 字节数文本；顺序同统计串(最新在前)。
	 * 没有 "=" 的项字节数为空串。
	 */
	public static String[][] parseInfo(String info) {
		// An empty string still gives one row, ["", ""], because split returns one empty item.
		String[] items = info.split(",");
		String[][] rows = new String[items.length][];
		for (int i = 0; i < items.length; i++) {
			int p = items[i].indexOf('=');
			if (p < 0) {
				rows[i] = new String[] { items[i], "" };
			} else {
				// Splits at the first '=': "201403=1048576" gives "201403" and "1048576".
				rows[i] = new String[] { items[i].substring(0, p), items[i].substring(p + 1) };
			}
		}
		return rows;
	}

	/**
	 * 字节数转为可读大小，如 512B、1.50KB、2.00MB、1.20GB
	 */
	public static String getByteSizeInfo(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// 1536 bytes give "1.50KB"; 1048576 bytes fall to the next branch and give "1.00MB".
			return String.format("%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format("%.2fMB", size / (1024.0 * 1024));
		}
		return String.format("%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
