package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯服务的内容(只读): 菜单树 info_menus.txt, 正文 info_texts.txt, 营业网点 info_depts.txt.
 * 菜单项按上级键查, 键即页面所送的资源键或上级项的编号.
 */
public class InfoTree {

	/** 一项菜单或文章, 列同 info_menus.txt */
	public static class Item {
		public String parent, id, title, type, level, notice, date;
	}

	/** 一个营业网点或地区, 列同 info_depts.txt */
	public static class Dept {
		public String parent, code, name, phone, address;
	}

	private final List<Item> items = new ArrayList<Item>();
	private final Map<String, String> texts = new HashMap<String, String>();
	private final List<Dept> depts = new ArrayList<Dept>();

	public InfoTree(State st) {
		for (String[] r : st.table("info_menus.txt")) {
			r = Arrays.copyOf(r, 7);
			Item i = new Item();
			i.parent = r[0];
			i.id = r[1];
			i.title = r[2];
			i.type = r[3];
			i.level = r[4] == null || r[4].isEmpty() ? "0" : r[4];
			i.notice = r[5] == null ? "" : r[5];
			i.date = r[6] == null ? "" : r[6];
			items.add(i);
		}
		for (String[] r : st.table("info_texts.txt"))
			texts.put(r[0], r[1].replace("\\n", "\n"));
		for (String[] r : st.table("info_depts.txt")) {
			r = Arrays.copyOf(r, 5);
			Dept d = new Dept();
			d.parent = r[0];
			d.code = r[1];
			d.name = r[2];
			d.phone = r[3] == null ? "" : r[3];
			d.address = r[4] == null ? "" : r[4];
			depts.add(d);
		}
	}

	/** 键下的各项, 按文件中的次序 */
	public List<Item> children(String key) {
		List<Item> l = new ArrayList<Item>();
		for (Item i : items)
			if (i.parent.equals(key))
				l.add(i);
		return l;
	}

	/** 编号为 id 的项; 没有为 null */
	public Item item(String id) {
		for (Item i : items)
			if (i.id.equals(id))
				return i;
		return null;
	}

	/** 键的正文; 没有为 null */
	public String text(String key) {
		return texts.get(key);
	}

	/** 编号为 code 的网点; 没有为 null */
	public Dept dept(String code) {
		for (Dept d : depts)
			if (d.code.equals(code))
				return d;
		return null;
	}

	/** 上级编号为 parent 的网点("" = 第一层) */
	public List<Dept> depts(String parent) {
		List<Dept> l = new ArrayList<Dept>();
		for (Dept d : depts)
			if (d.parent.equals(parent))
				l.add(d);
		return l;
	}
}
