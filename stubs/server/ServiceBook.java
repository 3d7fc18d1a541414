package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 服务中心的状态: 各手机号的增值服务余额、经纪人与短信订阅(info_users.txt), 短信项目(info_sms.txt),
 * 增值服务付费方式(info_pay.txt), 客户联系资料(info_contacts.txt), 好友推荐(内存中, 起始为空).
 * 每个 State 一份(of), 由 ServiceDesk 的同步方法读写.
 */
public class ServiceBook {

	/** 一个手机号的服务资料, 列同 info_users.txt */
	public static class Client {
		public String balance = "0.00", available = "0.00", frozen = "0.00", broker = "", brokerMobile = "",
				online = "";
		/** 所订短信的编号 */
		public final Set<String> sms = new LinkedHashSet<String>();
		/** 增值服务所选付费方式 */
		public String pay = "";
	}

	private static final Map<State, ServiceBook> BOOKS = new WeakHashMap<State, ServiceBook>();

	private final Map<String, Client> clients = new HashMap<String, Client>();
	/** 短信项目: 编号 → {编号, 名称, 是否需要资金账号, 说明} */
	final Map<String, String[]> sms = new LinkedHashMap<String, String[]>();
	/** 付费方式: 编号 → 名称 */
	final Map<String, String> pays = new LinkedHashMap<String, String>();
	/** 资金账号 → 26项联系资料, 次序同 2/7936 应答 */
	public final Map<String, String[]> contacts = new HashMap<String, String[]>();
	/** 推荐: {推荐人, 被推荐人, 时间, 状态} */
	public final List<String[]> recommendations = new ArrayList<String[]>();

	public static synchronized ServiceBook of(State st) {
		return BOOKS.computeIfAbsent(st, ServiceBook::new);
	}

	private ServiceBook(State st) {
		for (String[] r : st.table("info_users.txt")) {
			r = Arrays.copyOf(r, 8);
			Client c = client(r[0]);
			c.balance = r[1];
			c.available = r[2];
			c.frozen = r[3];
			c.broker = r[4] == null ? "" : r[4].replace("\\n", "\n");
			c.brokerMobile = r[5] == null ? "" : r[5];
			c.online = r[6] == null ? "" : r[6];
			if (r[7] != null && !r[7].isEmpty())
				c.sms.addAll(Arrays.asList(r[7].split(",")));
		}
		for (String[] r : st.table("info_sms.txt"))
			sms.put(r[0], new String[] { r[0], r[1], r[2], r[3].replace("\\n", "\n") });
		for (String[] r : st.table("info_pay.txt"))
			pays.put(r[0], r[1]);
		for (String[] r : st.table("info_contacts.txt"))
			contacts.put(r[2], Arrays.copyOf(r, 26));
	}

	/** 手机号的资料; 没有时新建一份空的 */
	public Client client(String phone) {
		Client c = clients.get(phone);
		if (c == null)
			clients.put(phone, c = new Client());
		return c;
	}
}
