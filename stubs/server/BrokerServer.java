package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import network.KCodeEngine;

/*
 * Stands in for the broker's login, quote, trade, info, system and chat servers, which can't be had
 * here. Two sites answer every server type, each on its own loopback port (site two on the port after
 * site one's). A connection that starts with "POST " or "GET " is HTTP (one packet per POST body),
 * either to a site itself or through it as the phone's proxy: the Host header names the site, one of
 * the two ports or one of the names system.txt gives them (siteAliases); any other address is one
 * that nothing answers here, and gets 502 as from a proxy. Anything else is raw packets framed by
 * KCodeEngine's header, several in turn on one kept connection. Each packet goes to the Handler
 * registered for its (main, sub); the answer is plain, with the same main/sub, the session and
 * errorNo 0, or an error reply (errorNo != 0, UTF-16LE message) for a Refusal or a command nobody
 * handles.
 */
public class BrokerServer {

	/** 一个包的上限, 超过即视为不是本协议 */
	private static final int MAX_PACKET = 16 << 20;

	private final State state;
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	/** 站点一, 站点二 */
	private final ServerSocket[] sites = new ServerSocket[2];
	private Thread acceptor;

	public BrokerServer(File dataDir) {
		state = new State(dataDir);
		// 各业务台, 每个一行
		LoginDesk.install(this, state);
		QuoteDesk.install(this, state);
		SystemDesk.install(this, state);
		RegisterDesk.install(this, state);
		InfoDesk.install(this, state);
		ServiceDesk.install(this, state);
		ChatDesk.install(this, state);
		TradeDesk.install(this, state);
		FundDesk.install(this, state);
		TransferDesk.install(this, state);
		MarginDesk.install(this, state);
	}

	/** 参数: 站点一的端口(0 = 任一空闲端口, 站点二在其下一个端口) [数据目录, 默认 stubs/data] */
	public static void main(String[] args) throws Exception {
		BrokerServer s = new BrokerServer(new File(args.length > 1 ? args[1] : "stubs/data"));
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("BrokerServer on 127.0.0.1:" + port + " and 127.0.0.1:" + (port + 1));
		s.acceptor.join();
	}

	public void register(int main, int sub, Handler h) {
		handlers.put(main << 16 | sub, h);
	}

	public State getState() {
		return state;
	}

	/** 在本机回环地址上开两个站点: 端口 port 与 port+1 (port 为0时取一对空闲端口); 返回站点一的端口 */
	public int start(int port) throws IOException {
		for (int tries = 0; sites[1] == null; tries++) {
			sites[0] = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			try {
				sites[1] = new ServerSocket(sites[0].getLocalPort() + 1, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				// 下一个端口已有人用: 另取一对
				sites[0].close();
				if (port != 0 || tries == 50)
					throw e;
			}
		}
		acceptor = accept(sites[0]);
		accept(sites[1]);
		return sites[0].getLocalPort();
	}

	private Thread accept(ServerSocket server) {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket c = server.accept();
					Thread t = new Thread(() -> serve(c), "broker-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// 关闭时 accept 抛出
				}
			}
		}, "broker-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return acceptor;
	}

	public void stop() {
		for (ServerSocket server : sites) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 站点 i (0 = 站点一) 的端口 */
	public int port(int i) {
		return sites[i].getLocalPort();
	}

	/** 客户端按 host:port 所连的是哪个站点(0, 1): 站点的端口或 system.txt 中站点的别名; 都不是为 -1 */
	public int siteOf(String host, int port) {
		String[] aliases = state.get("siteAliases").split(",");
		for (int i = 0; i < sites.length; i++)
			if (port == sites[i].getLocalPort() || i < aliases.length && aliases[i].trim().equals(host + ":" + port))
				return i;
		return -1;
	}

	private void serve(Socket c) {
		try {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String host = c.getLocalAddress().getHostAddress();
			int port = c.getLocalPort();
			in.mark(4);
			String first = new String(in.readNBytes(4), StandardCharsets.ISO_8859_1);
			in.reset();
			boolean http = first.equals("POST") || first.equals("GET ");
			while (true) {
				if (!http) {
					byte[] packet = readPacket(in);
					if (packet == null)
						break;
					out.write(answer(packet, host, port));
				} else {
					String line = readLine(in);
					if (line == null || line.length() == 0)
						break;
					int length = 0;
					String hostHeader = null;
					for (String h; (h = readLine(in)) != null && h.length() > 0;) {
						String name = h.substring(0, Math.max(h.indexOf(':'), 0)).trim();
						String value = h.substring(h.indexOf(':') + 1).trim();
						if (name.equalsIgnoreCase("Content-Length"))
							length = Integer.parseInt(value);
						else if (name.equalsIgnoreCase("Host"))
							hostHeader = value;
					}
					byte[] packet = in.readNBytes(length);
					String h = host;
					int p = port;
					if (hostHeader != null && hostHeader.lastIndexOf(':') > 0) {
						h = hostHeader.substring(0, hostHeader.lastIndexOf(':'));
						p = Integer.parseInt(hostHeader.substring(hostHeader.lastIndexOf(':') + 1));
					} else if (hostHeader != null) {
						h = hostHeader;
					}
					// 经手机代理来的请求, 目标不是本服务的站点: 那里无人应答
					boolean nobody = siteOf(h, p) < 0;
					byte[] reply = !nobody && isPacket(packet) ? answer(packet, h, p) : null;
					String head = reply == null ? "HTTP/1.1 " + (nobody ? "502 Bad Gateway" : "400 Bad Request")
							+ "\r\nContent-Length: 0\r\n\r\n"
							: "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
									+ reply.length + "\r\n\r\n";
					out.write(head.getBytes(StandardCharsets.ISO_8859_1));
					if (reply != null)
						out.write(reply);
				}
				out.flush();
			}
		} catch (IOException e) {
			// 对方断开
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** 按包头长度读一个包; 连接结束或不是本协议时为 null */
	private static byte[] readPacket(InputStream in) throws IOException {
		byte[] head = in.readNBytes(KCodeEngine.HEADER_LENGTH);
		if (head.length < KCodeEngine.HEADER_LENGTH)
			return null;
		int total = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		if (total < KCodeEngine.HEADER_LENGTH || total > MAX_PACKET)
			return null;
		byte[] packet = new byte[total];
		System.arraycopy(head, 0, packet, 0, head.length);
		if (in.readNBytes(packet, head.length, total - head.length) < total - head.length)
			return null;
		return packet;
	}

	private static boolean isPacket(byte[] b) {
		return b.length >= KCodeEngine.HEADER_LENGTH
				&& ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(0) == b.length;
	}

	/** 读一行 HTTP 头(ISO-8859-1, 去掉 CRLF); 连接结束为 null */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				line.write(b);
		return b == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
	}

	/** 解开一个请求包, 交给处理者, 组应答包 */
	byte[] answer(byte[] packet, String host, int port) {
		ByteBuffer h = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		int main = h.getShort(4) & 0xffff, sub = h.getShort(6) & 0xffff;
		int session = h.getInt(8), version = h.getShort(12) & 0xffff;
		long userID = h.getLong(16);
		short errorNo = 0;
		byte[] body;
		Call call = null;
		try {
			call = new Call(main, sub, version, session, userID != 0 ? userID : state.userOf(session),
					KCodeEngine.unpackBody(packet, packet.length), host, port);
			Handler handler = handlers.get(main << 16 | sub);
			if (handler == null)
				throw new Refusal(1, "暂不支持此功能(" + main + "/" + sub + ")");
			body = handler.handle(call);
		} catch (Refusal r) {
			errorNo = r.number;
			body = new Reply().addUnicode(r.getMessage()).toBytes();
		} catch (Exception e) {
			e.printStackTrace();
			errorNo = -1;
			body = new Reply().addUnicode("服务器处理出错(" + main + "/" + sub + ")").toBytes();
		}
		if (call != null) {
			session = call.session;
			version = call.replyVersion;
			userID = call.userID;
		}
		byte[] reply;
		try {
			reply = KCodeEngine.pack((short) main, (short) sub, session, version, errorNo,
					ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(userID).array(), (byte) 0, (byte) 0, body);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}
}
