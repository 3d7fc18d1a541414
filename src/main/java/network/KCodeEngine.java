/*
 * Builds and parses the binary packets of the request protocol through one shared instance. encode
 * packs a body with the compress and encrypt flags stored by initSendHeader. decode checks the
 * length, unpacks the body, then records the reply's session id, server version and error number
 * for later requests to read. Packing or unpacking errors are printed and give null, while a
 * server error number becomes a KDSException.
 */
package network;

import common.KDSException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据包编解码. One packet, the same shape both ways, all little-endian:
 * <pre>
 * u32 total length (header + body as sent) | u16 main | u16 sub | i32 session id
 * u16 command version | i16 error number (0 in requests) | u8[8] user id
 * u8 compress (1 = gzip) | u8 encrypt (1 = DES/ECB/PKCS5 with DES_KEY) | u16 reserved | body
 * </pre>
 * A reply with an error number carries the server's message as a UTF-16LE string.
 * The session id and command version of the last reply are kept for the next requests.
 */
public class KCodeEngine {

	/**
	 * The fixed fields add up to 4 + 2 + 2 + 4 + 2 + 2 + 8 + 1 + 1 + 2 = 28 bytes, so the body
	 * starts at offset 28.
	 */
	public static final int HEADER_LENGTH = 28;
	/** 包体DES密钥 */
	public static final byte[] DES_KEY = { 'K', 'd', 's', 'P', 'k', 'g', '0', '1' };
	/** 最近一次应答的错误号 */
	public static short wErrorNo;

	private static KCodeEngine engine;
	private static byte[] encryptKey;

	private int sessionID;
	private int serverVersion;
	private byte bCompress;
	private byte bEncrypt;

	public static synchronized KCodeEngine create() {
		if (engine == null)
			engine = new KCodeEngine();
		return engine;
	}

	/** 交易登录随包发送的16字节密钥, 每次启动生成一次 */
	public static synchronized byte[] getEncryptKey() {
		if (encryptKey == null) {
			encryptKey = new byte[16];
			new SecureRandom().nextBytes(encryptKey);
		}
		return encryptKey;
	}

	public int getSessionID() {
		return sessionID;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	public void initSendHeader(RequestInfo info, byte bCompress, byte bEncrypt) {
		// The flags are kept on the shared engine and used by every later encode until the next
		// call.
		this.bCompress = bCompress;
		this.bEncrypt = bEncrypt;
	}

	public byte[] encode(short mainCmd, short subCmd, int sessionID, int cmdVersion, byte[] userID, byte[] body) {
		try {
			return pack(mainCmd, subCmd, sessionID, cmdVersion, (short) 0, userID, bCompress, bEncrypt, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解析应答, 返回包体; 服务器报错时抛出其错误信息 */
	public byte[] decode(byte[] packet) throws KDSException {
		if (packet == null || packet.length < HEADER_LENGTH)
			return null;
		ByteBuffer h = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		int total = h.getInt(0);
		// A header that claims more bytes than arrived gives null. A total below 28 makes the body
		// length negative, so unpackBody's allocation throws and decode returns null.
		if (total > packet.length)
			return null;
		byte[] body;
		try {
			body = unpackBody(packet, total);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The header fields are saved only after the body has unpacked, so a broken reply leaves
		// the previous session id and version in place.
		sessionID = h.getInt(8);
		serverVersion = h.getShort(12);
		wErrorNo = h.getShort(14);
		if (wErrorNo != 0)
			throw new KDSException(new Response(body).getUnicodeString());
		return body;
	}

	/** 组包: 头 + (压缩或加密后的)包体 */
	public static byte[] pack(short mainCmd, short subCmd, int sessionID, int cmdVersion, short errorNo,
			byte[] userID, byte compress, byte encrypt, byte[] body) throws IOException, GeneralSecurityException {
		byte[] data = body == null ? new byte[0] : body;
		// Compression wins when both flags are 1: the body is only gzipped, yet both flags go into
		// the header. unpackBody checks the compress byte first, so the two sides still agree.
		if (compress == 1) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			gz.write(data);
			gz.close();
			data = bos.toByteArray();
		} else if (encrypt == 1) {
			data = des(Cipher.ENCRYPT_MODE, data);
		}
		ByteBuffer p = ByteBuffer.allocate(HEADER_LENGTH + data.length).order(ByteOrder.LITTLE_ENDIAN);
		// The length counts the header plus the processed body; for an uncompressed, unencrypted
		// 10-byte body it is 38.
		p.putInt(HEADER_LENGTH + data.length).putShort(mainCmd).putShort(subCmd).putInt(sessionID)
				.putShort((short) cmdVersion).putShort(errorNo);
		// userID must hold at least 8 bytes, and only the first 8 are sent; null sends eight zero
		// bytes.
		p.put(userID == null ? new byte[8] : userID, 0, 8);
		p.put(compress).put(encrypt).putShort((short) 0).put(data);
		return p.array();
	}

	/** 取出包体并解压或解密 */
	public static byte[] unpackBody(byte[] packet, int total) throws IOException, GeneralSecurityException {
		byte[] data = new byte[total - HEADER_LENGTH];
		System.arraycopy(packet, HEADER_LENGTH, data, 0, data.length);
		if (packet[24] == 1) {
			GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int r; (r = gz.read(buf)) > 0;)
				bos.write(buf, 0, r);
			data = bos.toByteArray();
		} else if (packet[25] == 1) {
			data = des(Cipher.DECRYPT_MODE, data);
		}
		return data;
	}

	private static byte[] des(int mode, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(DES_KEY, "DES"));
		return c.doFinal(data);
	}
}
