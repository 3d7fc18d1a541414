package server;

import java.io.ByteArrayOutputStream;

import util.KUtils;

/** 应答包体的写入器, 与客户端 Request 的 add* 对称: 小端整数, Z 串(单字节+00), W 串(UTF-16LE+0000). */
public class Reply {

	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

	public Reply addByte(int v) {
		bos.write(v);
		return this;
	}

	public Reply addShort(int v) {
		return addBuffer(KUtils.short2Bytes((short) v));
	}

	public Reply addInt(int v) {
		byte[] b = new byte[4];
		KUtils.integer2Bytes(b, 0, v);
		return addBuffer(b);
	}

	public Reply addLong(long v) {
		byte[] b = new byte[8];
		KUtils.long2Bytes(b, 0, v);
		return addBuffer(b);
	}

	/** Z 串; null 只写结束符 */
	public Reply addString(String v) {
		if (v != null)
			addBuffer(KUtils.stringToBytes(v));
		bos.write(0);
		return this;
	}

	/** W 串; null 只写结束符 */
	public Reply addUnicode(String v) {
		if (v != null)
			addBuffer(KUtils.string2UnicodeBytes(v));
		bos.write(0);
		bos.write(0);
		return this;
	}

	public Reply addBuffer(byte[] b) {
		bos.write(b, 0, b.length);
		return this;
	}

	public byte[] toBytes() {
		return bos.toByteArray();
	}
}
