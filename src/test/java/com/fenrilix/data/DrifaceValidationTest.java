/*
 * Tests of Validator and Transformer against the rules registered from driface/XM_1.0.dri for
 * scale type "XM Series", version 1.0. Each instruction is built from TABLE_ID and ACTION_ID
 * metadata plus name/value payload pairs. It is then validated, checked with validateNoThrow, or
 * transformed. The last two tests register their own rules under the scale type ZZ.
 */
package com.fenrilix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrilix.driface.DrifaceFile;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Validation and transformation with the shipped driface file of the XM stand-in's schema.
 */
class DrifaceValidationTest {

	static final String TYPE = "XM Series", VERSION = "1.0";

	@BeforeAll
	static void register() {
		// Runs once before all tests. The path is relative, so the tests must run from the folder
		// that holds driface.
		DrifaceFile.registerDrifaces(new File("driface/XM_1.0.dri"), true);
	}

	/**
	 * fields holds names and values in turn, e.g. "PLU_NO", "7" sets payload PLU_NO to 7. An odd
	 * count makes fields[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	static Instruction instruction(String table, String action, String... fields) {
		Instruction instruction = new Instruction();
		instruction.setMetadata("TABLE_ID", table);
		instruction.setMetadata("ACTION_ID", action);
		for (int i = 0; i < fields.length; i += 2) {
			instruction.setPayload(fields[i], fields[i + 1]);
		}
		return instruction;
	}

	static Instruction plu(String... extra) {
		// A PLU WRITE with the four base fields. Extra pairs are set afterwards, so a repeated
		// name such as PRICE replaces the base value.
		Instruction instruction = instruction("PLU", "WRITE", "PLU_NO", "12", "NAME", "Apple", "PRICE", "199",
				"SELL_BY", "2026-12-24 10:00:00");
		for (int i = 0; i < extra.length; i += 2) {
			instruction.setPayload(extra[i], extra[i + 1]);
		}
		return instruction;
	}

	@Test
	void validInstructionPassesAndIsTransformed() throws Exception {
		Validator.validate(TYPE, VERSION, plu("UNIT", "KG"));
		// A READ with a single PLU_NO is expected to become ACTION_ID READONE, with the key value
		// moved to payload field F1.
		Instruction read = Transformer.transform(TYPE, VERSION, instruction("PLU", "READ", "PLU_NO", "7"));
		assertEquals("READONE", read.getMetadata().getValueString("ACTION_ID"));
		assertEquals("7", read.getPayload().getValueString("F1"));
	}

	@Test
	void fieldsWithTheSameRangeAreEachCheckedAgainstTheirOwnValue() throws Exception {
		// TARE_NO 5 with WEIGHT is expected to pass, while TARE_NO 0 with PLU_NO is expected to
		// fail. Each field's value is judged on its own, even where two fields share a range.
		assertTrue(Validator.validateNoThrow(TYPE, VERSION, instruction("TARE", "WRITE", "TARE_NO", "5", "WEIGHT", "10")));
		assertFalse(Validator.validateNoThrow(TYPE, VERSION, instruction("TARE", "WRITE", "TARE_NO", "0", "PLU_NO", "5")));
	}

	@Test
	void invalidInstructionsAreRefused() {
		// Each call breaks one rule in turn: a price of 1000000, the unit OZ, no UNIT field at
		// all, and a table the rules do not know.
		assertThrows(ValidationException.class, () -> Validator.validate(TYPE, VERSION, plu("UNIT", "KG", "PRICE", "1000000")));
		assertThrows(ValidationException.class, () -> Validator.validate(TYPE, VERSION, plu("UNIT", "OZ")));
		assertThrows(ValidationException.class, () -> Validator.validate(TYPE, VERSION, plu()));
		assertThrows(ValidationException.class, () -> Validator.validate(TYPE, VERSION, instruction("NOTABLE", "READ")));
	}

	@Test
	void aSingleRecordActionStaysBesideAMultiRecordActionWithTheSameFields(@TempDir File dir) throws Exception {
		File dri = new File(dir, "ZZ_1.0.dri");
		// Two rules on table T, with the actions READONE and READ. Transforming a T READ is
		// expected to keep READONE as the resulting action.
		Files.write(dri.toPath(), "// Scale: ZZ 1.0\n#1 ENQUIRE table:action=\"T:READONE\"\n#2 ENQUIRE table:action=\"T:READ\"\n".getBytes());
		DrifaceFile.registerDrifaces(dri, true);
		assertEquals("READONE", Transformer.transform("ZZ", "1.0", instruction("T", "READ")).getMetadata().getValueString("ACTION_ID"));
	}

	@Test
	void aValidatorAnsweringFalseRefusesTheInstructionAndTheResponse() {
		// Two cases, each expected to refuse both the instruction and the response. Version 2.0
		// registers an all-must-pass collection holding only an empty any-can-pass collection.
		// Version 3.0 registers a bare empty any-can-pass collection.
		ValidatorCollectionAllMustPass all = new ValidatorCollectionAllMustPass();
		all.add(new ValidatorCollectionAnyCanPass());
		Validator.register(new ScaleVersionMapKey("ZZ", "2.0"), all);
		Validator.register(new ScaleVersionMapKey("ZZ", "3.0"), new ValidatorCollectionAnyCanPass());
		for (String version : new String[] {"2.0", "3.0"}) {
			assertThrows(ValidationException.class, () -> Validator.validate("ZZ", version, instruction("T", "READ")));
			assertThrows(ValidationException.class,
					() -> Validator.validateResponse("ZZ", version, instruction("T", "READ"), new ResponseBatch()));
		}
	}
}
