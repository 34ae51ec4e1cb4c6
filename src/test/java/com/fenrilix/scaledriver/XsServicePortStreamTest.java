/*
 * Round trips through XsServicePortOutputStream and XsServicePortInputStream over an in-memory
 * buffer. received() prints each message into the buffer and returns a buffered input stream over
 * its bytes, which the tests read frame by frame.
 */
package com.fenrilix.scaledriver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class XsServicePortStreamTest {

	static XsServicePortInputStream received(String... messages) throws IOException {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		XsServicePortOutputStream out = new XsServicePortOutputStream(wire);
		for (String message : messages) {
			out.print(message);
		}
		return new XsServicePortInputStream(new BufferedInputStream(new ByteArrayInputStream(wire.toByteArray())));
	}

	@Test
	void framesComeBackThroughTheCipherOneByOne() throws Exception {
		// Each readString is expected to return one whole message, with its \002 and \003 framing
		// characters, in the order the messages were printed.
		XsServicePortInputStream in = received("\002030,2.0,5,XsPN\003", "\002049,APP\003");
		assertEquals("\002030,2.0,5,XsPN\003", in.readString());
		assertEquals("\002049,APP\003", in.readString());
	}

	@Test
	void aConnectionClosedInsideAFrameEndsTheRead() throws Exception {
		// The frame has no closing \003 before the buffer ends. The read must throw IOException
		// within five seconds rather than block.
		XsServicePortInputStream in = received("\002030,2.0");
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(IOException.class, in::readString));
	}
}
