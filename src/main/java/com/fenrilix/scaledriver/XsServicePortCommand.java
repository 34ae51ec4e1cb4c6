/*
 * Describes each XS series service-port command as two regular expressions, one for the frame sent
 * and one for the reply, built from its number and field layout, and hands them with the command
 * name to StringCommand. Static helpers read the command number out of a received frame and check
 * it against the command sent. Crypt xors frame bytes with a key stream that init restarts for
 * each message.
 */
package com.fenrilix.scaledriver;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A command of the XS series service port. Every message is one frame: STX, the command number in three digits,
 * the comma separated fields, ETX; the scale answers with the same command number, or with ",ERR..." on failure.
 */
@XmlRootElement(name = "xsservicecommand")
@XmlType(name = "XsServiceCommand", namespace = "http://scaledriver.fenrilix.com/")
public class XsServicePortCommand extends StringCommand {

    /**
     * Field names given to StringCommand as metadata; "status" is also the group each output
     * pattern uses for an ERR reply.
     */
    private static final Set<String> metadataFields;

    static {
        Set<String> set = new HashSet<String>();
        set.add("commandNumber");
        set.add("status");
        metadataFields = Collections.unmodifiableSet(set);
    }

    /**
     * Matches the start character followed by three digits; group 1 is the command number.
     */
    private static final Pattern commandNumberPattern = Pattern.compile(IXsServicePortStream.messageStartChar + "(\\d{3})");

    public static enum XSSERIES_SERVICE_PORT_COMMAND {

        unknown(-1, DIRECTION.unknown, null, null),
        READ_SERIAL_NUMBER(1, DIRECTION.Read),
        WRITE_SERIAL_NUMBER(2, DIRECTION.Write),
        READ_MODEL_NUMBER(3, DIRECTION.Read),
        WRITE_MODEL_NUMBER(4, DIRECTION.Write),
        READ_GRAVITY_FACTOR_FACTORY(5, DIRECTION.Read),
        WRITE_GRAVITY_FACTOR_FACTORY(6, DIRECTION.Write),
        READ_GRAVITY_FACTOR_SITE(7, DIRECTION.Read),
        WRITE_GRAVITY_FACTOR_SITE(8, DIRECTION.Write),
        READ_CAPACITY(9, DIRECTION.Read),
        WRITE_CAPACITY(10, DIRECTION.Write),
        CALIBRATION_START(11, DIRECTION.Read),
        CALIBRATION_ZERO_LOAD(12, DIRECTION.Read),
        CALIBRATION_FULL_LOAD(13, DIRECTION.Read),
        READ_WEIGHT(14, DIRECTION.Read),
        BALANCE_SCALE(15, DIRECTION.Read),
        READ_TARE(16, DIRECTION.Read),
        WRITE_TARE(17, DIRECTION.Write),
        READ_IP(18, DIRECTION.Read),
        WRITE_IP(19, DIRECTION.Write),
        READ_SUBNET_MASK(20, DIRECTION.Read),
        WRITE_SUBNET_MASK(21, DIRECTION.Write),
        READ_GATEWAY_IP(22, DIRECTION.Read),
        WRITE_GATEWAY_IP(23, DIRECTION.Write),
        READ_WIRED_MAC(24, DIRECTION.Read),
        WRITE_WIRED_MAC(25, DIRECTION.Write),
        ENABLE_DHCP(26, DIRECTION.Write),
        READ_POOL_SIZE(27, DIRECTION.Read),
        READ_WIRELESS_MAC(28, DIRECTION.Read),
        READ_SCALE_BOOT_VERSION(29, DIRECTION.Read),
        /**
         * The reply carries three comma-separated fields, each ended by a comma or the frame end.
         */
        READ_SCALE_APPLICATION_VERSION(30, DIRECTION.Read, null,
                "(?<value>[^,\003]*),(?<protocol>[^,\003]*),(?<partNumber>[^,\003]*)"),
        READ_SCALE_VALIDATION_LIBRARY_VERSION(31, DIRECTION.Read),
        READ_DATETIME(32, DIRECTION.Read),
        WRITE_DATETIME(33, DIRECTION.Write),
        READ_AD_FILE(34, DIRECTION.Read),
        READ_MAIN_ASSET_NUMBER(35, DIRECTION.Read),
        ENTER_SUPERUSER(36, DIRECTION.Write),
        READ_DISPLAY_VERSION(37, DIRECTION.Read),
        CALIBRATE_PRINTER_SENSOR(38, DIRECTION.Read),
        READ_MEMORY_DETAILS(39, DIRECTION.Read),
        USB_TEST(40, DIRECTION.Read),
        ACTIVATE_CASH_DRAWER(41, DIRECTION.Read),
        PRINT_TEST_REPORT(42, DIRECTION.Read),
        ACTION_SERVICE_SWITCH(43, DIRECTION.Write),
        WRITE_COUNTRY_CONFIGURATION(44, DIRECTION.Write),
        WRITE_LANGUAGE(45, DIRECTION.Write),
        PERFORM_DOT_RESISTANCE_TEST(46, DIRECTION.Read),
        /**
         * The log reply begins with two numbers, start and end, then the rest of the frame as
         * value.
         */
        READ_DIAGNOSTIC_LOG(47, DIRECTION.Read, null, "(?<start>\\d+),(?<end>\\d+),(?<value>[^\003]*)"),
        DEBUG_PROFILING(48, DIRECTION.Read),
        READ_OPERATING_MODE(49, DIRECTION.Read),
        READ_DISPLAY_BITMAP(50, DIRECTION.Read),
        READ_KEYSTROKE(51, DIRECTION.Read),
        /**
         * Sends a value like the other writes, but its null output field leaves its output pattern
         * null.
         */
        WRITE_KEYSTROKE(52, DIRECTION.Write, ",(?<value>)", null),
        MEMORY_TEST(53, DIRECTION.Write),
        SET_DEBUG(54, DIRECTION.Write),
        /**
         * The reply puts a field named status2 before the value, since the name status belongs to
         * the ERR branch.
         */
        LOAD_CELL_TEST(55, DIRECTION.Read, null, "(?<status2>[^,\003]*),(?<value>[^\003]*)"),
        READ_CONFIGURATION(56, DIRECTION.Read),
        WRITE_CONFIGURATION(57, DIRECTION.Write),
        /**
         * Sends the bare number, and is the only constant here built with causesConnectionClose
         * set.
         */
        REBOOT(58, DIRECTION.Write, "", VALUE_PATTERN, true),
        READ_FIRMWARE_UPDATE(59, DIRECTION.Read),
        WRITE_FIRMWARE_UPDATE(60, DIRECTION.Write, ",(?<fileType>),(?<fileSize>)", VALUE_PATTERN);

        private static final String READ_PREFIX = "READ_";
        private static final String WRITE_PREFIX = "WRITE_";

        int commandNumber;
        DIRECTION direction;
        String inputPattern;
        String outputPattern;
        boolean causesConnectionClose;

        XSSERIES_SERVICE_PORT_COMMAND(int commandNumber, DIRECTION direction) {
            // Default layout: a write sends one value field, a read sends nothing after the
            // number, and both expect one value back; READ_SERIAL_NUMBER sends start, "001", end.
            this(commandNumber, direction, DIRECTION.Write == direction ? ",(?<value>)" : "", VALUE_PATTERN);
        }

        XSSERIES_SERVICE_PORT_COMMAND(int commandNumber, DIRECTION direction, String inputFields, String outputFields) {
            this(commandNumber, direction, inputFields, outputFields, false);
        }

        /**
         * @param inputFields what follows the command number in the frame sent, null when nothing is sent.
         * @param outputFields the pattern of what follows the command number in the reply, null when the scale
         *                     does not reply.
         */
        XSSERIES_SERVICE_PORT_COMMAND(int commandNumber, DIRECTION direction, String inputFields, String outputFields,
                boolean causesConnectionClose) {
            // %03d pads to three digits, so 14 gives "014", which commandNumberPattern reads back.
            final String frameStart = IXsServicePortStream.messageStartChar + String.format("%03d", commandNumber);
            this.commandNumber = commandNumber;
            this.direction = direction;
            this.causesConnectionClose = causesConnectionClose;
            // A null inputFields, as READ_DIAGNOSTIC_LOG passes, gives the same frame as an empty
            // one, the number alone; only the unknown direction, checked next, makes the input
            // pattern null.
            this.inputPattern = (null == inputFields) ? frameStart + IXsServicePortStream.messageEndChar
                    : frameStart + inputFields + IXsServicePortStream.messageEndChar;
            if (DIRECTION.unknown == direction) {
                this.inputPattern = null;
            }
            // The reply is either ",ERR..." captured with its ERR prefix as status, or the
            // command's own fields; READ_WEIGHT expects 014, then ",ERR..." or ",<value>", then
            // the end mark.
            this.outputPattern = (null == outputFields) ? null : frameStart + "(,(?<status>ERR[^\003]*)|," + outputFields + ")"
                    + IXsServicePortStream.messageEndChar;
        }

        public int getCommandNumber() {
            return commandNumber;
        }

        public DIRECTION getDirection() {
            return direction;
        }

        public String getInputPattern() {
            return inputPattern;
        }

        public String getOutputPattern() {
            return outputPattern;
        }

        /**
         * READ_TARE and WRITE_TARE both give TARE, while ENABLE_DHCP or CALIBRATION_START keep
         * their whole name because they carry no matching prefix.
         */
        public String getNameWithoutPrefix() {
            if (DIRECTION.Read == direction && name().startsWith(READ_PREFIX)) {
                return name().substring(READ_PREFIX.length());
            } else if (DIRECTION.Write == direction && name().startsWith(WRITE_PREFIX)) {
                return name().substring(WRITE_PREFIX.length());
            }
            return name();
        }

        /**
         * Linear search; each number from 1 to 60 belongs to exactly one constant, and any other,
         * such as 0 or 99, gives unknown.
         */
        public static XSSERIES_SERVICE_PORT_COMMAND getCommand(int commandNumber) {
            for (XSSERIES_SERVICE_PORT_COMMAND cmd : values()) {
                if (cmd.commandNumber == commandNumber) {
                    return cmd;
                }
            }
            return unknown;
        }
    }

    /**
     * Everything up to the first character with code 3, the frame end the class comment calls ETX.
     */
    private static final String VALUE_PATTERN = "(?<value>[^\003]*)";

    XSSERIES_SERVICE_PORT_COMMAND command;

    public XsServicePortCommand(XSSERIES_SERVICE_PORT_COMMAND command) {
        super(command.name(), command.getInputPattern(), command.getOutputPattern(), metadataFields, true);
        this.command = command;
    }

    /**
     * Reads the command number from a frame.
     * @return the command number, or -1 when the message holds none.
     */
    public static int tryToDetectCommandNumber(String message) {
        // find scans anywhere in the message, so leading bytes are skipped; a frame opening with
        // the start character and "014," gives 14.
        final Matcher matcher = commandNumberPattern.matcher(message);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    /**
     * @throws IOException when the scale answered another command than the one sent.
     */
    public static void checkCommandNumber(XSSERIES_SERVICE_PORT_COMMAND command, int commandNumber) throws IOException {
        // A frame with no number reads as -1, which fails here for every command but unknown.
        if (command.getCommandNumber() != commandNumber) {
            throw new IOException("Response to command " + command + "(" + command.getCommandNumber()
                    + ") had commandNumber=" + commandNumber);
        }
    }

    /**
     * The cipher of the service port: every byte is xor-ed with the next byte of a key stream that restarts with
     * each message, so the same call encrypts and decrypts.
     */
    public static class Crypt {
        private int key;

        public Crypt() {
            init();
        }

        public void init() {
            // Call before each message; a key left mid-stream would xor the next message with the
            // wrong keys.
            key = 0x5A;
        }

        public int crypt(byte value) {
            // The byte is sign-extended to int, so the mask keeps the low eight bits; a first byte
            // of 0x00 gives 0x5A.
            final int result = (value ^ key) & 0xFF;
            // Next key is key*29+17 mod 256: from 0x5A, 90*29+17 = 2627, and 2627 mod 256 = 67, so
            // 0x43.
            key = (key * 29 + 17) & 0xFF;
            return result;
        }

        public void inPlaceCryptBuffer(byte[] buffer, int offset, int length) {
            // Moves the key once per byte; crypting the result again from init restores the input.
            for (int i = offset; i < offset + length; i++) {
                buffer[i] = (byte) crypt(buffer[i]);
            }
        }
    }
}
