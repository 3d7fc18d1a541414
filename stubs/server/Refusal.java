package server;

/** 拒绝一个请求: 应答包头带错误号 number, 包体为 UTF-16LE 的提示文字. */
public class Refusal extends Exception {

	public final short number;

	public Refusal(int number, String message) {
		super(message);
		this.number = (short) number;
	}
}
