package mxi.bridge.memory.messages;

import com.fenrilix.mxi.constants.CONNECTIVITY;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Console Node POJO maps to a node from a category / array on the Console Tree view
 * 
 */
public class ConsoleNodeMsg implements Serializable {
	private static final long serialVersionUID = -4449499918703268488L;

	public static class SyncStatus implements Serializable {
		private static final long serialVersionUID = 5773801162299979869L;
		public int status;
		public Long timestamp;

		public SyncStatus() {

		}

		/**
		 * @param status
		 * @param timestamp
		 */
		public SyncStatus(final int status, final Long timestamp) {
			this.status = status;
			this.timestamp = timestamp;
		}

	}

	private long id;
	private long nodeId;
	private long nodeTypeId;
	private Long parentId;
	private String optimizationId;
	private Map<String, SyncStatus> statusMap = new HashMap<String, SyncStatus>();

	private String name;
	private List<ConsoleNodeMsg> children = new ArrayList<ConsoleNodeMsg>();
	private Map<String, String> attributes = new HashMap<String, String>();
	private boolean active = false;

	private long statusCode;

	/**
	 * Connectivity Status
	 */
	private CONNECTIVITY connStatusId = CONNECTIVITY.NONE;

	/**
	 * If not set, it defaults to -1
	 */
	private long connCheckTime = -1;

	private int sdmCapable = 1;// default is 1

	/**
	 * If not set, it defaults to false
	 */
	private boolean connectivityWarningsPresent = false;
	
	@Getter @Setter private Long nextRUAAction;
	
	//Firmware upgrade properties
	@Getter @Setter private String availableVersion;
	
	@Getter @Setter private Integer firmwareStatus;

	@Getter @Setter private String application;
	@Getter @Setter private String platform;
	@Getter @Setter private String version;
	
	@Getter @Setter private String scaleType;
	@Getter @Setter private String scaleModel;

	public ConsoleNodeMsg() {
		super();
	}

	/**
	 * @param id
	 * @param nodeId
	 * @param type
	 * @param name
	 * @param statusMap
	 * @param sdmCapable
	 */
	public ConsoleNodeMsg(final long id, final long nodeId, final long type,
			final String name, final Map<String, SyncStatus> statusMap,
			final int sdmCapable) {
		this.id = id;
		this.nodeId = nodeId;
		this.nodeTypeId = type;
		this.name = name;
		this.statusMap = statusMap;
		this.sdmCapable = sdmCapable;
	}

	/**
	 * @param id
	 * @param nodeId
	 * @param type
	 */
	public ConsoleNodeMsg(final long id, final long nodeId, final long type) {
		super();
		this.id = id;
		this.nodeId = nodeId;
		this.nodeTypeId = type;

	}

	/**
	 * 
	 * @param id
	 * @param nodeTypeStr
	 */
	public ConsoleNodeMsg(final long id, final String nodeTypeStr) {
		super();
		this.id = id;
		this.nodeTypeId = Long.parseLong(nodeTypeStr);
	}

	public void addChild(final ConsoleNodeMsg child) {
		this.children.add(child);
	}

	public void addChildren(final List<ConsoleNodeMsg> children) {
		this.children.addAll(children);
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public long getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(final long nodeId) {
		this.nodeId = nodeId;
	}

	public long getNodeTypeId() {
		return this.nodeTypeId;
	}

	public void setNodeTypeId(final long nodeTypeId) {
		this.nodeTypeId = nodeTypeId;
	}

	public Long getParentId() {
		return this.parentId;
	}

	public void setParentId(final Long parentId) {
		this.parentId = parentId;
	}

	public Map<String, SyncStatus> getStatusMap() {
		return this.statusMap;
	}

	public void setStatusMap(final Map<String, SyncStatus> statusMap) {
		this.statusMap = statusMap;
	}

	public long getId() {
		return this.id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public List<ConsoleNodeMsg> getChildren() {
		return this.children;
	}

	public void setChildren(final List<ConsoleNodeMsg> children) {
		this.children = children;
	}

	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	public void setAttributes(final Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public long getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(final long statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the connCheckTime
	 */
	public long getConnCheckTime() {
		return this.connCheckTime;
	}

	/**
	 * @param connCheckTime
	 *            the connCheckTime to set
	 */
	public void setConnCheckTime(final long connCheckTime) {
		this.connCheckTime = connCheckTime;
	}

	/**
	 * @return the connStatusId
	 */
	public CONNECTIVITY getConnStatusId() {
		return this.connStatusId;
	}

	/**
	 * @param connStatusId
	 *            the connStatusId to set
	 */
	public void setConnStatusId(final CONNECTIVITY connStatusId) {
		this.connStatusId = connStatusId;
	}

	/**
	 * @return the sdmCapable
	 */
	public int getSdmCapable() {
		return this.sdmCapable;
	}

	/**
	 * @param sdmCapable
	 *            the sdmCapable to set
	 */
	public void setSdmCapable(final int sdmCapable) {
		this.sdmCapable = sdmCapable;
	}

	/**
	 * @return the optimizationId
	 */
	public String getOptimizationId() {
		return this.optimizationId;
	}

	/**
	 * @param optimizationId
	 *            the optimizationId to set
	 */
	public void setOptimizationId(final String optimizationId) {
		this.optimizationId = optimizationId;
	}

	/**
	 * @return whether connectivity warnings are present
	 */
	public boolean isConnectivityWarningsPresent() {
		return this.connectivityWarningsPresent;
	}

	/**
	 * @param hasConnectivityWarnings
	 *            whether connectivity warnings are present
	 */
	public void setIsConnectivityWarningsPresent(final boolean hasConnectivityWarnings) {
		this.connectivityWarningsPresent = hasConnectivityWarnings;
	}
}
