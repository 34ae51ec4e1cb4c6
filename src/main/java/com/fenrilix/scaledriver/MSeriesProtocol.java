package com.fenrilix.scaledriver;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MSeriesProtocol {

    /**
     * One log4j logger is shared by all the nested enums, so every unknown-code error is logged
     * under this class name.
     */
    protected static final Logger mLogger = Logger.getLogger(MSeriesProtocol.class.getName());

    //= Destination machine
    public static final short DESTINATION_BROADCAST = 255;
    /**
     * Destination codes fit an unsigned byte. They are held as short so that 253..255, like
     * DESTINATION_BROADCAST, stay positive after the masked read.
     */
    public static final short DESTINATION_SERVER = 254;
    public static final short DESTINATION_SELF = 253;
    /**
     * Default source_id of a new or cleared DataHead.
     */
    public static final short DESTINATION_HOST = 99;

    /**
     * Family codes travel as one unsigned byte in DataHead, so values must stay within 0..255.
     */
    public static enum MACHINE_FAMILY {
        MACHINE_FAMILY_UNKNOWN((short) 0),
        /**
         * Includes M2, M3, M5 series scales
         */
        M_SERIES((short) 32),
        /**
         * Included for future PC Server use, which will include more specialist devices such as
         * Returnable Containers Station
         */
        IM_SERIES((short) 33),
        /**
         * Included for future PC Server use, which will include more specialist devices such as
         * NCR 7875 and Pick (ITL) units.
         */
        RESERVED((short) 34);

        private final short intVal;

        private MACHINE_FAMILY(short intVal) {
            this.intVal = intVal;
        }

        /**
         * Filled by the static block below, after all constants exist. Enum constructors run
         * before this field is set, so they cannot register themselves here. Codes must be unique,
         * since a duplicate would replace the earlier constant in the map.
         */
        private static final Map<Short, MACHINE_FAMILY> lookup = new HashMap<Short, MACHINE_FAMILY>();

        static {
            for (MACHINE_FAMILY val : MACHINE_FAMILY.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public short getNumber() {
            return intVal;
        }

        /**
         * An unknown code is logged and mapped to MACHINE_FAMILY_UNKNOWN, never null, so callers
         * test for that value rather than catch an exception.
         */
        public static MACHINE_FAMILY fromNumber(short value) {
            MACHINE_FAMILY enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to MACHINE_FAMILY enum.");
                return MACHINE_FAMILY.MACHINE_FAMILY_UNKNOWN;
            }
            return enumVal;
        }
        
        /**
         * Exact, case-sensitive match: "M2 Series" and "M Series" both give M_SERIES. Null or any
         * other text, including "m series", throws IllegalArgumentException with no message,
         * unlike fromNumber, which falls back to unknown.
         */
        public static MACHINE_FAMILY fromMachineType(String value){
        	if("M2 Series".equals(value) || "M Series".equals(value)){
        		return MACHINE_FAMILY.M_SERIES;
        	}else if("IM Series".equals(value)){
        		return MACHINE_FAMILY.IM_SERIES;
        	}
        	//TODO: Add support for other Machine families
        	throw new IllegalArgumentException();
        }
    }

    /**
     * Codes travel as a two-byte unsigned char in DataHead. 25 has no constant, so it decodes to
     * COMMAND_UNKNOWN.
     */
    public static enum COMMAND {
        COMMAND_UNKNOWN((char) 0),
        SIGN_ON_MESSAGE((char) 1),
        SIGN_OFF_MESSAGE((char) 2),
        STORE_NAME_MESSAGE((char) 3),
        ADD_LABEL((char) 4),
        CHANGE_PRICE((char) 5),
        /**
         *
         * A Sales SignOn, which these days includes both Sales and Store SignOns.
         */
        SALES_MESSAGE((char) 6),
        /**
         * Used aswell for Strong Plu Codes.
         */
        BARCODE_FORMATS((char) 7),
        /**
         * Local and Remote
         */
        OPERATOR_TOTALS((char) 8),
        PLU_TOTALS((char) 9),
        GRAND_TOTALS((char) 10),
        RECEIPT_TOTALS((char) 11),
        HAND_TOTALS((char) 12),
        PLU_RECORD((char) 13),
        PLU_TEXT((char) 14),
        CURRENCY_RATES((char) 15),
        DATE_AND_TIME((char) 16),
        PROPORTIONAL_TARES((char) 17),
        NOMINAL_WEIGHTS((char) 18),
        STORED_TARE((char) 19),
        TAX_RATES((char) 20),
        OPERATOR_LOCK((char) 21),
        RECEIPT_RECORD((char) 22),
        TRANSACTION_STORE((char) 23),
        MACHINE_PARAMETERS((char) 24),
        DED_KEYS((char) 26),
        SINGLE_LABELTOTALS((char) 27),
        CLEAR_OPTRANSACTION((char) 28),
        LABEL_FORMATS((char) 29),
        WHOS_THE_SERVER((char) 30),
        /**
         * Can be used to display what compilation flags where used in the building of a driver
         * too.
         */
        NETWORK_MAP((char) 31),
        DUMP_DBASE((char) 32),
        NETWORK_STATUS((char) 33),
        NETWORK_TEST((char) 34),
        PLU_MSG_PROCESSED((char) 35),
        /**
         * Used to set Kg, Lb, or imperial switching on client servers.
         */
        METRIC_SWITCH((char) 36),
        LABEL_LOGO((char) 37),
        SERVICE_CONFIG((char) 38),
        DEPT_NAMES((char) 39),
        DEPT_ASSIGN((char) 40),
        DEPT_TOTALS((char) 41),
        /**
         * Used in local transactions and to disable local transactions at shutdown of a host
         * driver
         */
        TRANSACTION_STORE_MNGR((char) 42),
        MACH_TOTALS((char) 43),

        /**
         * used to allow print/label commands to be printed nicely
         */
        SCROLL_ASSIGN((char) 44),
        SCROLL_MESSAGE((char) 45),
        CARCASS_ORIGIN((char) 46),
        CARCASS_RACE((char) 47),
        CARCASS_CATEGORY((char) 48),
        /**
         * Applies to panel formats too.
         */
        CARCASS_FORMAT((char) 49),
        /**
         * Assigns barcodes to panel formats too.
         */
        CARCASS_BARCODE((char) 50),
        CARCASS_TOTALS((char) 51),
        SCALE_INQUIRY((char) 52),
        /**
         * Also used to clear daily totals, as daily totals are implioted by Machine Totals
         * existence.
         */
        CLEAR_ALL_TOTALS((char) 53),
        EURO_2002_ENABLED((char) 54),
        EEPROM_IMAGE((char) 55),
        /**
         * Key programming of Dynamic keyboard
         */
        KEY_PROG((char) 56),
        /**
         * Provides the no. of Keys on the Dyanmic Keyboard.
         */
        KEYDETAIL_KBD((char) 57),
        /**
         * A much nicer merging of Carcass and Carcass totals.
         */
        CARCASS_ALL_DATA((char) 58),
        /**
         * Driver Version and Scale firmware versioning details.
         */
        VERSION_DETAILS((char) 59),
        /**
         * A new Operator handling structure, which uses the integer based Operator ID to choose
         * records.
         */
        OPERATOR_DETAILS((char) 60),
        OPER_TRAINING_TXT((char) 61),
        DISCOUNT_RECORD((char) 62),
        DISCOUNT_TOTALS((char) 63),
        FUNCTION_SEC_LEVELS((char) 64),
        /**
         * Obsoleted already, but retired too
         */
        SWITCH_TO_CLIENTx((char) 65),
        /**
         * Used only by Windows 32 TWS XP and client TWS Linux >= v3
         */
        RECEIPT_DETAIL((char) 66),
        /**
         * No longer required
         */
        BLOCK_CHECK((char) 67),
        /**
         * One way synchronisation, such as time.
         */
        SYNC_MESSAGE((char) 68),
        /**
         * We should use one single audit list command, which is also used and highlighted by
         * reports which use Audit lists
         */
        AUDIT_LIST((char) 69),
        /**
         * These are Price Look up Group names
         */
        GROUP_NAMES((char) 70),
        /**
         * One Audit configuration structure.
         */
        AUDIT_CONFIG((char) 71),
        /**
         * e.g. Cash / Card / etc Keyboard keys
         */
        PAYMENT_KEY_RECORD((char) 72),
        /**
         * You don't punch transactions into TWS just like that. You have to watch them
         * accumulating throughout the day, and changing with time. You also have to manually delete
         * them comfortably.
         */
        BANKING_TRANSACTION((char) 73),
        GROUP_TOTALS((char) 74),
        HOURLY_TOTALS((char) 75),
        /**
         * Required especially for TWS Linux V3, to allow exiting of TWS background server from top
         * level menus. Audit lists exist, but where they will be stored within TWS Linux V3 is
         * unknown.
         */
        SECURITY_REPORT((char) 76),
        /**
         * This used to be called SYSTEM_LOG in TWS Linux, until the PC_SERVER special event log was
         * allocated this specific COMMAND message value. We rename this Operator_log (even though
         * this is the name of an actual structure), to distinguish it from the PC_SERVER System
         * log. The System Log is, in fact, fed back to the PC clients as well (it is delivered from
         * the exec process of PC_SERVER in section Control Block section #2).
         */
        OPERATOR_LOG((char) 77),
        /**
         * Required especially for TWS Linux V3, as required for IM scale support and to allow
         * exiting of TWS background server. Audit lists exist, but where they will be stored within
         * TWS Linux V3 is unknown.
         */
        REPORT_CONFIG((char) 78),
        /**
         * Used by Add ACCOUNT and update POST and PUT funcitons. Reports also use this structure
         * too.
         */
        ACCOUNT_FILE_RECORD((char) 79),
        /**
         * These are Accounts on record, which have received funds, thus funds received on account.
         */
        RECEIVED_ON_ACCOUNT((char) 80),
        /**
         * and the POST system, to allow banking to tie up on a per operator basis
         */
        CHECKOUT_OPERATOR((char) 81),
        BATCH_PROMO((char) 82),
        /**
         * Obsolete
         */
        CARCASS_DATA_NAME((char) 83),
        CARCASS_SETUP((char) 84),
        /**
         * Obsolete
         */
        CARCASS_ONLINE((char) 85),
        NETWORK_PARAMETERS((char) 86),
        CARCASS_AI((char) 87),
        CARCASS_CATEG((char) 88),
        CARCASS_BREED((char) 89),
        CARCASS_TYPE((char) 90),
        PRE_WEIGH_TRANSACTION((char) 91),
        CARCASS_PANEL_TEXT((char) 92),
        MANAGER_HOT_KEYS((char) 93),
        CUSTOM_MENU((char) 94),
        CARCASS_SPECIES((char) 95),
        /**
         * To allow for Function items to be protect by Security Levels.
         */
        FUNCTION_MANAGER_SECURITY_LEVELS((char) 96),
        /**
         * To allow for the above Function volatile levels to be set, on Server and remote Client
         * devices.
         */
        FUNCTION_MANAGER_SECURITY_LEVEL((char) 97),
        NUTRITIONAL((char) 98),
        NUTRITIONAL_TEXT((char) 99),
        /**
         * A secure audit log list of role based operation
         */
        SECURE_LOG((char) 100),
        /**
         * This totals structure can contain any Totals specific Driver based totals information.
         * When introduced it was to include the money purse totals, such as Coins, Notes, etc.
         */
        CASH_TOTALS((char) 101),
        REPORT_SEQUENCE_NUMBER((char) 102),
        PACKRUN((char) 103),
        PACKRUNDATA((char) 104),
        PACKRUNTOTALS((char) 105),
        INFO_LABEL((char) 106),
        OPERATOR_KEYBOARD((char) 107),
        AI_ALL((char) 108),
        CARCASS_SEARCH((char) 109),
        TRACENAME((char) 110),
        TRACESCHEME((char) 111),
        /**
         * This is one that applies to the Windows TWS PC, but as there is no Barcode command on
         * Linux, it is available there too.
         */
        VOUCHER((char) 112),
        FLEXCAP((char) 113),
        TOTALSBATCH((char) 114),
        EMAIL_DETAILS((char) 115),
        ALERT_SETUP((char) 116),
        EMAIL_PROXY((char) 117),
        TRACEABILITY_RECORD_SEARCH((char) 118),
        P5200_KEYPROG((char) 119),
        KEYB_TEMPLATE((char) 120),
        ASSETINFO((char) 121),
        LINK_PLU_TO_LOT_NO_AND_GTIN((char) 122),
        /**
         * "{": Data is a COMMON_LOG structure
         */
        EVENT_LOG((char) 123),
        /**
         * "|"
         */
        PACK_RUN_QUICK_CHANGE((char) 124),
        /**
         * "}"
         */
        MIX_N_MATCH((char) 125),
        /**
         * "~": Used by driver to construct a standardised Fiscal message competent file for an
         * Authority.
         */
        REPORT_FISCAL_MESSAGE((char) 126),
        PLUDATAPRINT((char) 127),
        /**
         * EUMESA MCC used only.
         */
        MACHNETCONFIG((char) 128),
        EFT((char) 129);

        private final char intVal;

        private COMMAND(char intVal) {
            this.intVal = intVal;
        }

        private static final Map<Character, COMMAND> lookup = new HashMap<Character, COMMAND>();

        static {
            for (COMMAND val : COMMAND.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public char getNumber() {
            return intVal;
        }

        /**
         * An unmatched code logs an error and returns COMMAND_UNKNOWN. A code of 0 returns the
         * same constant without a log line, because it is a real key.
         */
        public static COMMAND fromNumber(char value) {
            COMMAND enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to COMMAND enum.");
                return COMMAND.COMMAND_UNKNOWN;
            }
            return enumVal;
        }
    }

    /**
     * Not read from the wire here; STATUS maps each of its codes onto one of these. Numbers need
     * not be listed in order, but must be unique for fromNumber.
     */
    public static enum MX100_STATUS {
        /**
         * Shares -1 with STATUS.STATUS_UNKNOWN, but the two belong to separate enums.
         */
        STATUS_UNKNOWN((short) (-1)),
        MX100_NO_ERROR((short) 0),

        /**
         * General error which means a command was not successful.
         */
        MX100_CMD_NOT_SUCCESSFUL((short) 60),
        /**
         * General error which means that the Promotion Allocation File is corrupt.
         */
        MX100_PROMO_DATA_LOST((short) 62),

        MX100_INVALID_VIEW_MARKER((short) 75),
        MX100_LABEL_DATA_LOST((short) 76),
        MX100_TRANSACTION_DATA_LOST((short) 77),
        MX100_TEXT_DATA_LOST((short) 78),
        
        // 111
        /**
         * General error which means A command error occurred from within an PC communications
         * driver.
         */
        MX100_COMMAND_ERROR((short) 111),
        // 112
        MX100_TRANSMISSION_ERROR((short) 112),
        
        MX100_MEMORY_FULL((short) 113),
       // 114
        /**
         * General error which means Returned when the PC attempts to send, but could not contact
         * the MX100. Also returned when a response from the MX100 times out. Not returned from the
         * Emulator.
         */
        MX100_MACHINE_BUSY((short) 114),
     // 115
        MX100_NO_RESPONSE((short) 115),
        // 116
        /**
         * New error code to indicate problem communicating with an Interface Communications Box
         * when using setterminal command
         */
        MX100_INTERFACE_BOX_ERROR((short) 116),
        
        /**
         * 117: No Serial port information present (in Interface Box Ini file)
         */
        MX100_NO_SERIAL((short) 117),
       // 118
        MX100_ISC_MACHINE_OFFLINE((short) 118),
        // 119
        /**
         * error code to refer to offline, and now a new for 220 upwards. This code refers to local
         * mode
         */
        MX100_ISC_MACHINE_LOCAL((short) 119),
        // 126
        MX100_FATAL_RANGE_ERROR((short) 126),
        // 127
        MX100_WRONG_RESPONSE((short) 127),
        // 131
        /**
         * No Data Returned by the MX100. This means that the Get command returned nothing, and
         * therefore, the buffer was left uninitialised.
         */
        MX100_NO_DATA((short) 131),
     // 135
        MX100_IMPOSSIBLE_DATA((short) 135),
        // 139
        MX100_UNKNOWN_ERROR((short) 139),
        // 150
        MX100_NO_WINDOWS_DLL_SOCKET((short) 150),
        // 151
        /**
         * 151: when trying to create an out file for winsock
         */
        MX100_CANNOT_CREATE_BACKEND_FILE((short) 151),
        // 152
        /**
         * 152: no comms type specified when trying to connect
         */
        MX100_NO_COMMUNICATIONS_TYPE((short) 152),
        // 153
        /**
         * 153: Cannot set socket non-blocking
         */
        MX100_CANNOT_SET_NON_BLOCKING((short) 153),
        // 154
        MX100_INVALID_HOST_NAME((short) 154),
        // 155
        /**
         * 155: Invalid host address
         */
        MX100_INVALID_HOST_ADDRESS((short) 155),
        // 156
        /**
         * 156: Cannot resolve host address
         */
        MX100_CANNOT_RESOLVE_HOST_ADDRESS((short) 156),
        // 157
        MX100_INVALID_PORT_SERVICE_NUMBER((short) 157),
        // 158
        MX100_INVALID_PORT_SERVICE_NAME((short) 158),
        // 159
        /**
         * 159: Cannot resolve service
         */
        MX100_CANNOT_RESOLVE_PORT_SERVICE((short) 159),
        // 160
        MX100_CANNOT_CONNECT_TO_SOCKET((short) 160),
        // 161
        /**
         * 161: Cannot create a socket
         */
        MX100_CANNOT_CREATE_SOCKET((short) 161),
        // 162
        /**
         * 162: Cannot output to serial channel
         */
        MX100_CANNOT_OUTPUT_TO_SERIAL((short) 162),
        // 163
        /**
         * 163: Cannot output to socket
         */
        MX100_CANNOT_OUTPUT_TO_SOCKET((short) 163),
     // 164
        MX100_NO_RESPONSE_FROM_SOCKET((short) 164),
        // 165
        /**
         * 165: Cannot open DPE control structure
         */
        MX100_CANNOT_OPEN_DPE_CTL((short) 165),
        // 166
        /**
         * 166: Invalid internet protocol
         */
        MX100_BERKEL_INVALID_PROTOCOL((short) 166),
        // 168
        /**
         * 168: Cannot find entry in Rapid file
         */
        MX100_CANNOT_FIND_ENTRY_DPE((short) 168),
        // 170
        /**
         * Call Failed to connect (the modem managed this, but the response returned back to the
         * driver, didn't). Also, this means the line is BUSY very often.
         */
        MX100_TAPI_CALL_FAILED_TO_CONNECT((short) 170),
        // 171
        MX100_NO_TAPI_DEVICE((short) 171),
        // 172
        MX100_FAILED_TO_INIT_TAPI((short) 172),
        // 173
        MX100_TAPI_LINE_GET_ID_FAILED((short) 173),
        // 174
        MX100_FAILED_TO_CREATE_TAPI_VARSTRING((short) 174),
        // 175
        MX100_FAILED_TO_OPEN_TAPI_LINE((short) 175),
        // 176
        MX100_TAPI_MESSAGE_THREAD_FAILED((short) 176),
        
        MX100_FAILED_TAPI_CALL((short) 177),
       // 178
        MX100_TAPI_READ_ERROR((short) 178),
        // 179
        MX100_TAPI_WRITE_ERROR((short) 179),
        // 180
        MX100_CHANNEL_NOT_OPEN((short) 180),
        // 181
        MX100_CANNOT_CREATE_SESSION_STRUCTURE((short) 181),
        // 182
        MX100_CANNOT_BIND_TO_SOCKET((short) 182),
     // 183
        MX100_FAILED_TO_LISTEN((short) 183),
        // 184
        MX100_FAILED_TO_ACCEPT_CONNECTION((short) 184),
        // 185
        MX100_FOUND_XM((short) 185),
        // 186
        /**
         * 186: Logo or LCD bitmap invalid
         */
        MX100_INVALID_BITMAP((short) 186),
        // 187
        /**
         * 187: Cannot find Bitmap, as no X5 scale or X2 scale available
         */
        MX100_CANNOT_FIND_BITMAP((short) 187),
        // 188
        /**
         * 188: Cannot find import/export version file
         */
        MX100_CANNOT_FIND_VERSION_FILE((short) 188),
        // 189
        MX100_INVALID_KEY_TYPE((short) 189),
        // 190
        MX100_INVALID_KEY_RANGE((short) 190),
        // 191
        MX100_INVALID_PRODUCT((short) 191),
        // 192
        MX100_LOCAL_MODE((short) 192),
     // 196
        MX100_ROUTING_ERROR((short) 196),
        // 197
        MX100_TOO_MANY_CONNECTIONS((short) 197),
        // 287
        MX100_DRIFACE_ERROR((short) 287),
        // 396
        MX100_WRONG_SCALE_VERSION((short) 396),
        // 399
        /**
         * Barcode isn't unique, which is needed for scanners to work properly.
         */
        MX100_BARCODE_NOT_UNIQUE((short) 399),
        // 415
        /**
         * 415: Cannot find currency file
         */
        MX100_CANNOT_FIND_CURRENCY_FILE((short) 415),
        // 416
        /**
         * 416: Invalid currency symbol
         */
        MX100_INVALID_CURRENCYSYMBOL((short) 416),
        // 417
        /**
         * 417: Machine offline (e.g. in multiplexed environment)
         */
        MX100_MACHINE_OFFLINE((short) 417),
     // 419
        /**
         * 419: Carcasses failed to insert into tow away order
         */
        MX100_FAILED_CARCASS_INSERT((short) 419),
        // 421
        /**
         * 421: Cannot open barcode change
         */
        MX100_CANNOT_OPEN_BARCODECH((short) 421),
        // 422
        /**
         * 422: Cannot find entry in barcode change
         */
        MX100_CANNOT_FIND_ENTRY_BARCODECH((short) 422),
        // 423
        /**
         * 423: Cannot open code change file
         */
        MX100_CANNOT_OPEN_CODECH((short) 423),
        // 424
        /**
         * 424: Cannot find entry in codechange
         */
        MX100_CANNOT_FIND_ENTRY_CODECH((short) 424),
        // 425
        /**
         * 425: Problem with Labels
         */
        MX100_LABEL_ERROR((short) 425),
        // 428
        MX100_UNICODE_FILE((short) 428),
        // 429
        /**
         * 429: Problem with scale transactions
         */
        MX100_TRANSACTION_ERROR((short) 429),
        // 433
        /**
         * 433: Problem with scale logo
         */
        MX100_LOGO_ERROR((short) 433),
        // 434
        /**
         * Data Record contains too many fields (max is 60)
         */
        MX100_LABEL_TOO_MANY_FIELDS((short) 434),
        // 435
        MX100_LABEL_COMMAND_SUB_FUNCTION((short) 435),
        // 436
        MX100_LABEL_FORMAT_ID((short) 436),
     // 437
        MX100_CVN_VERSION((short) 437),
        // 447
        MX100_INVALID_LABEL_FIELD((short) 447),
        // 468
        /**
         * 468: Cannot decypher requested Product operation
         */
        MX100_INVALID_GM_OPERATION((short) 468),
        // 469
        /**
         * 469: Data required for scales product operation/action is corrupt or invalid
         */
        MX100_INVALID_GM_DATA((short) 469),
        // 470
        /**
         * 470: Scale(s) supports only Single Period Products, so no product commands work
         */
        MX100_SCALE_SUPPORTS_SINGLE_PERIOD((short) 470),
        // 471
        /**
         * 471: Scale supports no GM's, i.e. scale machine GM department was set to zero which
         * illegal
         */
        MX100_ILLEGAL_MACHINE_DEPT((short) 471),
        // 472
        /**
         * 472: PC driver is configured to support more GM's than the scale(s)
         */
        MX100_TOO_MANY_GMS((short) 472),
        // 473
        /**
         * 473: Only Numeric IP addresses are supported by socket connections right now over sockets
         */
        MX100_ONLY_NUMERIC_IP_ADDRESSES((short) 473),
        // 474
        /**
         * 474: printer.ini file not found
         */
        MX100_PRINTER_INI_NOT_FOUND((short) 474),
     // 478
        MX100_NO_SUBST_FILE((short) 478),
        // 479
        MX100_INVALID_SECTION_ID((short) 479),
        // 480
        MX100_ROLL_WIDTH_ERROR((short) 480),
        // 485
        MX100_INVALID_PROMO((short) 485),
        // 486
        MX100_INVALID_LINK((short) 486),
        // 487
        MX100_INVALID_DYNAMIC_KEYBOARD((short) 487),
        // 488
        MX100_CANNOT_OPEN_CH((short) 488),
        // 490
        MX100_CANNOT_DELETE_TRACE((short) 490),
        // 763
        MX100_ILLEGAL_TEXT_SCROLL_MESSAGE((short) 763),
        // 764
        MX100_ILLEGAL_LOGO_SCROLL_MESSAGE((short) 764),
        // 489
        MX100_CANNOT_OPEN_MXCONVERT((short) 489),
        // 491
        MX100_IM_LABEL_ERROR((short) 491),
        // 999
        MX100_TFTP_SERVER_NOT_RUNNING((short) 999),
        // 652
        MX100_SCALE_SETTING_CMD_FAILED((short) 652);

        private final short intVal;

        private MX100_STATUS(short intVal) {
            this.intVal = intVal;
        }

        private static final Map<Short, MX100_STATUS> lookup = new HashMap<Short, MX100_STATUS>();

        static {
            for (MX100_STATUS val : MX100_STATUS.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public short getNumber() {
            return intVal;
        }

        /**
         * An unmatched code logs an error and returns STATUS_UNKNOWN rather than null.
         */
        public static MX100_STATUS fromNumber(short value) {
            MX100_STATUS enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to MX100_STATUS enum.");
                return MX100_STATUS.STATUS_UNKNOWN;
            }
            return enumVal;
        }
    }

    /**
     * Signed 16-bit codes carried in the DataHead status field. Each constant also names an
     * MX100_STATUS for callers that report in that scheme.
     */
    public static enum STATUS {
    	/**
    	 * Built with the one-argument constructor, so an unrecognised status reports
    	 * MX100_TRANSMISSION_ERROR.
    	 */
    	STATUS_UNKNOWN((short) -1),
        SUCCESS((short) 0, MX100_STATUS.MX100_NO_ERROR),
        // System call failed (no memory) or file Error encountered
        ERR_NOMEM((short) (-1101), MX100_STATUS.MX100_MEMORY_FULL),
        ERR_SEMAPHORE((short) (-1102)),
        ERR_INTERNAL((short) (-1103)),
        ERR_OVERFLOW((short) (-1104)),
        ERR_MSG_TOO_BIG((short) (-1105)),
        ERR_TIMEOUT((short) (-1106)),
        ERR_SHUTDOWN((short) (-1107)),
        // <err> contains information of the faulty field.
        ERR_INVALID_DATA((short) (-1108), MX100_STATUS.MX100_IMPOSSIBLE_DATA),
        ERR_BAD_PARAMETER((short) (-1109)),
        ERR_NO_RESPONSE((short) (-1111)),
        /**
         * Not acknowledged: Server was busy
         */
        ERR_NO_ACKNOWLEDGE((short) (-1112), MX100_STATUS.MX100_MACHINE_OFFLINE),
        ERR_TRANSFER_ERR((short) (-1113)),
        // IP address of the node is not known to the driver.
        ERR_IP_NOT_KNOWN((short) (-1115), MX100_STATUS.MX100_MACHINE_OFFLINE),
        ERR_UNEXPECTED_MSG((short) (-1116)),
        ERR_UNEXPECTED_ACTION((short) (-1117)),
        ERR_LOST_CACHE((short) (-1118)),
        ERR_BUSY((short) (-1119)),
        /**
         * No data, e.g. a get product operation response was received with zero length
         */
        ERR_NO_DATA((short) (-1120), MX100_STATUS.MX100_NO_DATA),
        /**
         * Lock request refused
         */
        ERR_LOCK_REQ_REFUSED((short) (-1121)),
        /**
         * EUMESA: Server comms failed during a scale command, and 
         * retries are pointless, as state unstable
         */
        ERR_SERVER_COMMS_FAILED((short) (-1122)),
        /**
         * Machine is in local mode
         */
        ERR_LOCAL_MODE((short) (-1124), MX100_STATUS.MX100_LOCAL_MODE),
        // EUMESA only
        ERR_NO_TOTALS_FOUND((short) (-1125), MX100_STATUS.MX100_NO_ERROR),
        // Protocol type not recognized
        ERR_PORT_UNKNOWN((short) (-1126)),
        /**
         * Could not add item to DB as requested id is duplicate
         */
        ERR_DUPLICATE_ID((short) (-1127)),
        /**
         * Could not add item to Ip table as requested address is duplicate
         */
        ERR_DUPLICATE_IP((short) (-1128)),
        // Could not open requested network channel.
        ERR_INVALID_CHANNEL((short) (-1129)),
        ERR_TAX_OVERFLOW((short) (-1130)),
        ERR_TOTAL_OVERFLOW((short) (-1132)),
        /**
         * Operator is logged on in another machine
         */
        ERR_OP_IN_USE((short) (-1133)),
        /**
         * Machine is logged in on in anther operator region (ie this means operator is not logged
         * in on that mc)
         */
        ERR_MC_IN_USE((short) (-1134)),
        /**
         * Operator is logged on in another machine in same region.
         */
        ERR_LOGGED_ON_OTHER_MC((short) (-1135)),
        /**
         * Operator is not logged on
         */
        ERR_OP_NOT_LOGGED_ON((short) (-1136)),
        /**
         * Rolling Counts mismatch in transaction store
         */
        ERR_ROLLING_COUNT_MISMATCH((short) (-1137)),
        /**
         * Unsupported CVN number or windows version
         */
        ERR_UNSUPPORTED_CVN((short) (-1141), MX100_STATUS.MX100_CVN_VERSION),
        /**
         * Logo file or logo on scale is invalid
         */
        ERR_INVALID_LOGO((short) (-1142)),
        ERR_NO_LOGO_SPACE((short) (-1143), MX100_STATUS.MX100_INVALID_BITMAP),
        /**
         * Unknown product operation request
         */
        ERR_INVALID_PRODUCT_OPERATION((short) (-1146), MX100_STATUS.MX100_INVALID_GM_OPERATION),
        /**
         * Product record is absent or corrupt
         */
        ERR_INVALID_PRODUCT_DATA((short) (-1147), MX100_STATUS.MX100_INVALID_GM_DATA),
        /**
         * Receipt record is absent
         */
        ERR_RECEIPT_NOT_FOUND((short) (-1148), MX100_STATUS.MX100_NO_ERROR),
        /**
         * Server received corrupt data
         */
        ERR_RECVD_DATA_IS_CORRUPT((short) (-1149)),
        /**
         * data record is corrupt
         */
        ERR_STORED_DATA_IS_CORRUPT((short) (-1150)),
        /**
         * No space for data record
         */
        ERR_NO_SPACE_FOR_DATA((short) (-1151)),
        /**
         * Required hardware is not present
         */
        ERR_NO_HARDWARE((short) (-1152)),
        /**
         * data is wrong and can't be set by this method of coding
         */
        ERR_DATA_UNMODIFIABLE((short) (-1153), MX100_STATUS.MX100_IMPOSSIBLE_DATA),
        // PLU directory is full
        ERROR_PLU_DIR_FULL((short) (-1200)),
        ERROR_PLU_MEM_FULL((short) (-1201), MX100_STATUS.MX100_MEMORY_FULL),
        // PLU number is illegal
        ERROR_PLU_NUMBER_ILLEGAL((short) (-1202)),
        // Plu is addressable but, code is not present in PLU directory
        ERROR_PLU_NOT_FOUND((short) (-1203), MX100_STATUS.MX100_NO_ERROR),
        //  Plu %x not found, invalid index directory, then code not present in PLU directory
        ERROR_PLU_FILE_CORRUPT((short) (-1204)),
        /**
         * Maps to MX100_NO_ERROR, so checking only getMx100Status() cannot tell it apart from
         * SUCCESS.
         */
        PLU_LAST_PLU((short) (-1205), MX100_STATUS.MX100_NO_ERROR),
        // Code is addressable but does not exist in the PLU
        ERROR_INVALID_PLU((short) (-1206)),
        ERROR_BARCODE_NOT_UNIQUE((short) (-1207), MX100_STATUS.MX100_BARCODE_NOT_UNIQUE),

        /**
         * Also maps to MX100_NO_ERROR; only the STATUS value itself distinguishes it from SUCCESS.
         */
        KEYB_UPDT_FAILED((short) (-1501), MX100_STATUS.MX100_NO_ERROR),

        // Carcass Records List is full
        ERR_CARCASS_STORES_FULL((short) (-1606)),    
        // Carcass wasn't found in Carcass store
        ERR_CARCASS_PANEL_NOT_FOUND((short) (-1609)),
        // Cannot create any more records in file DB_CARCASSTD
        ERR_CARCASS_TOTALS_FULL((short) (-1610)),
        /**
         * Traceability Record not found
         */
        ERR_TRAC_SCHEME_NOT_FOUND((short) (-1634));

        private final short intVal;
        private final MX100_STATUS mx100status;

        /**
         * Every status declared without a second argument, STATUS_UNKNOWN included, reports
         * MX100_TRANSMISSION_ERROR.
         */
        private STATUS(short intVal) {
            this(intVal, MX100_STATUS.MX100_TRANSMISSION_ERROR);
        }

        private STATUS(short intVal, MX100_STATUS mx100status) {
            this.intVal = intVal;
            this.mx100status = mx100status;
        }

        private static final Map<Short, STATUS> lookup = new HashMap<Short, STATUS>();

        static {
            for (STATUS val : STATUS.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public short getNumber() {
            return intVal;
        }

        /**
         * Never null, because every constant gets a value from one of the two constructors.
         */
        public MX100_STATUS getMx100Status() {
            return mx100status;
        }

        /**
         * An unknown code falls back to STATUS_UNKNOWN (-1). A received -1 returns that same
         * constant without a log line.
         */
        public static STATUS fromNumber(short value) {
            STATUS enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to STATUS enum.");
                return STATUS.STATUS_UNKNOWN;
            }
            return enumVal;
        }
    }
    

    /**
     * Action codes travel as one unsigned byte, so they must stay within 0..255.
     */
    public static enum ACTION {
        ACTION_UNKNOWN((short) 0),
        /**
         * This serves the dual purpose of being able to both sign on a new machine, and overwrite
         * a previous signon, by passing an empty source String, or a different one from the
         * original. This allow overwriting from NetServer also.
         */
        UPDATE((short) 85),
        REQUEST((short) 81),
        CLEAR((short) 67),
        UPDATE_REQUEST((short) 68),
        CLEAR_REQUEST((short) 76);

        private final short intVal;

        private ACTION(short intVal) {
            this.intVal = intVal;
        }

        private static final Map<Short, ACTION> lookup = new HashMap<Short, ACTION>();

        static {
            for (ACTION val : ACTION.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public short getNumber() {
            return intVal;
        }

        public static ACTION fromNumber(short value) {
            ACTION enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to ACTION enum.");
                return ACTION.ACTION_UNKNOWN;
            }
            return enumVal;
        }
    }

    /**
     * Endian markers are single bytes on the wire, 'N' or 'H', held here as chars.
     */
    public static enum ENDIAN {
    	ENDIAN_UNKNOWN((char) 0),
    	NETWORK('N'),
        HOST('H');

        private final char intVal;

        private ENDIAN(char intVal) {
            this.intVal = intVal;
        }

        private static final Map<Character, ENDIAN> lookup = new HashMap<Character, ENDIAN>();

        static {
            for (ENDIAN val : ENDIAN.values()) {
                lookup.put(val.getNumber(), val);
            }
        }

        public char getNumber() {
            return intVal;
        }

        public static ENDIAN fromNumber(char value) {
            ENDIAN enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to ENDIAN enum.");
                return ENDIAN.ENDIAN_UNKNOWN;
            }
            return enumVal;
        }
    }

    /**
     * Direction travels as one signed byte, so codes must stay below 128 for the unmasked read to
     * match them.
     */
    public static enum DIRECTION {
    	DIRECTION_UNKNOWN((byte) 0),
    	/**
    	 * Sending an invitation and not an answer.
    	 */
        INITIAL((byte) 'I'),
        /**
         * Sending an answer.
         */
        RESPONSE((byte) 'R');

        private final byte intVal;

        private DIRECTION(byte intVal) {
            this.intVal = intVal;
        }
        private static final Map<Byte, DIRECTION> lookup = new HashMap<Byte, DIRECTION>();

        static {
            for (DIRECTION val : DIRECTION.values()) {
                lookup.put(val.getNumber(), val);
            }
        }
        public byte getNumber() {
            return intVal;
        }

        public static DIRECTION fromNumber(byte value) {
            DIRECTION enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to DIRECTION enum.");
                return DIRECTION.DIRECTION_UNKNOWN;
            }
            return enumVal;
        }
    }
    /**
     * Channel travels as one unsigned byte. CHANNEL_UNKNOWN's -1 is never received back as itself:
     * it is written as 0xFF and read as 255.
     */
    public static enum CHANNEL {
        CHANNEL_UNKNOWN((short) -1),
        Main((short) 0),
        Background((short) 1),
        Synchronisation((short) 2),
        Host((short) 3),
        DCU((short) 4);

        private final short intVal;

        private CHANNEL(short intVal) {
            this.intVal = intVal;
        }
        private static final Map<Short, CHANNEL> lookup = new HashMap<Short, CHANNEL>();

        static {
            for (CHANNEL val : CHANNEL.values()) {
                lookup.put(val.getNumber(), val);
            }
        }
        public short getNumber() {
            return intVal;
        }

        public static CHANNEL fromNumber(short value) {
            CHANNEL enumVal = lookup.get(value);
            if (null == enumVal) {
                mLogger.error("Could not convert from " + value + " to CHANNEL enum.");
                return CHANNEL.CHANNEL_UNKNOWN;
            }
            return enumVal;
        }
    }
    
    /**
     * Thirty opaque bytes carried ahead of the DataHead. Nothing here interprets them; they are
     * written back exactly as read.
     */
    static class ContBlock {

        /**
         * Every instance allocates pEmptyBlock at this size, so read and write always move exactly
         * 30 bytes.
         */
        public static final byte byteLength = 30;
        /**
         * Contains an empty block of data
         */
        byte pEmptyBlock[];

        /**
         * The new array is zero-filled, so a fresh block writes 30 zero bytes.
         */
        public ContBlock() {
            pEmptyBlock = new byte[byteLength];
        }

        /**
         * Does nothing, so ABcmdheader.clear() leaves the control block bytes as they were.
         */
        public void clear() {
        }

        public ContBlock(ByteBuffer bytes) {
            pEmptyBlock = new byte[byteLength];
            read(bytes);
        }

        /**
         * Needs 30 bytes remaining. With fewer, ByteBuffer.get throws BufferUnderflowException and
         * transfers nothing.
         */
        public final void read(ByteBuffer bytes) {
            bytes.get(pEmptyBlock);
        }

        public ContBlock(DataInput bytes) throws IOException {
            pEmptyBlock = new byte[byteLength];
            read(bytes);
        }

        /**
         * Blocks until all 30 bytes arrive. End of input before that throws EOFException.
         */
        public final void read(DataInput bytes) throws IOException {
        	bytes.readFully(pEmptyBlock);
        }

        public void write(ByteBuffer bytes) {
            bytes.put(pEmptyBlock);
        }

        public void write(DataOutput bytes) throws IOException {
            bytes.write(pEmptyBlock);
        }

    }


    /**
     * Fixed 21-byte header that follows the ContBlock. The ByteBuffer and DataInput/DataOutput
     * paths must encode every field identically, so a change to one pair of methods needs the same
     * change in the other.
     */
    static class DataHead {

        /**
         * The 21 bytes are the fields in wire order: version 2, length 2, source 1, destination 1,
         * family 1, direction 1, channel 1, command 2, action 1, status 2, block number 1, block
         * count 1, endian 1, send sequence 4. Adding, moving or resizing a field in read or write
         * must change this count, and ABcmdheader.byteLength with it.
         */
        public static final byte byteLength = 21;
        /**
         * 19 is byteLength minus the two-byte commandVersionNumber that opens the head, so it
         * counts everything after the version.
         */
        public static final byte byteLengthExcludingVersionNumber = 19;

        /**
         * This version number is required to allow for backward compatibility.
         */
        short commandVersionNumber;
        /**
         * The total length of the whole response packet, including the data head.
         */
        char length = 0;
        /**
         * The source machine.
         */
        short source_id = DESTINATION_HOST;
        /**
         * The destination machine.
         */
        short dest_id = DESTINATION_SELF;
        /**
         * Until set, a fresh head writes 0 for family, command and action, and -1 for status.
         */
        MACHINE_FAMILY family = MACHINE_FAMILY.MACHINE_FAMILY_UNKNOWN;
        /**
         * Indicates whether an invitation or answer is sent. TODO: Replace with a header flag
         */
        DIRECTION command_or_response = DIRECTION.INITIAL;
        /**
         * The channel the message is sent on.
         * MSERIES_INITIAL_BYTE = Main, MSERIES_RESPONSE_BYTE = Background. MSERIES_PHANTOM_BYTE = sync,
         * see section General Functions for a more detailed explanation of the Synchronisation
         * channel. MSERIES_HOST_INITIAL_BYTE = Host, and MSERIES_HOST_RESPONSE_BYTE = DCU.
         */
        CHANNEL initial_or_acknowledge = CHANNEL.Main;
        /**
         * Determines the command to be performed. Refer to section MSERIES_COMMAND Types. Note that
         * MSERIES_COMMAND type MSERIES_LABEL_FORMATS is the same as MSERIES_INVOKE_LABEL_FORMAT (IN-
         * VOKE_MACHINE_LABEL_FORMAT, to be precise), except that MSERIES_LABEL_FORMATS is used for
         * viewing or amending the actual label formats, while the other command is only used for
         * viewing a list of them in a Dialog, and then instructing the machine to print a certain
         * one selected by the operator. Thus AN OUTLINED INPUT REQUIRED FIELD is only valid for
         * MSERIES_LABEL_FORMATS command.
         */
        COMMAND command_type = COMMAND.COMMAND_UNKNOWN;
        /**
         * Used for 1 of 4 different actions requested of the Scale or Scale server. Refer to
         * section MSERIES_ACTION Types.
         */
        ACTION action = ACTION.ACTION_UNKNOWN;
        /**
         * This is set by the head of a response to any error encountered while attempting to send.
         * If it is MSERIES_OK then status is not very important to us. Other commands can be used to
         * find out the details of any machines which may be offline or busy.
         */
        STATUS status = STATUS.STATUS_UNKNOWN;
        /**
         * Used only by Network Manager, which is a spooler/receives used as input to a protocol
         * stream in a gated Network Machine. The driver automatically fills in the appropriate
         * sequence numbers according to the MSERIES_ACTION requested to send. A tcp/ip Operating
         * System socket will break up send messages that are too big into smaller ones, so to
         * prevent this from happening we can send messages in chunks. Description of Network
         * Manager can be found, although still very brief, in Network Manager Description
         * documentation. If an MSERIES_ACTION_UPDATE is requested it increments as every
         * intermediatery block is sent. The final block (complete) or MSERIES_ACTION_REQUEST type
         * messages sends one identifier only, the End block. The MsgBlockId's are separate for
         * each operating channel.
         */
        short blockNum = 1;
        /**
         * Used only by Network Manager. The total numbers of blocks send so far in a complete
         * transmission, including the End block.
         */
        short numBlocks = 1;
        /**
         * Used by MSERIES_GRAPHICS_DATA commands, to indicate that receiving side should process the
         * bytes in Network byte ordering, Host byte ordering, etc
         */
        ENDIAN endian = ENDIAN.NETWORK;
        /**
         * Holds an unsigned 32-bit value, 0 to 4294967295, in a long so it never turns negative.
         */
        long sendsequence = 0;

        /**
         * Restores the same values as the field initialisers. If a default changes in one place it
         * must change in the other, or a cleared head will differ from a new one.
         */
        public void clear() {
            /**
             * This version number is required to allow for backward compatibility.
             */
            commandVersionNumber = 0;
            /**
             * The total length of the whole response packet, including the data head.
             */
            length = 0;
            /**
             * The source machine.
             */
            source_id = DESTINATION_HOST;
            /**
             * The destination machine.
             */
            dest_id = DESTINATION_SELF;
            family = MACHINE_FAMILY.MACHINE_FAMILY_UNKNOWN;
            /**
             * Indicates whether an invitation or answer is sent.
             */
            command_or_response = DIRECTION.INITIAL;
            /**
             * The channel the message is sent on.
             */
            initial_or_acknowledge = CHANNEL.Main;
            /**
             * Determines the command to be performed.
             */
            command_type = COMMAND.COMMAND_UNKNOWN;
            /**
             * Used for 1 of 4 different actions requested of the Scale or Scale server. Refer to
             * section
             */
            action = ACTION.ACTION_UNKNOWN;
            /**
             * This is set by the head of a response to any error encountered while attempting to
             * send. If it is MSERIES_OK then status is not very important to us. Other commands can be
             * used to find out the details of any machines which may be offline or busy.
             */
            status = STATUS.STATUS_UNKNOWN;
            /**
             * Used only by Network Manager, MSERIES_ACTION_UPDATE types
             */
            blockNum = 1;
            /**
             * Used only by Network Manager, MSERIES_ACTION_REQUEST types
             */
            numBlocks = 1;
            /**
             * Used by MSERIES_GRAPHICS_DATA commands, to indicate that receiving side should process the
             * bytes in Network byte ordering, Host byte ordering, etc
             */
            endian = ENDIAN.NETWORK;
            sendsequence = 0;
        }

        /**
         * Leaves every field at its initialiser: source DESTINATION_HOST, destination
         * DESTINATION_SELF, one block of one, network endian.
         */
        public DataHead() {}

        public DataHead(ByteBuffer bytes) {
            read(bytes);
        }

        /**
         * Relative gets, so the buffer position advances by exactly 21 bytes. Multi-byte fields
         * follow the buffer's own byte order. Only a big-endian buffer, the ByteBuffer default,
         * yields the same values as the DataInput path. With fewer than 21 bytes remaining a
         * BufferUnderflowException is thrown, and the fields read before it have already been
         * overwritten.
         */
        public final void read(ByteBuffer bytes) {
            commandVersionNumber = bytes.getShort();
            length = bytes.getChar();
            // Masking keeps the byte unsigned: 0xFF reads as 255, which is DESTINATION_BROADCAST,
            // rather than -1.
            source_id =(short) (bytes.get() & 0xFF);
            dest_id =(short) (bytes.get() & 0xFF);
            // An unrecognised family byte is logged and replaced by MACHINE_FAMILY_UNKNOWN.
            // Decoding carries on rather than failing. The original byte is not kept, so writing
            // this head back sends 0 in its place.
            family = MACHINE_FAMILY.fromNumber((short) (bytes.get() & 0xFF));
            // Read signed with no mask; this still matches because both DIRECTION codes are ASCII
            // letters below 128.
            command_or_response = DIRECTION.fromNumber(bytes.get());
            // Unsigned, so a byte of 0xFF becomes 255 and never equals CHANNEL_UNKNOWN's -1. It
            // still decodes to CHANNEL_UNKNOWN, through the not-found path that logs an error.
            initial_or_acknowledge = CHANNEL.fromNumber((short) (bytes.get() & 0xFF));
            // Two-byte unsigned command code. Values with no COMMAND constant, such as 25, decode
            // to COMMAND_UNKNOWN.
            command_type = COMMAND.fromNumber(bytes.getChar());
            action = ACTION.fromNumber((short) (bytes.get() & 0xFF));
            // Status is a signed 16-bit value, so negative codes such as -1101 arrive exactly as
            // written.
            status = STATUS.fromNumber(bytes.getShort());
            blockNum =(short) (bytes.get() & 0xFF);
            numBlocks =(short) (bytes.get() & 0xFF);
            endian = ENDIAN.fromNumber((char) bytes.get());
            // The mask undoes sign extension and keeps the sequence unsigned: bytes FF FF FF FF
            // give 4294967295, not -1.
            sendsequence = (bytes.getInt() & 0xFFFFFFFFL);
        }

        public DataHead(DataInput bytes) throws IOException {
            read(bytes);
        }

        /**
         * Same field order and sizes as the ByteBuffer read, but DataInput is always big-endian.
         * Running out of input throws EOFException, with the earlier fields already replaced.
         */
        public final void read(DataInput bytes) throws IOException {
            commandVersionNumber = bytes.readShort();
            length = bytes.readChar();
            // readUnsignedByte already returns 0..255, so no mask is needed.
            source_id =(short) bytes.readUnsignedByte();
            dest_id =(short) bytes.readUnsignedByte();
            family = MACHINE_FAMILY.fromNumber((short) bytes.readUnsignedByte());
            command_or_response = DIRECTION.fromNumber(bytes.readByte());
            initial_or_acknowledge = CHANNEL.fromNumber((short) bytes.readUnsignedByte());
            command_type = COMMAND.fromNumber(bytes.readChar());
            action = ACTION.fromNumber((short) bytes.readUnsignedByte());
            status = STATUS.fromNumber(bytes.readShort());
            blockNum =(short) bytes.readUnsignedByte();
            numBlocks =(short) bytes.readUnsignedByte();
            // Unsigned here, so bytes above 127 become chars 128..255 instead of the sign-extended
            // chars of the ByteBuffer path. Both miss the lookup and give ENDIAN_UNKNOWN.
            endian = ENDIAN.fromNumber((char) bytes.readUnsignedByte());
            sendsequence = (bytes.readInt() & 0xFFFFFFFFL);
        }

        /**
         * Writes the 21 bytes in the order read consumes them. The narrowing casts keep only the
         * low 8 bits: a blockNum of 256 goes out as 0, and CHANNEL_UNKNOWN's -1 goes out as 0xFF,
         * which reads back as 255.
         */
        public void write(ByteBuffer bytes) {
            bytes.putShort(commandVersionNumber);
            bytes.putChar(length);
            bytes.put((byte) source_id);
            bytes.put((byte) dest_id);
            bytes.put((byte) family.getNumber());
            bytes.put(command_or_response.getNumber());
            bytes.put((byte) initial_or_acknowledge.getNumber());
            // Two bytes, unsigned; every command code, the highest being 129, fits.
            bytes.putChar(command_type.getNumber());
            bytes.put((byte) action.getNumber());
            bytes.putShort(status.getNumber());
            bytes.put((byte) blockNum);
            bytes.put((byte) numBlocks);
            bytes.put((byte) endian.getNumber());
            // The cast keeps the low 32 bits, so 4294967295 goes out as FF FF FF FF. Larger values
            // wrap.
            bytes.putInt((int)sendsequence);
        }
        
        /**
         * DataOutput.write(int) emits only the low 8 bits of its argument, which does the work of
         * the byte casts in the ByteBuffer writer. The stream is always big-endian, so it matches
         * the ByteBuffer writer only when that buffer is big-endian.
         */
        public void write(DataOutput bytes) throws IOException {
            // writeChar writes the low 16 bits, so a negative version number produces the same two
            // bytes writeShort would.
            bytes.writeChar(commandVersionNumber);
            bytes.writeChar(length);
            bytes.write( source_id );
            bytes.write( dest_id );
            bytes.write(family.getNumber());
            bytes.write(command_or_response.getNumber());
            bytes.write(initial_or_acknowledge.getNumber());
            bytes.writeChar(command_type.getNumber());
            bytes.write(action.getNumber());
            bytes.writeShort(status.getNumber());
            bytes.write(blockNum);
            bytes.write(numBlocks);
            bytes.write(endian.getNumber());
            bytes.writeInt((int)sendsequence);
        }

    }

    /**
     * Control block followed by data head, 51 bytes in all.
     */
    static class ABcmdheader {

        /**
         * Sum of the two block sizes, 30 + 21 = 51 bytes, in the order they are read and written.
         * The sum is a constant that must still fit a byte, so the two blocks together cannot grow
         * past 127 bytes without changing the type.
         */
        public static final byte byteLength = ContBlock.byteLength + DataHead.byteLength;
        /**
         * an empty PC Comms Block, so protocol and Endianess can be sorted out.
         */
        ContBlock controlBlock;
        /**
         * Data Head Block
         */
        DataHead dataHeader;

        /**
         * Fresh header: 30 zero bytes of control block followed by a DataHead holding its
         * defaults.
         */
        public ABcmdheader() {
            controlBlock = new ContBlock();
            dataHeader = new DataHead();
        }

        /**
         * Control block first, then data head. This is their order on the wire, so swapping the
         * two lines breaks decoding.
         */
        public ABcmdheader(ByteBuffer bytes) {
            controlBlock = new ContBlock(bytes);
            dataHeader = new DataHead(bytes);
        }

        public ABcmdheader(DataInput bytes) throws IOException {
            controlBlock = new ContBlock(bytes);
            dataHeader = new DataHead(bytes);
        }

        /**
         * Only the data head is reset. The control block keeps whatever bytes it last held.
         */
        public void clear() {
            controlBlock.clear();
            dataHeader.clear();
        }

        /**
         * The declared IOException is never raised by ByteBuffer reads; a short buffer surfaces as
         * BufferUnderflowException instead.
         */
        public void read(ByteBuffer bytes) throws IOException {
            controlBlock.read(bytes);
            dataHeader.read(bytes);
        }

        public void read(DataInput bytes) throws IOException {
            controlBlock.read(bytes);
            dataHeader.read(bytes);
        }

        public void write(ByteBuffer bytes) {
            controlBlock.write(bytes);
            dataHeader.write(bytes);
        }

        public void write(DataOutput bytes) throws IOException {
            controlBlock.write(bytes);
            dataHeader.write(bytes);
        }
    }

    /**
     * Date and Time format data structure.
     */
    class MOSAICDATETIME {

        /**
         * Six two-byte fields, 6 × 2 = 12 bytes, in the order the constructor and write use. The
         * class is not static, so building one needs an enclosing MSeriesProtocol instance.
         */
        public static final byte byteLength = 12;
        char day;
        char month;
        char year;
        char hour;
        char min;
        char sec;

        /**
         * Follows the buffer's byte order. With fewer than 12 bytes remaining a
         * BufferUnderflowException is thrown after some fields are already set.
         */
        public MOSAICDATETIME(ByteBuffer bytes) {
            day = bytes.getChar();
            month = bytes.getChar();
            year = bytes.getChar();
            hour = bytes.getChar();
            min = bytes.getChar();
            sec = bytes.getChar();
        }

        public void write(ByteBuffer bytes) {
            bytes.putChar(day);
            bytes.putChar(month);
            bytes.putChar(year);
            bytes.putChar(hour);
            bytes.putChar(min);
            bytes.putChar(sec);
        }

    }

}
