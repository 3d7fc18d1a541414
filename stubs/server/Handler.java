package server;

/** 一个请求(main/sub)的处理: 返回应答包体(明文), 拒绝时抛出 Refusal. */
public interface Handler {
	byte[] handle(Call call) throws Refusal;
}
