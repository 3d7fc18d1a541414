package server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 各服务共用的状态: 用户(按手机号与用户号), 会话, 每用户每月流量(客户端所报); 由数据目录中的文本文件起始.
 * 表文件每行一条, 以 | 分列, 空行和 # 开头的行略过; 设置文件为 key=value (UTF-8).
 */
public class State {

	/** 券商时区; 日期时间都按此给出, 只有互动交流的时间同手机 */
	public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	/** 一个用户, 列同 users.txt */
	public static class User {
		public long id;
		public String phone = "", password = "", barred = "", level = "", notice = "", sms = "";
		/** sUserInfo 第1列起: 用户类型|证券服务|捆绑|捆绑账号|有钱|短信交易密码 */
		public String[] info = new String[0];
	}

	private final File dir;
	private final Properties system;
	private final Map<String, User> byPhone = new HashMap<String, User>();
	private final Map<Long, User> byId = new HashMap<Long, User>();
	private final Map<Integer, Long> sessions = new HashMap<Integer, Long>();
	private final Map<Long, Map<String, Long>> traffic = new HashMap<Long, Map<String, Long>>();
	/** 手机号为 * 的行: 新手机号的模板 */
	private User template = new User();
	private long lastId;
	private int lastSession;

	public State(File dataDir) {
		dir = dataDir;
		system = settings("system.txt");
		for (String[] r : table("users.txt")) {
			int n = r.length;
			if (n < 7) {
				r = Arrays.copyOf(r, 7);
				Arrays.fill(r, n, 7, "");
			}
			User u = new User();
			u.id = Long.parseLong(r[0].trim());
			u.phone = r[1];
			u.password = r[2];
			u.barred = r[3];
			u.level = r[4];
			u.notice = r[5];
			u.sms = r[6];
			u.info = Arrays.copyOfRange(r, 7, r.length);
			lastId = Math.max(lastId, u.id);
			if ("*".equals(u.phone))
				template = u;
			else
				add(u);
		}
	}

	/** 读表文件; 没有该文件时为空表 */
	public List<String[]> table(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0 && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
		} catch (IOException e) {
			System.err.println("no data file " + file);
		}
		return rows;
	}

	/** 读设置文件; 没有该文件时为空 */
	public Properties settings(String file) {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			System.err.println("no data file " + file);
		}
		return p;
	}

	/** system.txt 中的设置, 没有时为 "" */
	public String get(String key) {
		return system.getProperty(key, "").trim();
	}

	/** 现在(券商时区)按格式写出, 如 yyyyMMdd */
	public static String now(String pattern) {
		return ZonedDateTime.now(ZONE).format(DateTimeFormatter.ofPattern(pattern));
	}

	public synchronized User user(String phone) {
		return byPhone.get(phone);
	}

	public synchronized User user(long id) {
		return byId.get(id);
	}

	/** 新用户: 取新用户号, 其余各项照模板行 */
	public synchronized User newUser(String phone, String password) {
		User u = new User();
		u.id = ++lastId;
		u.phone = phone;
		u.password = password;
		u.barred = template.barred;
		u.level = template.level;
		u.notice = template.notice;
		u.sms = template.sms;
		u.info = template.info;
		add(u);
		return u;
	}

	/** 登记手机号, 此后也按号码找到该用户 */
	public synchronized void setPhone(User u, String phone) {
		u.phone = phone;
		add(u);
	}

	private void add(User u) {
		if (u.phone != null && u.phone.length() > 0)
			byPhone.put(u.phone, u);
		byId.put(u.id, u);
	}

	/** 为用户开新会话, 返回会话号 */
	public synchronized int newSession(User u) {
		sessions.put(++lastSession, u.id);
		return lastSession;
	}

	/** 会话所属用户号; 未知会话为0 */
	public synchronized long userOf(int session) {
		Long id = sessions.get(session);
		return id == null ? 0 : id;
	}

	/** 把客户端报来的字节数计入用户本月流量(本月尚无记录时记为0起) */
	public synchronized void count(long userID, long bytes) {
		traffic.computeIfAbsent(userID, id -> new TreeMap<String, Long>()).merge(now("yyyyMM"), bytes, Long::sum);
	}

	/** 用户各月流量: yyyyMM → 字节数 */
	public synchronized TreeMap<String, Long> traffic(long userID) {
		return new TreeMap<String, Long>(traffic.getOrDefault(userID, new TreeMap<String, Long>()));
	}
}
