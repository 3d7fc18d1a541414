package server;

/**
 * Stand-in for a customer-service agent (no person answers here): one row of chat_agents.txt,
 * and a reply built from the customer's message.
 */
public class ChatAgent {

	public final String service, id, name, phone, expand;

	ChatAgent(String[] r) {
		service = r[0];
		id = r[1];
		name = r[2];
		phone = r[3];
		expand = r.length > 4 ? r[4] : "";
	}

	/** 坐席对一条留言的答复 */
	String answer(String text) {
		return "您好，我是" + name + "。关于“" + text + "”，已为您记录，稍后详细答复。";
	}
}
