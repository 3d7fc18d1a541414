package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import util.DateUtils;

/**
 * 互动交流的状态: 服务, 坐席, 快捷用语(chat_*.txt), 会话, 每个账号存下的对话与待送达的坐席答复.
 */
public class ChatBook {

	/** 心跳间隔(秒), 随登录应答给出 */
	static final int PING = 10;

	/** 一条对话: 坐席号为 "0" 的是客户自己的 */
	public static class Line {
		public final String service, agent, name, time, text;

		Line(String service, String agent, String name, String text) {
			this.service = service;
			this.agent = agent;
			this.name = name;
			// 与手机同一时钟与时区, 如手机给自己的留言盖的时间
			this.time = DateUtils.format_HH_MM_SS(new Date());
			this.text = text;
		}
	}

	/** 一个交流会话 */
	public static class Chat {
		public final String id, khid, account;
		/** 坐席已答复, 等下一次心跳取走 */
		final List<Line> pending = new ArrayList<Line>();

		Chat(String id, String account) {
			this.id = id;
			this.khid = "KH" + account;
			this.account = account;
		}
	}

	private static final Map<State, ChatBook> BOOKS = new WeakHashMap<State, ChatBook>();

	final List<String[]> services;
	final List<ChatAgent> agents = new ArrayList<ChatAgent>();
	final List<String[]> phrases;
	private final Map<String, Chat> chats = new HashMap<String, Chat>();
	private final Map<String, List<Line>> talks = new HashMap<String, List<Line>>();
	private int lastChat;

	/** 每个 State 一本 */
	public static synchronized ChatBook of(State st) {
		return BOOKS.computeIfAbsent(st, ChatBook::new);
	}

	private ChatBook(State st) {
		services = st.table("chat_services.txt");
		for (String[] r : st.table("chat_agents.txt"))
			agents.add(new ChatAgent(r));
		phrases = st.table("chat_phrases.txt");
	}

	synchronized Chat open(String account) {
		Chat c = new Chat(String.valueOf(++lastChat), account);
		chats.put(c.id, c);
		return c;
	}

	/** 会话号对应的会话; 已退出或未知为 null */
	synchronized Chat chat(String id) {
		return chats.get(id);
	}

	synchronized void close(String id) {
		chats.remove(id);
	}

	/** 账号开着的会话; 没有为 null */
	public synchronized Chat chatOf(String account) {
		for (Chat c : chats.values())
			if (c.account.equals(account))
				return c;
		return null;
	}

	/** 服务的坐席, 或按坐席号(service 为 null); 无则为 null */
	ChatAgent agent(String service, String id) {
		for (ChatAgent a : agents)
			if (service != null ? a.service.equals(service) : a.id.equals(id))
				return a;
		return null;
	}

	/** 账号存下的对话(各服务), 可改 */
	public synchronized List<Line> talk(String account) {
		return talks.computeIfAbsent(account, k -> new ArrayList<Line>());
	}
}
