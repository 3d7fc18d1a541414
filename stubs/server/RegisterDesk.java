package server;

import java.util.Properties;

import util.KUtils;

/**
 * 短信注册(一键注册): 5/1 应答中的认证各项, 注册短信, 5/5 查询注册结果, 3/25 免责声明与帮助; 设置见 register.txt.
 * 没有手机号的用户为未注册: 登录应答给出 register.txt 的验证类型, 客户端进入注册页; 用户用手机发出
 * "指令+用户号" 的短信, 短信网关交来后, 发信手机号即为该用户的手机号, 5/5 从此答出它.
 */
public class RegisterDesk {

	/** 短信网关交来一条短信(替身自用, 非券商命令): 包体 Z 发信号码, Z 收信号码(端口), Z 内容 */
	public static final int SMS_MAIN = 5, SMS_SUB = 100;

	public static void install(BrokerServer s, State st) {
		Properties set = st.settings("register.txt");
		s.register(5, 5, c -> identifier(c, st));
		s.register(3, 25, c -> text(c, set));
		s.register(SMS_MAIN, SMS_SUB, c -> sms(c, st, set));
	}

	/**
	 * 5/1 应答的认证各项, 次序同 common.Req.handleLogin: 验证类型, 验证时机, wap地址, 短信指令, 短信端口,
	 * W 运营商, W 验证页提示, W 券商配置项(注册页的在前, 其后为 system.txt 的), IMEI(空).
	 */
	static void authFields(Reply p, Call c, State st, State.User u) {
		Properties set = st.settings("register.txt");
		String config = set.getProperty("sysConfig", "").replace("{site}", c.host + ":" + c.port);
		p.addString(u.phone.length() == 0 ? set.getProperty("authType", "0") : "0");
		p.addString(set.getProperty("authTime", "")).addString(set.getProperty("wapUrl", ""));
		p.addString(set.getProperty("smsCommand", "")).addString(set.getProperty("smsPorts", ""));
		p.addUnicode(set.getProperty("smsOperators", "")).addUnicode(set.getProperty("authHint", ""));
		p.addUnicode(config + "," + st.get("sysConfig")).addString("");
	}

	/** 5/5: 请求为 用户号(8字节), 证券编号, "1"; 应答为 标识类型, 标识(手机号), 未注册时为 "0", "" */
	static byte[] identifier(Call c, State st) {
		State.User u = st.user(KUtils.bytes2Long(c.body, 0));
		String phone = u == null ? "" : u.phone;
		return new Reply().addString(phone.length() > 0 ? "1" : "0").addString(phone).toBytes();
	}

	/** 3/25: 请求为 "DISCLAIMER?" 或 "HELP?", 模块, 类型, 证券编号; 应答为 总字数, W 文字 */
	static byte[] text(Call c, Properties set) {
		String key = c.in.getString();
		String text = set.getProperty(key.replace("?", "").toLowerCase(), "");
		return new Reply().addInt(text.length()).addUnicode(text).toBytes();
	}

	/** 注册短信: 内容为 指令+用户号, 收信号码为所列端口之一; 该用户尚无手机号时, 发信号码即为其手机号 */
	static byte[] sms(Call c, State st, Properties set) throws Refusal {
		String from = c.in.getString(), to = c.in.getString(), text = c.in.getString();
		String command = set.getProperty("smsCommand", "");
		int plus = text.lastIndexOf('+');
		State.User u = plus < 0 || !KUtils.isNum(text.substring(plus + 1)) ? null
				: st.user(Long.parseLong(text.substring(plus + 1)));
		if (u == null || !text.substring(0, plus).equalsIgnoreCase(command)
				|| !("," + set.getProperty("smsPorts", "") + ",").contains("," + to + ","))
			throw new Refusal(1, "不是注册短信");
		synchronized (st) {
			if (u.phone.length() == 0)
				st.setPhone(u, from);
		}
		return new byte[0];
	}
}
