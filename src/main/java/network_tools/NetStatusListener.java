package network_tools;

import java.util.Map;

/**
 * Receives the steps of a connection attempt, e.g. for a login progress dialog.
 */
public interface NetStatusListener {

	/**
	 * Steps of a connection attempt.
	 */
	public enum NetStatus {
		//检查可用网络
		initStart,
		//正在激活接入点，值1为接入点名称
		activateAGN,
		//接入点激活失败
		activateAGNError,
		//正在连接服务器，值2为服务器名称
		connectionServer
	}

	/**
	 * @param status the step reached
	 * @param values extra texts by key: 1 = APN name, 2 = server name; empty when there are none
	 */
	public void onStatus(NetStatus status, Map<Integer, String> values);
}
