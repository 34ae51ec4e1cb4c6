/*
 * Round-trip tests for the capability Loader and the template Loader. Each test writes a
 * "-load-test" input file into a temporary folder and runs the loader's main through
 * Tasks.runMain. It then reads the "-save-test" file that run is expected to leave. Last, it saves
 * what Loader.load reads back from that output and requires the second save to match the first,
 * text for text.
 */
package com.fenrilix.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.scaleupgrader.tasks.Tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The capability and template loaders' main(): each saved file loads again with the same content.
 */
class LoadersTest {

	@TempDir
	File dir;

	/**
	 * Reads a whole file as UTF-8, so that saved XML can be compared as a string.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void capabilityFileWithoutNamespaceIsSavedAndLoadsAgain() throws Exception {
		// The input has no namespace, single-quoted attributes and an escaped ampersand. The saved
		// copy is expected to carry the urn.fenrilix.database default namespace and to write
		// attributes in double quotes.
		Tasks.write(dir, "XM Series_4.0.0.0-load-test.xml", "<capability scale_type='XM Series' version='4.0.0.0'>"
				+ "<table name='PLU' short_name='PLU' editable='true' custom='false' table_type='data'>"
				+ "<actions><action command_no='1' command_action='WRITE'>Write</action></actions>"
				+ "<column_headers><column name='n' short_name='N' validation_type='Numeric' driface_type='Numeric' default='0' editable='true'>"
				+ "<actions/><description>a &amp; b</description><settings><setting name='width' value='6'/></settings></column></column_headers>"
				+ "<comments>x</comments></table>"
				+ "<dewey_codes><code code='1.1' description='PLU'/></dewey_codes></capability>");
		// An exit code of 0 is the expected result of a run of main.
		assertEquals(0, Tasks.runMain(dir, Loader.class));
		File saved = new File(dir, "XM Series_4.0.0.0-save-test.xml");
		String xml = read(saved);
		assertTrue(xml.contains("xmlns=\"urn.fenrilix.database\"") && xml.contains("<setting name=\"width\" value=\"6\"/>")
				&& xml.contains("<code code=\"1.1\" description=\"PLU\"/>"), xml);
		// Loading the saved file and saving it again must give identical text, so the saved form
		// stays stable over a second round.
		File again = new File(dir, "again.xml");
		Loader.save(again, Loader.load(saved));
		assertEquals(xml, read(again));
	}

	@Test
	void templateIsSavedAndLoadsAgain() throws Exception {
		// A template with one PLU WRITE command and one send transformation. It is read from a
		// .tpl file and is expected to be saved to an .xml file.
		Tasks.write(dir, "wswap01110-load-test.tpl", "<Commands><Command id='1' Mx100Type='PLU'><ScaleAction type='WRITE' ScaleTable='3'>"
				+ "<SendTransformations><SendTransformation>"
				+ "<InputField length='6' initial='0' comment='plu' FieldId='1' type='Numeric'/><OutputField maxlength='6' fieldpos='1'/>"
				+ "</SendTransformation></SendTransformations></ScaleAction></Command></Commands>");
		assertEquals(0, Tasks.runMain(dir, com.fenrilix.templatedriver.Loader.class));
		File saved = new File(dir, "wswap01110-save-test.xml");
		String xml = read(saved);
		assertTrue(xml.contains("<OutputField maxlength=\"6\" fieldpos=\"1\"/>"), xml);
		File again = new File(dir, "again.xml");
		com.fenrilix.templatedriver.Loader.save(again, com.fenrilix.templatedriver.Loader.load(saved));
		assertEquals(xml, read(again));
	}
}
