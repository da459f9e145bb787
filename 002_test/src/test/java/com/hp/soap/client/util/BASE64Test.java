/*
 * Checks BASE64 in three forms, strings, byte arrays with and without line breaks, and streams:
 * each test encodes known input, checks the text where it is fixed, then decodes it back to the
 * original bytes.
 */
package com.hp.soap.client.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BASE64Test {

	@Test
	public void stringFormRoundTrips() {
		assertEquals("TWFu", BASE64.encode("Man"));
		// One input byte short of a full group of three leaves one pad character, and two bytes
		// short leaves two.
		assertEquals("TWE=", BASE64.encode("Ma"));
		assertEquals("TQ==", BASE64.encode("M"));
		assertEquals("Man", new String(BASE64.decode("TWFu")));
	}

	@Test
	public void longValueBreaksItsLineAfter76Characters() {
		byte[] data = new byte[120];
		// Multiplying by 7 spreads the values over the byte range, and 120 bytes encode to 160
		// characters, more than one 76-character line.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		String encoded = BASE64.encode(data, true);
		assertEquals(76, encoded.indexOf("\r\n"));
		assertArrayEquals(data, BASE64.decode(encoded, true));
		assertEquals(-1, BASE64.encode(data, false).indexOf('\n'));
		try {
			// Text encoded without breaks is refused when the decoder is told to expect them, so
			// the flag must match on both sides.
			BASE64.decode(BASE64.encode(data, false), true);
			fail("a missing line break is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void streamFormRoundTrips() throws Exception {
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		BASE64.encode(new ByteArrayInputStream(data), encoded);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		BASE64.decode(new ByteArrayInputStream(encoded.toByteArray()), decoded);
		assertArrayEquals(data, decoded.toByteArray());
	}
}
