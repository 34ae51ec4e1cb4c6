/*
 * Holds the state every task shares: name, parameters, handle, retry and start counters, cancel
 * flags, start time, error code, and error and additional info kept either as text or as a parsed
 * DOM element. All fields declared here are @XmlTransient, so JAXB sees this class only through
 * the overallId and id attributes, whose setters build handle objects on demand. afterUnmarshal
 * then makes sure a handle exists. The copy constructor copies configuration but not counters,
 * times or error info, and gives the copy a newly generated handle. resetForRetry returns the same
 * object to Initial for another attempt.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.importexport.InfoXml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.concurrent.Future;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *         See ITask for details
 */
@XmlRootElement(name = "taskCommonProperties")
@XmlType(name = "TaskCommonProperties", namespace = "http://taskengine.example/", propOrder = {
		"overallId", "id" })
public abstract class TaskCommonProperties extends ITask {

	// Divisor used by TaskBase.getElapsedTime to turn milliseconds into seconds.
	public static final int MillisInSecond = 1000;

	@XmlTransient
	private String name;
	// Set by TaskBase.internalSubmit and cleared by internalPause and resetForRetry; null whenever
	// the task is not queued.
	@XmlTransient
	protected Future<ITask> futureResult;
	@XmlTransient
	protected boolean isCleanup;

	protected TaskCommonProperties() {
		return;
	}

	protected TaskCommonProperties(TaskHandle overallHandle, String name) {
		// Wraps the given overall handle; unlike the copy constructor, generate() is not called
		// here.
		taskHandle = new TaskHandleInternal(overallHandle);
		this.name = name;
		return;
	}

	protected TaskCommonProperties(TaskCommonProperties other) {
		name = other.name;
		this.isCleanup = other.isCleanup;
		this.isCancelAllowed = other.isCancelAllowed;
		this.isCancelSubsequentPrevent = other.isCancelSubsequentPrevent;
		this.isInfoXml = other.isInfoXml;
		this.retries = other.retries;
		// A null parameter set stays null in the copy.
		if (null != other.parameters)
			parameters = new TaskParameters(other.parameters);

		// The copy gets a newly generated handle of its own, and the source's overall handle is
		// not carried over.
		taskHandle = new TaskHandleInternal();
		taskHandle.generate();

		return;
	}

	// --------- start common parameters-----------------------

	@Override
	public String getName() {
		return name;
	}

	@Override
	protected void setName(String name) {
		this.name = name;
	}

	@Override
	protected boolean getIsCleanup() {
		return this.isCleanup;
	}

	@Override
	protected void setIsCleanup(boolean isCleanup) {
		this.isCleanup = isCleanup;
	}

	@XmlTransient
	protected TaskParameters parameters = null;

	@Override
	public TaskParameters getParameters() {
		return parameters;
	}

	@Override
	public void setParameters(TaskParameters parameters) {
		this.parameters = parameters;
	}

	// unique id for this Task
	@XmlTransient
	private TaskHandleInternal taskHandle = null;

	@Override
	public TaskHandleInternal getTaskHandle() {
		return taskHandle;
	}

	protected void setTaskHandle(TaskHandleInternal taskHandle) {
		this.taskHandle = taskHandle;
		return;
	}

	@Override
	protected void resetForRetry() {
		// Clearing the start time makes TaskBase.call count the next step as a new attempt. The
		// old Future is cancelled without interrupting it, and the start-task counter starts again
		// at zero.
		clearStartTime();
		if (null != futureResult) {
			futureResult.cancel(false);
			futureResult = null;
		}
		state = ITask.TASK_STATE.Initial;
		setStartTaskAttemptCount(0);
	}

	// Returns the root element of the XML in the string, or null when the string is null, empty,
	// has no '<' or fails to parse; parse failures are logged, not thrown.
	private static Element parseStringToDom(String info) {
		if ((null == info) || info.isEmpty())
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// no DOCTYPE, so no external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(info);

			// skip any leading text before the first tag
			int ch = 0;
			// Marks before each read so reset() rewinds to just before the '<'; for example
			// "result: <a/>" is parsed from "<a/>".
			do {
				reader.mark(2);
				ch = reader.read();
			} while ((ch != '<') && (ch >= 0));
			// read() returns -1 at end of input, so a string without '<' is treated as plain text.
			if (ch < 0)
				return null; // has no xml tags.
			reader.reset();

			// parse string as dom tree.
			Document document = builder.parse(new InputSource(reader));
			// Only the root element is kept; the Document it belongs to is not stored.
			return document.getDocumentElement();
		} catch (ParserConfigurationException ex) {
			mLogger.error("Cannot convert string into DOM tree, could not create parser.", ex);
		} catch (SAXException ex) {
			mLogger.error("Cannot convert string into DOM tree, parsing error.", ex);
		} catch (IOException ex) {
			mLogger.error("Failed to read from input while parsing string into DOM tree.", ex);
		}
		return null;
	}

	@XmlTransient
	protected boolean isInfoXml;

	@Override
	protected boolean getIsInfoXml() {
		return this.isInfoXml;
	}

	@Override
	protected void setIsInfoXml(boolean isInfoXml) {
		this.isInfoXml = isInfoXml;
	}

	// Xml or any other text
	@XmlTransient
	String additionalInfo;

	@Override
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	@Override
	public void setAdditionalInfo(String additionalInfo) {
		// With isInfoXml set and text that parses, only the DOM is kept and the text becomes null;
		// text that does not parse stays as text.
		this.additionalInfo = additionalInfo;
		if (getIsInfoXml()) {
			Element node = parseStringToDom(additionalInfo);
			if (null != node) {
				this.additionalInfoXml = node;
				this.additionalInfo = null;
			}
		}
	}

	@XmlTransient
	Element additionalInfoXml = null;

	@Override
	public InfoXml getAdditionalInfoXml() {
		if (null == additionalInfoXml)
			return null;
		// Each call wraps the stored element in a new InfoXml.
		return new InfoXml(additionalInfoXml);
	}

	// error info and XML for the error info
	@XmlTransient
	String errorInfo = null;

	@Override
	public String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public void setErrorInfo(String errorInfo) {
		// Follows the same rule as setAdditionalInfo, so setIsInfoXml must come before this setter
		// for parsing to happen.
		this.errorInfo = errorInfo;
		if (getIsInfoXml()) {
			Element node = parseStringToDom(errorInfo);
			if (null != node) {
				this.errorInfoXml = node;
				this.errorInfo = null;
			}
		}
	}

	@XmlTransient
	Element errorInfoXml = null;

	@XmlTransient
	private String errorCode;

	@XmlTransient
	private Date startTime;

	@Override
	public InfoXml getErrorInfoXml() {
		if (null == errorInfoXml)
			return null;
		return new InfoXml(errorInfoXml);
	}

	// error code identifying the error type
	@Override
	protected String getErrorCode() {
		// TaskBase.getOverallErrorCode returns this only while the state is CompleteError.
		return errorCode;
	}

	@Override
	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	protected void setStartTimeNow() {
		startTime = new Date();
	}

	@Override
	protected void clearStartTime() {
		startTime = null;
	}

	// If/how the user can cancel this task
	@XmlTransient
	protected boolean isCancelAllowed = true;
	@XmlTransient
	protected boolean isCancelSubsequentPrevent;

	@Override
	protected boolean getIsCancelAllowed() {
		return isCancelAllowed;
	}

	@Override
	protected void setIsCancelAllowed(boolean isCancelAllowed) {
		this.isCancelAllowed = isCancelAllowed;
	}

	@Override
	protected boolean getIsCancelSubsequentPrevent() {
		return this.isCancelSubsequentPrevent;
	}

	@Override
	protected void setIsCancelSubsequentPrevent(boolean isCancelSubsequentPrevent) {
		this.isCancelSubsequentPrevent = isCancelSubsequentPrevent;
	}

	// if/how this can be be retried
	@XmlTransient
	protected byte retries = 1;

	@Override
	protected byte getRetries() {
		return retries;
	}

	@Override
	protected void setRetries(byte retries) {
		this.retries = retries;
	}

	// Incremented by TaskBase.call once per attempt and compared against retries there.
	@XmlTransient
	protected byte attempts = 0;

	@Override
	protected byte getAttemptCount() {
		return attempts;
	}

	@Override
	protected void setAttemptCount(byte attempts) {
		this.attempts = attempts;
	}

	// Counts CannotStartTaskException failures within one attempt against the limit in TaskBase.
	@XmlTransient
	protected int startTaskAttempts = 0;

	@Override
	protected int getStartTaskAttemptCount() {
		return this.startTaskAttempts;
	}

	@Override
	protected void setStartTaskAttemptCount(int attemptCount) {
		startTaskAttempts = attemptCount;
	}

	// ----------End common parameters ------------------------------

	@XmlAttribute(name = "overallId")
	protected String getOverallId() {
		// Null when either handle is missing, and JAXB then leaves out the overallId attribute.
		TaskHandleInternal handle = getTaskHandle();
		if (null == handle)
			return null;
		TaskHandle overallHandle = handle.getOverallTaskHandle();
		return (null == overallHandle ? null : (overallHandle.toString()));
	}

	protected void setOverallId(String overallId) {
		// During unmarshalling no handle may exist yet, so one is created; an existing overall
		// handle object is reused and overwritten through fromString.
		TaskHandleInternal handle = getTaskHandle();
		if (null == handle)
			handle = new TaskHandleInternal();
		TaskHandle overallHandle = handle.getOverallTaskHandle();
		if (null == overallHandle)
			overallHandle = new TaskHandle();
		overallHandle.fromString(overallId);
		handle.setOverallTaskHandle(overallHandle);
		taskHandle = handle;
	}

	@XmlAttribute(name = "id")
	protected String getId() {
		TaskHandleInternal handle = getTaskHandle();
		return (null == handle ? null : (handle.serialise()));
	}

	// Reuses a handle created by setOverallId if that ran first, so both attributes end up on the
	// same handle.
	protected void setId(String Id) {
		TaskHandleInternal handle = getTaskHandle();
		if (null == handle)
			handle = new TaskHandleInternal();
		handle.fromString(Id);
		taskHandle = handle;
	}

	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// A task read without an id attribute still gets a generated handle.
		if (null == getTaskHandle()) {
			// ensure that this object has a handle
			TaskHandleInternal handle = new TaskHandleInternal();
			handle.generate();
			taskHandle = handle;
		}
		return;
	}

	@Override
	void setOverallTaskHandle(TaskHandle handle) {
		TaskHandleInternal internalHandle = getTaskHandle();
		// When no handle exists, a new one is generated, giving the task its own id before the
		// overall handle is attached.
		if (null == this.getTaskHandle()) {
			internalHandle = new TaskHandleInternal();
			internalHandle.generate();
		}
		internalHandle.setOverallTaskHandle(handle);
		this.taskHandle = internalHandle;
	}

	protected String getMandatoryParameter(String name) {
		TaskParameters taskParameters = getParameters();
		if (null == taskParameters)
			throw new IllegalArgumentException(getTaskHandle() + "no parameters.");
		return taskParameters.getMandatoryParameter(getTaskHandle(), name);
	}

	protected String getOptionalParameter(String name) {
		// The cast selects the String overload, so a missing value yields null.
		return getParameter(name, (String) null);
	}

	protected String getParameter(String name, String defaultValue) {
		TaskParameters taskParameters = getParameters();
		// With no parameter set, every overload returns the given default instead of failing.
		if (null == taskParameters)
			return defaultValue;
		return taskParameters.get(name, defaultValue);
	}

	protected Integer getParameter(String name, Integer defaultValue) {
		TaskParameters taskParameters = getParameters();
		if (null == taskParameters)
			return defaultValue;
		return taskParameters.get(name, defaultValue);
	}

	protected boolean getParameter(String name, boolean defaultValue) {
		TaskParameters taskParameters = getParameters();
		if (null == taskParameters)
			return defaultValue;
		return taskParameters.get(name, defaultValue);
	}
}
