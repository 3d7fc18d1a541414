package server;

import network.Response;

/** 一个已解开的请求: 包头各项, 明文包体及其读取器. */
public class Call {

	public final int main;
	public final int sub;
	public final int cmdVersion;
	/** 应答的命令版本, 默认同请求 */
	public int replyVersion;
	/** 会话号; 登录时换成新会话, 随应答带回 */
	public int session;
	/** 用户号; 包头为0时按会话查得, 登录时换成登录用户 */
	public long userID;
	public final byte[] body;
	public final Response in;
	/** 客户端连来的地址(本服务的主机与端口) */
	public final String host;
	public final int port;

	public Call(int main, int sub, int cmdVersion, int session, long userID, byte[] body, String host, int port) {
		this.main = main;
		this.sub = sub;
		this.cmdVersion = cmdVersion;
		this.replyVersion = cmdVersion;
		this.session = session;
		this.userID = userID;
		this.body = body;
		this.in = new Response(body);
		this.host = host;
		this.port = port;
	}
}
