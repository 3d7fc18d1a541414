package server;

import java.util.ArrayList;
import java.util.List;

import network.Response;

/**
 * 互动交流(服务18, 主命令9): 9/1 登录, 9/2 退出, 9/3 发送/心跳/历史, 9/4 坐席, 9/5 快捷用语.
 * 应答次序同 iact.IactProtocolMgr 的各解析. 登录须是已登录交易的账号; 发给坐席的留言由坐席
 * 替身(ChatAgent)答复, 下一次心跳送达.
 */
public class ChatDesk {

	public static void install(BrokerServer s, State st) {
		ChatBook b = ChatBook.of(st);
		s.register(9, 1, c -> signIn(c, b, TradeBook.of(st)));
		s.register(9, 2, c -> {
			b.close(chat(c.in, b).id);
			return new Reply().addUnicode("已退出互动交流").toBytes();
		});
		s.register(9, 3, c -> send(c, b));
		s.register(9, 4, c -> agents(c, b));
		s.register(9, 5, c -> phrases(c, b));
	}

	/** 9/1: 为本会话交易登录的账户开交流会话; 应答 KHID, 标识类型, 会话号, 心跳秒, 服务表(W 名称, 号, W 提示) */
	static byte[] signIn(Call c, ChatBook b, TradeBook trade) throws Refusal {
		ChatBook.Chat chat = b.open(trade.account(c).id);
		Reply p = new Reply().addString(chat.khid).addShort(1).addString(chat.id).addShort(ChatBook.PING);
		p.addShort(b.services.size());
		for (String[] s : b.services)
			p.addUnicode(s[1]).addString(s[0]).addUnicode(s[2]);
		return p.toBytes();
	}

	/** 请求开头的 KHID 与会话号所指的会话 */
	static ChatBook.Chat chat(Response r, ChatBook b) throws Refusal {
		r.skipString();
		ChatBook.Chat chat = b.chat(r.getString());
		if (chat == null)
			throw new Refusal(2, "互动交流会话已结束，请重新登录");
		return chat;
	}

	/**
	 * 9/3: 类型(0 心跳, 1 留言, 3 历史), 服务号, 坐席号, 颜色, W 正文.
	 * 应答 类型, 状态(1 成功, 0 失败), 坐席号表, 记录表; 心跳带走待送达的答复, 历史为该服务的对话.
	 */
	static byte[] send(Call c, ChatBook b) throws Refusal {
		Response r = c.in;
		ChatBook.Chat chat = chat(r, b);
		short type = r.getShort();
		String service = r.getString(), agentID = r.getString();
		r.getInt();
		String text = r.getUnicodeString();
		List<ChatBook.Line> out = new ArrayList<ChatBook.Line>();
		int status = 1;
		synchronized (b) {
			if (type == 1) {
				ChatAgent a = b.agent(null, agentID);
				if (a == null || !a.service.equals(service)) {
					status = 0;
				} else {
					ChatBook.Line answer = new ChatBook.Line(service, a.id, a.name, a.answer(text));
					b.talk(chat.account).add(new ChatBook.Line(service, "0", "我", text));
					b.talk(chat.account).add(answer);
					chat.pending.add(answer);
				}
			} else if (type == 3) {
				for (ChatBook.Line l : b.talk(chat.account))
					if (l.service.equals(service))
						out.add(l);
			} else {
				out.addAll(chat.pending);
				chat.pending.clear();
			}
		}
		Reply p = new Reply().addShort(type).addShort(status);
		p.addShort(agentID.length() > 0 ? 1 : 0);
		if (agentID.length() > 0)
			p.addString(agentID);
		p.addShort(out.size());
		for (ChatBook.Line l : out)
			p.addString(l.service).addString(l.agent).addUnicode(l.name).addString(l.time).addInt(0).addUnicode(l.text);
		return p.toBytes();
	}

	/**
	 * 9/4: 类型(0 按服务号分配坐席, 1 按坐席号), 号表; 应答 在线坐席号表, 坐席表(服务号, 坐席号, W 名称,
	 * 电话, W 扩展). 服务号照请求回送, 页面按它存放坐席; 服务无坐席时两表皆空(坐席全忙).
	 */
	static byte[] agents(Call c, ChatBook b) throws Refusal {
		Response r = c.in;
		chat(r, b);
		short type = r.getShort();
		r.getShort();
		String id = r.getString();
		ChatAgent a = type == 0 ? b.agent(id, null) : b.agent(null, id);
		Reply p = new Reply().addShort(a == null ? 0 : 1);
		if (a == null)
			return p.addShort(0).toBytes();
		p.addString(a.id).addShort(1);
		return p.addString(type == 0 ? id : a.service).addString(a.id).addUnicode(a.name).addString(a.phone)
				.addUnicode(a.expand).toBytes();
	}

	/** 9/5: 类型, 版本; 应答 类型, 版本, W 用语表 */
	static byte[] phrases(Call c, ChatBook b) throws Refusal {
		Response r = c.in;
		chat(r, b);
		short type = r.getShort();
		List<String> out = new ArrayList<String>();
		for (String[] f : b.phrases)
			if (f[0].equals(String.valueOf(type)))
				out.add(f[1]);
		Reply p = new Reply().addShort(type).addString("1").addShort(out.size());
		for (String s : out)
			p.addUnicode(s);
		return p.toBytes();
	}
}
