/*
 * Builds, once at class load, a registry that pairs each service-port command's read variant with
 * its write variant under one shared name, and resolves an incoming record to one concrete
 * command. The static block fills a shared static map through the private put, and nothing else in
 * this class writes to it. get(Record) reads the TABLE_ID and ACTION_ID metadata, and get(String,
 * String) picks the read or write half. If the name or the half is missing, get(Record) throws
 * IllegalArgumentException.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Metadata;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.scaledriver.StringCommand.DIRECTION;
import com.fenrilix.scaledriver.XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XsServicePortCommands {

	/**
	 * Holds at most one read and one write command under one name, and either half may be null.
	 */
	public static class CommandReadWritePair {
		String name;
		XsServicePortCommand readCommand = null;
		XsServicePortCommand writeCommand = null;

		/**
		 * The name comes from the read command when it is present, otherwise from the write
		 * command; if both arguments are null the name stays null, and putting such a pair into
		 * the ConcurrentHashMap would throw NullPointerException.
		 */
		public CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND readCommand, XSSERIES_SERVICE_PORT_COMMAND writeCommand) {
			if (null != readCommand) {
				// The write command's name is never compared with this one, so the pair is filed
				// only under the read command's unprefixed name.
				name = readCommand.getNameWithoutPrefix();
				// Rejects a command whose direction does not match its slot, for example passing
				// WRITE_TARE as the read half throws IllegalArgumentException.
				if( DIRECTION.Read != readCommand.getDirection()) throw new IllegalArgumentException("Command '" + readCommand + "' has direction=" + readCommand.getDirection() + " but "
						+ "has been specified as a " + DIRECTION.Read + " command in the pair.");
				// Each pair wraps the enum constant in its own XsServicePortCommand instance,
				// which all lookups of that half then return.
				this.readCommand = new XsServicePortCommand(readCommand);
			}
			if (null != writeCommand) {
				if (null == name) name = writeCommand.getNameWithoutPrefix();

				if( DIRECTION.Write != writeCommand.getDirection()) throw new IllegalArgumentException("Command '" + writeCommand + "' has direction=" + writeCommand.getDirection() + " but "
						+ "has been specified as a " + DIRECTION.Write + " command in the pair.");
				this.writeCommand = new XsServicePortCommand(writeCommand);
			}
		}
	}

	/**
	 * Keyed by the unprefixed command name, and ConcurrentHashMap rejects null keys and values
	 * with NullPointerException.
	 */
	static Map<String, CommandReadWritePair> commands = new ConcurrentHashMap<String, CommandReadWritePair>();

	/**
	 * A second pair with the same name replaces the first and returns it, and the static block
	 * ignores that return value, so the later registration wins.
	 */
	private static CommandReadWritePair put(CommandReadWritePair command) {
		return commands.put(command.name, command);
	}

	public static CommandReadWritePair get(String name) {
		return commands.get(name);
	}

	/**
	 * Returns null rather than throwing, so callers must check the result; get(Record) turns that
	 * null into an exception.
	 */
	public static XsServicePortCommand get(String commandName, String actionName) {
		CommandReadWritePair commandPair = get(commandName);

		if (null == commandPair) return null;
		XsServicePortCommand command = null;
		// The match is case-sensitive, so "read" or any value other than "READ" and "WRITE" leaves
		// command null.
		if ("READ".equals(actionName)) {
			command = commandPair.readCommand;
		} else if ("WRITE".equals(actionName)) {
			// For a pair registered with a null write half, such as READ_WEIGHT, asking for
			// "WRITE" yields null here.
			command = commandPair.writeCommand;
		}
		return command;
	}

	/**
	 * Looks up the command named by the record's TABLE_ID and ACTION_ID metadata.
	 */
	public static XsServicePortCommand get(Record record) throws IllegalArgumentException {
		Metadata metadata = record.getMetadata();
		// If TABLE_ID yields null, ConcurrentHashMap.get throws NullPointerException instead of
		// the IllegalArgumentException below.
		String commandName = metadata.getValueString("TABLE_ID");

		String actionName = metadata.getValueString("ACTION_ID");
		XsServicePortCommand command = get(commandName, actionName);

		// Covers an unknown name, an unrecognised action and a pair lacking the requested half
		// alike, and reports both values.
		if (null == command) throw new IllegalArgumentException("unsupported command_name=" + commandName + " action_id=" + actionName);
		return command;
	}


	static {
		// Each pair is registered in sequence during class initialisation, so every lookup sees
		// the full map once the class is loaded.
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_SERIAL_NUMBER,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_SERIAL_NUMBER));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_MODEL_NUMBER,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_MODEL_NUMBER));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_GRAVITY_FACTOR_FACTORY,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_GRAVITY_FACTOR_FACTORY));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_GRAVITY_FACTOR_SITE,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_GRAVITY_FACTOR_SITE));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_CAPACITY,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_CAPACITY));

		// A pair with only a read half resolves for the action "READ" alone.
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.CALIBRATION_START, null));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.CALIBRATION_ZERO_LOAD, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.CALIBRATION_FULL_LOAD, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_WEIGHT, null));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.BALANCE_SCALE, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_TARE,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_TARE));


		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_IP,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_IP));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_SUBNET_MASK,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_SUBNET_MASK));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_GATEWAY_IP,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_GATEWAY_IP));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_WIRED_MAC,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_WIRED_MAC));
		// With a null read half, the name comes from ENABLE_DHCP and only the action "WRITE"
		// resolves.
		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.ENABLE_DHCP));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_POOL_SIZE,
				null));


		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_WIRELESS_MAC, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_SCALE_BOOT_VERSION, null));
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_SCALE_APPLICATION_VERSION, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_SCALE_VALIDATION_LIBRARY_VERSION, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_DATETIME,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_DATETIME));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_AD_FILE, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_MAIN_ASSET_NUMBER, null));

		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.ENTER_SUPERUSER));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_DISPLAY_VERSION, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.CALIBRATE_PRINTER_SENSOR, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_MEMORY_DETAILS, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.USB_TEST, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.ACTIVATE_CASH_DRAWER, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.PRINT_TEST_REPORT, null));

		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.ACTION_SERVICE_SWITCH));

		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_COUNTRY_CONFIGURATION));

		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.WRITE_LANGUAGE));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.PERFORM_DOT_RESISTANCE_TEST, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_DIAGNOSTIC_LOG, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.DEBUG_PROFILING, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_OPERATING_MODE, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_DISPLAY_BITMAP, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_KEYSTROKE, XSSERIES_SERVICE_PORT_COMMAND.WRITE_KEYSTROKE));

		put(new CommandReadWritePair(null, XSSERIES_SERVICE_PORT_COMMAND.MEMORY_TEST));

		put(new CommandReadWritePair(null, XSSERIES_SERVICE_PORT_COMMAND.SET_DEBUG));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.LOAD_CELL_TEST, null));

		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_CONFIGURATION, XSSERIES_SERVICE_PORT_COMMAND.WRITE_CONFIGURATION));

		put(new CommandReadWritePair(null,
				XSSERIES_SERVICE_PORT_COMMAND.REBOOT));

		// Firmware update is a full pair, so both "READ" and "WRITE" resolve under one name.
		put(new CommandReadWritePair(XSSERIES_SERVICE_PORT_COMMAND.READ_FIRMWARE_UPDATE, XSSERIES_SERVICE_PORT_COMMAND.WRITE_FIRMWARE_UPDATE));
	}

}
