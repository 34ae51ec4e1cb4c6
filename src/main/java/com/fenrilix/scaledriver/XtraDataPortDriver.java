package com.fenrilix.scaledriver;

import com.fenrilix.data.Transformer;
import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.component.processingthread.MxApiInputStream;
import com.fenrilix.mxi.component.processingthread.MxApiOutputStream;
import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Payload;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.ValueXml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of IScaleDriver that can be used to connect to a XM/XT series scale using
 * the MxApi streams.
 * <br />
 * <br />
 * Supported scale series:
 * <ul>
 * <li>XM Series</li>
 * <li>XT Series</li>
 * <li>XTB Series</li>
 * </ul>
 * 
 */
public abstract class XtraDataPortDriver extends ScaleDriverBase {
	/** Standard logger. */
	protected static final Logger mLogger = Logger.getLogger(XtraDataPortDriver.class.getName());

	/**
	 * Phrase that identifies this as being for XM hardware - base type
	 */
	protected static final String XM_SCALE_TYPE_PREFIX = "XM";

	/**
	 * Phrase that identifies this as being for XT hardware - base type
	 */
	protected static final String XT_SCALE_TYPE_PREFIX = "XT";

	/**
	 * Phrase that identifies this as being for XTB hardware - derived from XT/
	 */
	protected static final String XTB_SCALE_TYPE_PREFIX = "XTB";

	/**
	 * Firmware number that scales must have in order to be recognized as XT series.
	 */
	protected static final String XT_SCALE_FIRMWARE = "ABR30-000341";

	/**
	 * Firmware number that scales must have in order to be recognized as XTB series.
	 */
	protected static final String XTB_SCALE_FIRMWARE = "ABR30-000413";

	/**
	 * Scale type name for XT device.
	 */
	public static final String XT_SCALE_TYPE_NAME = "XT Series";

	/**
	 * Scale type name for XTB device.
	 */
	public static final String XTB_SCALE_TYPE_NAME = "XTB Series";

	/**
	 * Scale type name for XM device.
	 */
	public static final String XM_SCALE_TYPE_NAME = "XM Series";

	/**
	 * Stream reads/writes are performed via this reference.
	 */
	protected MxApiInputStream inputStream = null;

	/**
	 * MxApi messages are sent to the stream via this object.
	 */
	protected MxApiOutputStream outputStream = null;

	/**
	 * Cached scale banner.
	 */
	protected Payload banner = null;

	/**
	 * Requested scale type and version.
	 */
	protected String requestedScaleType, requestedScaleVersion;

	/**
	 * Discovered scale type and version.
	 */
	protected String scaleType, scaleVersion, scaleSchemaVersion, scaleModel;

	/**
	 * Creates instance of the driver.
	 * 
	 * @param underlyingInputStream response stream.
	 * @param underlyingOutputStream instruction stream.
	 * @param scaleType expected scale type.
	 * @param scaleVersion expected scale version. can be null to request no verification during auto-phase.
	 * @throws UnsupportedScaleException if specified type isn't supported. 
	 */
	public XtraDataPortDriver(
		InputStream underlyingInputStream,
		OutputStream underlyingOutputStream,
		String scaleType, 
		String scaleVersion)
	throws UnsupportedScaleException {
		// The type is validated before any stream is wrapped, so an unsupported type throws
		// without creating the Mx streams.
		this(scaleType, scaleVersion);
		setInputStream(underlyingInputStream);
		setOutputStream(underlyingOutputStream);
	}

	/**
	 * Initialize the class but no connections are established yet.
	 * 
	 * @param scaleType expected scale type.
	 * @param scaleVersion expected scale version. can be null to request no verification during auto-phase.
	 * @throws UnsupportedScaleException if specified type isn't supported.
	 */
	protected XtraDataPortDriver(String scaleType, String scaleVersion)
	throws UnsupportedScaleException {
		requestedScaleType = scaleType;
		requestedScaleVersion = scaleVersion;
		// equals on a null type is false, so a null requested type is rejected too.
		if(false
			|| XM_SCALE_TYPE_NAME.equals(scaleType)
			|| XT_SCALE_TYPE_NAME.equals(scaleType)
			|| XTB_SCALE_TYPE_NAME.equals(scaleType)
		) {}
		else {
			throw new UnsupportedScaleException("ScaleType=" + scaleType + " is not supported by this driver. class=" + this.getClass().getCanonicalName());
		}
	}


	/**
	 * @return the scale type to be used for validator.
	 */
	@Override
	String getValidatorScaleType() {
		// Every supported series, including XT and XTB, is validated under the XM type name. Only
		// the schema version taken from the banner differs.
		return XM_SCALE_TYPE_NAME;
	}

	/**
	 * @return the scale version to be used for validator.
	 */
	@Override
	String getValidatorScaleVersion() {
		// This stays null until checkBanner has run and again after close, so a transform before
		// then passes a null version to the Transformer.
		return scaleSchemaVersion;
	}

	/**
	 * @return scale type (set through IScale interface).
	 */
	@Override
	public String getScaleType() {
		return requestedScaleType;
	}

	/**
	 * @return scale version detected from the banner.
	 */
	@Override
	public String getScaleVersion() {
		return scaleVersion;
	}

	/**
	 * Set the stream that responses will be read from scale.
	 * @param underlyingInputStream response stream.
	 */
	protected final void setInputStream(InputStream underlyingInputStream) {
		inputStream = new MxApiInputStream(underlyingInputStream, true);
	}

	/**
	 * Set the stream that instructions will be sent to scale.
	 * @param underlyingOutputStream instruction stream.
	 */
	protected final void setOutputStream(OutputStream underlyingOutputStream) {
		outputStream = new MxApiOutputStream(underlyingOutputStream);
	}

	/**
	 * Close the connection to the scale.
	 * <br/>
	 * <b>Nothing else can be called after calling close.</b>
	 */
	@Override
	public void close()
	throws IOException {
		// The protected constructor leaves the streams null, so close must tolerate a driver that
		// never had streams set.
		if(null != inputStream) {
			inputStream.close();
		}
		if(null != outputStream) {
			outputStream.close();
		}

		// Only discovered data is cleared; the requested type and version survive. Any later
		// getBannerField call throws because the banner is null.
		banner = null;
		scaleType = null;
		scaleVersion = null;
		scaleSchemaVersion = null;
		scaleModel = null;
	}

	/**
	 * Helper class to pass extra data through CommandStateData 
	 */
	private static class CommandStateDataXtra extends CommandStateDataBase {
		Instruction transformedInstruction;
		ResponseBatch responseBatch;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	CommandStateDataBase createStateData() {
		return new CommandStateDataXtra();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	boolean isResponseExpected(Instruction instruction, CommandStateDataBase stateData) {
		return true; // this driver only supports a single mode of operation - that includes a response for every request.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	boolean isSendExpected(Instruction instruction, CommandStateDataBase stateData) {
		return true; // this driver only supports a single mode of operation - that includes an instruction for every request.
	}

	/**
	 * Transform the MXI instruction to it's canonical format.
	 * @param instruction original instruction.
	 * @return transformed instruction.
	 * @throws ValidationException if the instruction cannot be transformed or is invalid.
	 */
	@Override
	Instruction transformInstruction(Instruction instruction, CommandStateDataBase stateData)
		throws ValidationException {

		// keep the original instruction before transforming.
		stateData.instruction = instruction;
		// The schema version comes from the banner, so instructions can only be transformed for
		// the connected scale after checkBanner.
		return Transformer.transform(getValidatorScaleType(), getValidatorScaleVersion(), instruction);
	}

	/**
	 * Store the transformed instruction; no binary form is produced.
	 * @param instruction transformed instruction.
	 * @return always null.
	 */
	@Override
	byte[] packInstruction(Instruction instruction, CommandStateDataBase stateData) {
		// the instruction is written as-is by sendInstruction.
		((CommandStateDataXtra)stateData).transformedInstruction = instruction;
		// The null binary is ignored by sendInstruction, which prints the instruction stored
		// above. packInstruction must therefore run before every send.
		return null;
	}

	/**
	 * Send the instruction to the scale.
	 * @throws CommandStillExecutingException if the command is not finished executing.
	 */
	@Override
	void sendInstruction(byte[] binary, CommandStateDataBase stateData)
		throws IOException, CommandStillExecutingException {

		stateData.step = COMMAND_STEP.sending;
		// The step is set before writing, so if print throws, the state still shows sending.
		outputStream.print(((CommandStateDataXtra)stateData).transformedInstruction);
	}

	/**
	 * Read the response from the scale.
	 * @throws CommandStillExecutingException if the command is not finished executing.
	 */
	@Override
	byte[] readResponse(Instruction instruction, CommandStateDataBase stateData)
		throws IOException, CommandStillExecutingException {

		stateData.step = COMMAND_STEP.receiving;
		CommandStateDataXtra sd = (CommandStateDataXtra)stateData;
		// A fresh batch for each read keeps results from an earlier command from mixing into this
		// one.
		sd.responseBatch = new ResponseBatch();
		inputStream.read(sd.responseBatch, true);
		return null;
	}

	/**
	 * Hand over the response batch read by readResponse.
	 * @param instruction original instruction.
	 * @param stateData state holding the response read from the scale.
	 * @return the response batch.
	 */
	@Override
	ResponseBatch unpackResponse(Instruction instruction, CommandStateDataBase stateData, byte[] binary) {
		CommandStateDataXtra sd = (CommandStateDataXtra)stateData;
		ResponseBatch rb = sd.responseBatch;
		// Clearing the field hands the batch over once. A second unpack without a new read returns
		// null.
		sd.responseBatch = null;
		return rb;
	}

	/**
	 * Transform the scale response into the format specified by the instruction.
	 * @param instruction original instruction.
	 * @param responseBatch scale response.
	 * @return the response, unchanged.
	 */
	@Override
	ResponseBatch transformResponse(Instruction instruction, ResponseBatch responseBatch) {
		return responseBatch;
	}

	/**
	 * Return specified banner field or throws.
	 * @param name the field name.
	 * @return the field value.
	 * @throws IOException if the banner isn't populated.
	 */
	String getBannerField(String name)
	throws IOException {
		// The banner is null before readBanner has succeeded and after close.
		if(null == banner) {
			throw new IOException("Sequence error - connection is not open.");
		}
		return banner.getValueString(name);
	}

	/**
	 * Throws if not compatible with the scale, otherwise populates auto-phase data.
	 * @throws UnsupportedScaleException if the scale is of an unknown type.
	 */
	void checkBanner()
	throws IOException, UnsupportedScaleException {
		// Only type, version and schema are required below. A null firmware number fails both XT
		// firmware checks, so an XT scale is rejected instead.
		String attrScaleType = getBannerField("ScaleType");
		String attrScaleVersion = getBannerField("ScaleVersion");
		String attrSchemaNumber = getBannerField("Schema Number");
		String attrModelNumber = getBannerField("ModelNumber");
		String attrFirmwareNumber = getBannerField("FirmwareNumber");

		if(false
			|| null == attrScaleType
			|| null == attrScaleVersion
			|| null == attrSchemaNumber) {
			String details = "ScaleVersion=" + attrScaleVersion + " SchemaNumber=" + attrSchemaNumber + " ScaleType=" + attrScaleType + " ModelNumber=" + attrModelNumber;
			throw new UnsupportedScaleException("Field was missing from banner, cannot determine auto-phase information. " + details);
		}

		// The banner gives the bare type, so "XT" becomes "XT Series" here to match the
		// *_SCALE_TYPE_NAME constants. An XTB banner type would become "XTB Series", which also
		// falls into the XT branch below.
		scaleType = attrScaleType + " Series";
		scaleVersion = attrScaleVersion;
		scaleSchemaVersion = attrSchemaNumber;
		scaleModel = attrModelNumber;

		// A version mismatch is only logged. The connection proceeds with the detected version.
		if(null != requestedScaleVersion && !scaleVersion.equals(requestedScaleVersion)) {
			mLogger.info("Expected scale version='" + requestedScaleVersion + "' detected scale version='" + scaleVersion + "'");
		}

		mLogger.info("Determining whether scale type is '" + requestedScaleType + "'");
		// For the XT/XTB series, firmware is used to differentiate
		//  the base series from the batch series.
		boolean supportedScale = false;
		// the banner reports an XT type for both XT and XTB scales,
		// so the firmware number decides which one it is
		if( scaleType.startsWith("XT") && scaleType.endsWith(" Series") )
		{
			// XT series requested and XT firmware present
			if (XT_SCALE_TYPE_NAME.equals(requestedScaleType) && XT_SCALE_FIRMWARE.equals( attrFirmwareNumber ) )
				supportedScale = true;
			else if ( XTB_SCALE_TYPE_NAME.equals(requestedScaleType) && XTB_SCALE_FIRMWARE.equals( attrFirmwareNumber ) )
				supportedScale = true;
			else
				supportedScale = false;
		}
		else if(scaleType.equals(requestedScaleType)) {
			supportedScale = true;
		}

		if(!supportedScale) {
			String message = "Scale type is not '" + requestedScaleType + "'";
			mLogger.error(message);
			throw new UnsupportedScaleException(message);
		}
	}

	/**
	 * Reads the banner from the instream and caches it locally.
	 */
	void readBanner()
	throws IOException {
		// This local shadows the banner field, which is only assigned after the whole document has
		// been parsed.
		String banner = inputStream.readString();
		mLogger.debug("===========================");
		mLogger.info("xtra scale banner=" + banner);
		mLogger.trace("===========================");
		Element root = loadXMLFromString(banner);

		Payload response = new Payload();
		// Only direct children named Field are read; all other nodes are skipped. Each value is
		// the node value of the first child only, so an element child yields null under DOM rules.
		for( Node child = root.getFirstChild();null != child;child = child.getNextSibling()) {
			if("Field".equals(child.getNodeName())) {
				Node text = child.getFirstChild();
				if(!(child instanceof Element)) {
					throw new IllegalArgumentException("Structure of xml document in banner response was unexcepted - parsing failed.");
				}
				Element fieldnode = (Element)child;
				String name = fieldnode.getAttribute("name");
				// A Field with no content is stored as an empty string rather than left unset.
				if(null == text) {
					response.set(name, "");
				}
				else {
					response.set(name, text.getNodeValue());
				}
			}
		}
		// Assigned last, so a parse error keeps the previous banner.
		this.banner = response;
	}

	/**
	 * Reconstruct an Xml object directly from a string representation.
	 * 
	 * @param responseString
	 *            if the response contains multiple xml elements at the root level,
	 *            then the first element is returned by this method.
	 * @throws IOException 
	 *            if parsing of the document fails.
	 * @return document
	 */
	protected Element loadXMLFromString(String responseString)
	throws IOException {
		ValueXml nodes = ValueXml.valueOf(responseString);
		// Only the first root-level element is used; a null or empty parse result is an
		// IOException.
		if(null != nodes && nodes.getValue().length >= 1) {
			return (Element)(nodes.getValue()[0]);
		}
		throw new IOException("Exception while parsing Xml.");
	}

	@Override
	public boolean checkResponseOk( Batch responseBatch) {
		if( responseBatch == null ) return false;
		// Only a STATUS of exactly "0" counts as success. A missing status gives false.
		return "0".equals( responseBatch.getMetadata().getValueString("STATUS"));
	}
}
