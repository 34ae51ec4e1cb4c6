/*
 * Defines the commands a service port accepts, each as an enum constant that holds the wire
 * command name, a read or write direction, a regex for the outgoing command text and a regex for
 * parsing the reply, plus flags for connection close, TFTP use and extra read delays. Reply
 * regexes are an alternation of a named status group for error text and a named value group for
 * the payload. The wrapper class takes one constant and passes its enum name and both regexes to
 * StringCommand, together with the shared set of metadata group names.
 */
package com.fenrilix.scaledriver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "mservicecommand")
@XmlType(name = "MServiceCommand", namespace = "http://scaledriver.fenrilix.com/")
public class MSeriesServicePortCommand extends StringCommand {

    /**
     * Names of the regex groups commandName and status used by the patterns below; wrapped as
     * unmodifiable so the one set handed to every instance cannot be changed.
     */
    private static final Set<String> metadataFields;

    static {
        Set<String> set = new HashSet<String>();
        set.add("commandName");
        set.add("status");
        metadataFields = Collections.unmodifiableSet(set);
    }
    static final String COMMAND_NAME_DSPFRAME = "DISPFRAME";
    public static final int DISP_FRAME_LEN = 85;
    
    static final String COMMAND_NAME_DSPBMP = "DSPBMP";
	public static final int  PREAMBLE_LENGTH_DSPBMP = 11;
    static final String COMMAND_NAME_LABELBMP = "LABELBMP";
	public static final int PREAMBLE_LENGTH_LABELBMP = 15;
    static final String COMMAND_NAME_RECEIPTBMP = "RECEIPTBMP";
	public static final int PREAMBLE_LENGTH_RECEIPTBMP = 17;
	
	/**
	 * Equals the largest of the three preamble lengths above, the RECEIPTBMP one.
	 */
	public static final int MAX_ASYNC_PREAMBLE_LENGTH = 17;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws; it names the commands that
     * the DISPFRAME and DSPBMP constants parse with displayFramePattern.
     */
    static final List<String> asyncCommands = Arrays.asList(COMMAND_NAME_DSPBMP,
            COMMAND_NAME_LABELBMP,
            COMMAND_NAME_RECEIPTBMP,
            COMMAND_NAME_DSPFRAME);
            
    public static final int BMP_PANEL_WIDTH = 448;
    public static final int HEAD_WIDTH_BITS = 448;
    
	public static final int PRTBMP_DATA_LEN = 560;
	public static final int DSPBMP_DATA_LEN = 512;
	/**
	 * For ":DISPFRAME:12:xyz" this gives commandName DISPFRAME, blockNo 12 and value xyz; for
	 * ":DSPBMP:abc" the block group is skipped, blockNo is null and value is abc.
	 */
	private static final String displayFramePattern = ":(?<commandName>\\w+):((?<blockNo>\\d+):)?(?<value>.*)"; 

    public static enum MSERIES_SERVICE_PORT_COMMAND {

        /**
         * Has a null command name, so getCommand never matches it by name and returns it only as
         * the fallback; both patterns are null.
         */
        unknown(null, DIRECTION.unknown, null, null),
        /**
         * Sends ":CONNECT:" and parses the reply with the default response pattern, where error
         * text fills status and anything else fills value.
         */
        CONNECT("CONNECT", DIRECTION.Write, getSendPattern("CONNECT"), getResponsePattern()),
        CLOSE("CLOSE", DIRECTION.Write, getSendPattern("CLOSE"), getResponsePattern(), true),
        /**
         * The two-argument constructor derives the patterns: ":AVERYBERKELENQ:" for sending, since
         * the direction is Read, and the default response pattern.
         */
        AVERYBERKELENQ("AVERYBERKELENQ", DIRECTION.Read),
        AVERYBERKELPROXYENQ("AVERYBERKELPROXYENQ", DIRECTION.Read),
        /**
         * Every clause is optional, so this matches any reply and absent groups stay null; there
         * is no error alternative here.
         */
        ENQBOOT("ENQBOOT", DIRECTION.Read, getSendPattern("ENQBOOT"),
        ".*?(Firmware.*(?<type>M series| IM ))?(APP\\. *?v?(?<version>\\S+?) +?)?(BOOT *?v?(?<bootVersion>\\S+?) +?)?(Ethernet MAC Address *\\[ *(?<mac>.*?) *\\])?(Ethernet IP = *?(?<ip>\\S++))?(Asset.*?(?<assetId>\\d+))?(Serial.*?(?<serialNo>\\d+))?(Machine type is *(?<machineType>\\w*) *)?.*"),
        CPUTYPE("CPUTYPE", DIRECTION.Read),
        /**
         * Adds 1800 ms of extra read delay for both M and IM; HISTORY below adds 0 for M and 15000
         * for IM.
         */
        MEMTEST("MEMTEST", DIRECTION.Read, false, false, 1800, 1800),
        PLUTEST("PLUTEST", DIRECTION.Read),
        LIVETEST("LIVETEST", DIRECTION.Read),
        AUDITTEST("AUDITTEST", DIRECTION.Read),
        PROPERTY("PROPERTY", DIRECTION.Read),
        HISTORY("HISTORY", DIRECTION.Read, false, false, 0, 15000),
        /**
         * The wire name differs from the enum name; a reply ":WIDEEXE:" gives value WIDE.
         */
        READ_OPERATING_MODE("WHICHEXE", DIRECTION.Read, getSendPattern("WHICHEXE"), getResponsePattern("(:(?<value>IMAPP|NARROW|WIDE)EXE:)")), // :WIDEEXE:
        READ_SYSTEMLOG("SYSTEMLOG", DIRECTION.Read),
        READ_KEYLOG("KEYLOG", DIRECTION.Read),
        READ_COMMSLOG("COMMSLOG", DIRECTION.Read),
        READ_ALLLOGS("ALLLOGS", DIRECTION.Read),
        READ_OTHERINTERFACEIP("OTHERINTERFACEIP", DIRECTION.Read, getSendPattern("OTHERINTERFACEIP"), getResponsePattern("(OTHER=(?<value>.*))")),
        //OTHER=0.0.0.0
        COMPILE_DATE("COMPILE_DATE", DIRECTION.Read),
        /**
         * A null reply pattern means no reply parsing is configured for this command.
         */
        DOAUTOCONF("DOAUTOCONF", DIRECTION.Write, getSendPattern("DOAUTOCONF"), null),
        REBOOTWARM("REBOOTWARM", DIRECTION.Write, getSendPattern("REBOOTWARM"), getResponsePattern(), true),
        REBOOTCOLD("REBOOTCOLD", DIRECTION.Write, getSendPattern("REBOOTCOLD"), getResponsePattern(), true),
        REBOOTFACTORY("REBOOTFACTORY", DIRECTION.Write, getSendPattern("REBOOTFACTORY"), getResponsePattern(), true),
        REBOOTNARROW("REBOOTNARROW", DIRECTION.Write, getSendPattern("REBOOTNARROW"), getResponsePattern(), true),
        WRITE_MAC("NEWMAC", DIRECTION.Write, false, false, 400, 400),
        WRITE_IP("NEWIP", DIRECTION.Write, false, false, 0, 15000), // NEW IP ADD IS XXX.XXX.XXX.XXX,SUBNET MASK IS XXX.XXX.XXX.XXX,GATEWAY IP IS XXX.XXX.XXX.XXX   
        //:MOSSETCONFIG:0:MCAA::A:0:BANK1::
        WRITE_CONFIGURATION("MOSSETCONFIG", DIRECTION.Write, getSendPatternWithValue("MOSSETCONFIG"), getResponsePattern()),
        //:MOSCONFIGGET:00:Machine:001:TR 186-2 - BYOD:00     :0:
        READ_CONFIGURATION("MOSCONFIGGET", DIRECTION.Read, getSendPattern("MOSCONFIGGET"), getResponsePattern("(:MOS_CONFIG:(?<version>.+?):(?<bank1>.+?):(?<bank2>.+?):(?<bank3>.+?):(?<bank4>.+?):)")),
        // 18/02/15,13:01:06
        WRITE_DATETIME("DATETIME", DIRECTION.Write, getSendPatternWithValue("DATETIME"), getResponsePattern()),
        REMOTEENTER("REMOTEENTER", DIRECTION.Write, getSendPattern("REMOTEENTER"), null),
        WTCHANGE("WTCHANGE", DIRECTION.Write, getSendPattern("WTCHANGE"), null),
        BLEEP("BLEEP", DIRECTION.Write, getSendPatternWithValue("BLEEP"), null),
        EXTRADEBUG("EXTRADEBUG", DIRECTION.Write, getSendPattern("EXTRADEBUG"), null),
        NOEXTRADEBUG("NOEXTRADEBUG", DIRECTION.Write, getSendPattern("NOEXTRADEBUG"), null),
        DISPFRAME(COMMAND_NAME_DSPFRAME, DIRECTION.Read,
        null,
        displayFramePattern),
        KEYRELEASE("KEYRELEASE", DIRECTION.Write, getSendPattern("KEYRELEASE"), null),
        /**
         * Appending the empty value group yields ":KEYPRESS:(?<value>)", the same text
         * getSendPatternWithValue would build.
         */
        WRITE_KEYSTROKE("KEYPRESS", DIRECTION.Write, getSendPattern("KEYPRESS") + "(?<value>)", null),
        SENDLABELBMP("SENDLABELBMP", DIRECTION.Write, getSendPatternWithValue("SENDLABELBMP"), null),
        SENDRECEIPTBMP("SENDRECEIPTBMP", DIRECTION.Write, getSendPatternWithValue("SENDRECEIPTBMP"), null),
        SENDM2DISPLAYBMP("SENDDSPBMP", DIRECTION.Write, getSendPatternWithValue("SENDDSPBMP"), null),
        DSPBMP(COMMAND_NAME_DSPBMP, DIRECTION.Read,
        null,
        displayFramePattern),
        /**
         * The lazy name group stops at the first colon after the leading one: ":LABELBMP:4:data"
         * gives commandName LABELBMP and blockNo 4, while ":LABELBMP:data" leaves blockNo null
         * because the optional group needs digits followed by a colon.
         */
        READ_ASYNC_COMMAND("ASYNC_COMMAND", DIRECTION.Read,
        null,
        ":(?<commandName>.*?):((?<blockNo>\\d*?):)?.*"
        ),
        REMOTELEAVE("REMOTELEAVE", DIRECTION.Write, getSendPattern("REMOTELEAVE"), null),

        /**
         * Uses the six-argument form with requiresTFTP set; it and FILENAME are the only constants
         * with that flag.
         */
        READ_AD_FILE("ATODFILE", DIRECTION.Read, getSendPattern("ATODFILE"), getResponsePattern(), false, true), //":AD_DATA:XXX:"
        /**
         * Because the error alternative comes first, ":TFTP_STATUS_ERROR:x" fills status; any
         * other TFTP_STATUS_ suffix lands in value.
         */
        FILENAME("FILENAME", DIRECTION.Write, getSendPatternWithValue("FILENAME"), getResponsePattern("(:TFTP_STATUS_(?<value>.*):.*?)"), false, true);

        /**
         * @return the commandName
         */
        public String getCommandName() {
            return commandName;
        }

        /**
         * @return the direction
         */
        public DIRECTION getDirection() {
            return direction;
        }

        /**
         * @return the pattern
         */
        public String getInputPattern() {
            return inputPattern;
        }

        /**
         * @return the pattern
         */
        public String getOutputPattern() {
            return outputPattern;
        }
        String commandName;
        DIRECTION direction;
        String inputPattern;
        String outputPattern;
        /**
         * True only for CLOSE and the four REBOOT constants.
         */
        boolean causesConnectionClose;
        boolean requiresTFTP;
        // Extra read delays for M series and IM series scales
        int extraCommandReadDelay_M_Ms = 0;
        int extraCommandReadDelay_IM_Ms = 0;

        /**
         * Each shorter constructor fills the remaining flags with false and both delays with 0.
         */
        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction) {
            this(commandName, direction, false);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, boolean causesConnectionClose) {
            this(commandName, direction, causesConnectionClose, false);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, boolean causesConnectionClose, boolean requiresTFTP) {
            this(commandName, direction, causesConnectionClose, requiresTFTP, 0, 0);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, boolean causesConnectionClose, boolean requiresTFTP, int extraCommandReadDelay_M_Ms, int extraCommandReadDelay_IM_Ms) {
            this.commandName = commandName;
            this.direction = direction;
            this.causesConnectionClose = causesConnectionClose;
            this.requiresTFTP = requiresTFTP;
            this.extraCommandReadDelay_M_Ms = extraCommandReadDelay_M_Ms;
            this.extraCommandReadDelay_IM_Ms = extraCommandReadDelay_IM_Ms;
            // commandName must already be assigned, because the instance pattern builders read it;
            // Read gives ":NAME:", while Write and any other direction give ":NAME:(?<value>)".
            this.inputPattern = (DIRECTION.Read == direction) ? getSendPattern() : getSendPatternWithValue();
            this.outputPattern = getResponsePattern();
        }

        /**
         * Each shorter constructor fills the remaining flags with false and both delays with 0,
         * and keeps the given patterns as they are.
         */
        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, String inputPattern, String outputPattern) {
            this(commandName, direction, inputPattern, outputPattern, false);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, String inputPattern, String outputPattern, boolean causesConnectionClose) {
            this(commandName, direction, inputPattern, outputPattern, causesConnectionClose, false);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, String inputPattern, String outputPattern, boolean causesConnectionClose, boolean requiresTFTP) {
            this(commandName, direction, inputPattern, outputPattern, causesConnectionClose, requiresTFTP, 0, 0);
        }

        MSERIES_SERVICE_PORT_COMMAND(String commandName, DIRECTION direction, String inputPattern, String outputPattern, boolean causesConnectionClose, boolean requiresTFTP, int extraCommandReadDelay_M_Ms, int extraCommandReadDelay_IM_Ms) {
            this.commandName = commandName;
            this.direction = direction;
            this.causesConnectionClose = causesConnectionClose;
            this.requiresTFTP = requiresTFTP;
            this.extraCommandReadDelay_M_Ms = extraCommandReadDelay_M_Ms;
            this.extraCommandReadDelay_IM_Ms = extraCommandReadDelay_IM_Ms;
            this.inputPattern = inputPattern;
            this.outputPattern = outputPattern;
        }
        /**
         * These strings are compile-time constants and are inlined, so the enum constants above
         * can use them even though they are declared later; a non-constant value here would still
         * be null while the constants are built.
         */
        private static final String ERROR_LIST = "(.*Rejected.*)|(.*rejected.*)|(.*Failed.*)|(.*not recognised.*)|(.*not recognised.*)|(.*not possible.*)|(.*ERROREXE.*)|"
                + "NONE" + "|(.*not Valid.*)|(.*TFTP_STATUS_ERROR.*)";
        /**
         * Wraps every error alternative in one status group, so a match on any of them is reported
         * under a single name.
         */
        private static final String ERROR_PATTERN = "(?<status>" + ERROR_LIST + ")";
        private static final String READ_PREFIX = "READ_";
        private static final String WRITE_PREFIX = "WRITE_";

        private String getSendPattern() {
            return getSendPattern(getCommandName());
        }

        private static String getSendPattern(String commandName) {
            return (":" + commandName + ":" + "");
        }

        private static String getSendPattern(String commandName, String payloadPattern) {
            return (":" + commandName + ":" + "" + payloadPattern + "");
        }

        private String getSendPatternWithValue() {
            return getSendPatternWithValue(getCommandName());
        }

        private static String getSendPatternWithValue(String commandName) {
            // For "BLEEP" this gives ":BLEEP:(?<value>)", where the named group matches the empty
            // string.
            return getSendPattern(commandName, "(?<value>)");
        }

        private static String getResponsePattern() {
            return getResponsePattern("(?<value>.*)");
        }

        private static String getResponsePattern(String payloadPattern) {
            // Error text is tried before the payload, so "command Rejected" fills status and
            // leaves value null even though the payload pattern would also match.
            return ("(" + ERROR_PATTERN + "|" + payloadPattern + ")");
        }

        /**
         * Drops READ_ only from Read constants and WRITE_ only from Write ones: READ_CONFIGURATION
         * gives CONFIGURATION and WRITE_IP gives IP, while other names come back unchanged; the
         * unknown constant logs an error and returns its own name.
         */
        public String getNameWithoutPrefix() {
            if (DIRECTION.Read == direction) {
                if (name().startsWith(READ_PREFIX)) {
                    return name().substring(READ_PREFIX.length());
                }
            } else if (DIRECTION.Write == direction) {
                if (name().startsWith(WRITE_PREFIX)) {
                    return name().substring(WRITE_PREFIX.length());
                }
            } else {
                mLogger.error("invalid direction");
            }

            return name();
        }

        /**
         * Matches on the wire name, not the enum name, with a linear scan: "WHICHEXE" gives
         * READ_OPERATING_MODE, while "READ_OPERATING_MODE" or null gives unknown.
         */
        public static MSERIES_SERVICE_PORT_COMMAND getCommand(String commandName) {
            for (MSERIES_SERVICE_PORT_COMMAND cmd : MSERIES_SERVICE_PORT_COMMAND.values()) {
                // unknown has no command name
                if (cmd.getCommandName() != null && cmd.getCommandName().equals(commandName)) {
                    return cmd;
                }
            }
            return unknown;
        }
    }

    MSERIES_SERVICE_PORT_COMMAND command;

    public MSeriesServicePortCommand(MSERIES_SERVICE_PORT_COMMAND command) {
        // Passes the enum name rather than the wire name, so WHICHEXE is registered as
        // READ_OPERATING_MODE; for unknown both patterns are null.
        super(command.name(), command.getInputPattern(), command.getOutputPattern(), metadataFields, false, true);
        this.command = command;
    }
}
