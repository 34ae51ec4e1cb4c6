/*
 * Holds only public static constants, with no methods or state, so that connection check code
 * shares one set of names. The constants are string keys, status values, NETMAP element and
 * attribute names, property and title keys, colour names and a few int flags.
 */
package mxi.bridge.memory.messages;

/**
 * This class contains all the constants that are used for connection check.
 * 
 * 
 */
public class ConnectionCheckComponent {
	/**
	 * Keys for connection check result items; CONNECTIVITY_STATUS and TIME_STAMP hold the
	 * lowercase strings "connStatus" and "time" rather than their own names, so code that matches
	 * raw strings must use those values.
	 */
	public static final String TREE_ITEM_RESULT= "TREE_ITEM_RESULT";
	public static final String INMEMORY_ID = "INMEMORY_ID";
	public static final String BATCH_ID = "BATCH_ID";
	public static final String CONNECTIVITY_STATUS = "connStatus";
	public static final String TIME_STAMP = "time";
	
	/**
	 * Each status value equals its constant's name, so a status string read back can be compared
	 * to these constants with equals.
	 */
	public static final String UNKNOWN = "UNKNOWN";
	public static final String OFFLINE = "OFFLINE";
	public static final String ONLINE = "ONLINE";
	public static final String DELETED = "DELETED";
	public static final String DISABLED = "DISABLED";
	public static final String ONLINE_WITH_WARNINGS = "ONLINE_WITH_WARNINGS";
	public static final String PING = "PING";
	public static final String TRACEROUTE = "TRACEROUTE";
	public static final String SDMCAPABLE = "SDMCAPABLE";
	public static final String NETWORK_STATUS = "NETWORK_STATUS";
	public static final String LOCKOUT = "LOCKOUT";
	
	public final static String VERSION = "VERSION";
	public final static String APPLICATION = "APPLICATION";
	public final static String PLATFORM = "PLATFORM";
	
	public final static String PROTOCOL = "PROTOCOL";
	public final static String TYPEID = "TYPEID";
	public final static String SCALE_TYPE= "SCALE_TYPE";
	public final static String SCALE_MODEL= "SCALE_MODEL";
	
	public final static String EMPTY_STRING="";
	
	// Firmware upgrade constants
	public static final String AVAILABLE_VERSION = "AVAILABLE_VERSION";
	public static final String FIRMWARE_STATUS = "FIRMWARE_STATUS";
	public final static String NEXT_UPGRADE_TIME = "NEXT_UPGRADE_TIME";

	/**
	 * Default int values for the SDMCAPABLE and LOCKOUT fields; both are 0.
	 */
	public static final int DEFAULT_SDMCAPABLE = 0;
	public static final int DEFAULT_LOCKOUT = 0;
	
	/**
	 * Names for a NETMAP element, its SCALE entries and their attributes; they are case-sensitive
	 * strings, so Mid, MIDS, ScaleType and ModelNumber must match exactly wherever they are
	 * compared.
	 */
	public static final String NETMAP_ELEMENT_NAME = "NETMAP";
	public static final String NETMAP_SCALE_ELEMENT_NAME = "SCALE";
	public static final String NETMAP_SCALE_MACHINE_ID_ATTRIBUTE_NAME = "Mid";
	public static final String NETMAP_SCALE_ONLINE_ATTRIBUTE_NAME = "Online";
	public static final String NETMAP_SCALE_ISC_ATTRIBUTE_NAME = "ISC";
	/**
	 * The only ISC attribute value that has a constant here; any other ISC value has to be handled
	 * without one.
	 */
	public static final String NETMAP_SCALE_ISC_ATTRIBUTE_VALUE_CLIENT = "Client";
	
	public static final String NETMAP_SCALE_MACHINE_ID_SHORT_ATTRIBUTE_NAME = "MIDS";
	public static final String NETMAP_SCALE_MACHINE_NAME_ATTRIBUTE_NAME = "Name";
	public static final String NETMAP_SCALE_MACHINE_SCALE_TYPE_ATTRIBUTE_NAME = "ScaleType";
	public static final String NETMAP_SCALE_MACHINE_MODEL_NUMBER_ATTRIBUTE_NAME = "ModelNumber";
	
	public static final String NETMAP_SCALE_MACHINE_IP_ADDRESS_ATTRIBUTE_NAME = "IP";
	
	/**
	 * Property keys use dotted lowercase names and titles use camel-case names, so each lookup
	 * needs its matching constant rather than a name built by hand.
	 */
	public static final String CONN_CHECK_TITLE="connCheck";
	public static final String RESULT_PROPERTY = "result.propery";
	public static final String RESULT_SUMMARY_PROPERTY ="result.summary.propery";
	public static final String RESULT_TITLE ="resultConnCheck";
	public static final String RESULT_SUMMARY_TITLE ="resultStatusConnCheck";
	
	public static final String NODE_NAME_PROPERTY = "node.name.propery";
	public static final String NODE_ID_PROPERTY = "node.id.propery";
	public static final String NODE_ID_TITLE="scaleNameConnCheck";
	public static final String UPDATE_PROPERTY = "update.propery";
	public static final String WAITING_KEY = "connectionCheckResultInitialValue";
	
	/**
	 * Int flags for update state, 0 for not updated and 1 for updated, followed by colour names as
	 * lowercase strings.
	 */
	public static final int NOT_UPDATED = 0;
	public static final int UPDATED = 1;
	public static final String GREEN_COLOR = "green";
	public static final String RED_COLOR = "red";
	public static final String ORANGE_COLOR = "orange";
	public static final String BLACK_COLOR = "black";

}
