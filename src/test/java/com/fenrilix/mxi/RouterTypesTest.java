/*
 * Tests of the router value types, in three parts. First, a record with a repository reference is
 * written through MxApiOutputStream and read back with MxApiInputStream. Second, a character
 * outside the Basic Multilingual Plane is marshalled through XmlEscapeHandler. Third, date, time
 * and reference values are formatted from many threads at once. plu() builds the small PLU
 * Instruction that each test starts from.
 */
package com.fenrilix.mxi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.mxi.component.processingthread.MxApiInputStream;
import com.fenrilix.mxi.component.processingthread.MxApiOutputStream;
import com.fenrilix.mxi.utils.XmlEscapeHandler;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ValueSimpleTypeBase;
import com.fenrilix.mxi.ws.router.ValueDataSource;
import com.fenrilix.mxi.ws.router.ValueDate;
import com.fenrilix.mxi.ws.router.ValueDateTime;
import com.fenrilix.mxi.ws.router.ValueRepositoryReference;
import com.fenrilix.mxi.ws.router.ValueTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.stream.IntStream;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class RouterTypesTest {

	static Instruction plu(String name) {
		Instruction instruction = new Instruction();
		instruction.setMetadata("TABLE_ID", "PLU");
		instruction.setPayload("NAME", name);
		return instruction;
	}

	@Test
	void recordWithARepositoryReferenceComesBackThroughTheStreams() throws Exception {
		// the host program hands in the data behind a repository reference
		ValueDataSource.registerDataSource(ValueRepositoryReference.class,
				new ValueDataSource.RecordValueDataSourceProvider<ValueRepositoryReference>() {
					// Resolves a reference to the text "data of " plus its id, together with that
					// text's byte length. The resolved value can then be recognised by its
					// content.
					public ValueDataSource.InputStreamWithLength getData(ValueRepositoryReference value) {
						byte[] data = ("data of " + value.getId()).getBytes(StandardCharsets.UTF_8);
						return new ValueDataSource.InputStreamWithLength((long) data.length, new ByteArrayInputStream(data));
					}

					public void setData(ValueRepositoryReference value, InputStream inputStream) {
					}
				});
		Instruction sent = plu("Apple");
		// The reference id "apple.bmp" is expected to resolve to "data of apple.bmp" through the
		// provider registered above.
		sent.getPayload().put("IMAGE", new ValueRepositoryReference("apple.bmp", null, null));
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		MxApiOutputStream out = new MxApiOutputStream(wire);
		// The same instruction is written twice, followed by an empty string. The reader must hand
		// back both records and then "".
		out.print(sent);
		out.print(sent);
		out.print("");
		MxApiInputStream in = new MxApiInputStream(new ByteArrayInputStream(wire.toByteArray()), false);
		Instruction received = new Instruction();
		Instruction second = new Instruction();
		in.read(received);
		in.read(second);
		assertEquals("", in.readString());
		assertFalse(second.equals(plu("Pear"))); // payloads still held as binary
		// Copying the received instruction is expected to give readable values, including IMAGE,
		// which reads as the provider's text.
		Instruction copy = new Instruction(received);
		assertEquals("Apple", copy.getPayload().getValueString("NAME"));
		assertEquals("data of apple.bmp", copy.getPayload().getValueString("IMAGE"));
	}

	@Test
	void supplementaryCharactersAreMarshalledAsThemselves() throws Exception {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		XmlEscapeHandler.marshalXML(JAXBContext.newInstance(Instruction.class).createMarshaller(), plu("apple \uD83C\uDF4E"), xml);
		assertTrue(xml.toString(StandardCharsets.UTF_8).contains("apple \uD83C\uDF4E"), xml.toString(StandardCharsets.UTF_8));
	}

	@Test
	void dateValuesFormatTheSameOnManyThreads() {
		Date[] dates = {new Date(0), new Date(1_765_432_109_876L)};
		ValueSimpleTypeBase[][] values = {{new ValueDateTime(dates[0]), new ValueDate(dates[0]), new ValueTime(dates[0])},
				{new ValueDateTime(dates[1]), new ValueDate(dates[1]), new ValueTime(dates[1])}};
		String[][] expected = new String[2][3];
		// Stores the single-thread result of each of the six values in expected[row][col]. i % 2
		// picks the date row and i / 2 picks the type column, so i = 5 gives row 1, column 2, the
		// ValueTime of the second date.
		for (int i = 0; i < 6; i++) {
			expected[i % 2][i / 2] = values[i % 2][i / 2].getValueString();
		}
		ValueRepositoryReference[] references = {new ValueRepositoryReference("r", dates[0], null), new ValueRepositoryReference("r", dates[1], null)};
		String[] expectedReferences = {references[0].toString(), references[1].toString()};
		// Runs 200,000 parallel checks of each value against its single-thread string. Because 2
		// and 3 share no factor, i % 2 and i % 3 reach all six row/column pairs; e.g. i = 4 gives
		// row 0, column 1, the ValueDate of the first date.
		IntStream.range(0, 200_000).parallel().forEach(i -> {
			assertEquals(expected[i % 2][i % 3], values[i % 2][i % 3].getValueString());
			assertEquals(expectedReferences[i % 2], references[i % 2].toString());
		});
	}
}
