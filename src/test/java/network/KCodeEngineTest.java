/*
 * Round-trips request packets through encode and unpackBody, and reply packets built by pack
 * through decode. Each of the three flag pairs (one flag each, then neither) must keep the body
 * and header fields. A reply sets the session and server version. An error reply throws its
 * UTF-16LE text and leaves its code in the static wErrorNo. Too-short input decodes to null.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import common.KDSException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KCodeEngineTest {

	private static final byte[] USER = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final byte[] BODY = "body 正文 0123456789".getBytes(StandardCharsets.UTF_8);

	/** A request packed with gzip or DES comes back whole, header fields in place. */
	@Test
	public void requestsRoundTripWithGzipAndDes() throws Exception {
		KCodeEngine e = KCodeEngine.create();
		for (byte[] flags : new byte[][] { { 1, 0 }, { 0, 1 }, { 0, 0 } }) {
			e.initSendHeader(null, flags[0], flags[1]);
			byte[] p = e.encode((short) 5, (short) 1, 77, 7, USER, BODY);
			// The packet's first int is its own total length.
			assertEquals(p.length, new Response(p).getInt());
			Response h = new Response(p);
			h.skip(4);
			assertEquals(5, h.getShort());
			assertEquals(1, h.getShort());
			assertEquals(77, h.getInt());
			assertEquals(7, h.getShort());
			assertArrayEquals(BODY, KCodeEngine.unpackBody(p, p.length));
		}
	}

	/** A reply gives its body, session and version; an error reply throws the server's text. */
	@Test
	public void repliesGiveBodyOrServerError() throws Exception {
		KCodeEngine e = KCodeEngine.create();
		byte[] ok = KCodeEngine.pack((short) 5, (short) 1, 99, 3, (short) 0, USER, (byte) 0, (byte) 1, BODY);
		assertArrayEquals(BODY, e.decode(ok));
		assertEquals(99, e.getSessionID());
		assertEquals(3, e.getServerVersion());
		assertEquals(0, KCodeEngine.wErrorNo);

		// The message ends in a NUL; the thrown text stops before it.
		byte[] msg = "密码错误\0".getBytes(StandardCharsets.UTF_16LE);
		byte[] err = KCodeEngine.pack((short) 2, (short) 2905, 99, 0, (short) 6861, USER, (byte) 1, (byte) 0, msg);
		try {
			e.decode(err);
			fail("error reply must throw");
		} catch (KDSException ex) {
			assertEquals("密码错误", ex.getMessage());
			assertEquals(6861, KCodeEngine.wErrorNo);
		}
		// Five bytes, and a packet one byte short, both give null rather than an exception.
		assertNull(e.decode(new byte[5]));
		assertNull(e.decode(java.util.Arrays.copyOf(ok, ok.length - 1)));
	}
}
