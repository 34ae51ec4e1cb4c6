package com.fenrilix.mxi.ws.router;

import com.fenrilix.mxi.component.processingthread.MxApiInputStream;

import java.io.ByteArrayInputStream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

/**
 * Abstraction of class used to represent payload data. Message content is stored in metadata/payload sections, the former
 * storing identifying information about the content; The latter is used to store
 * the actual message/payload contents.
 */
@XmlRootElement(name = "record", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "Record", namespace = "http://ws.mxi.fenrilix.com/")
public abstract class Record extends Value implements IRecord
{
	protected static final Logger mLogger = Logger.getLogger(Record.class.getName());

	private static final long serialVersionUID = -2138561505458223967L;

	/**
	 * Used to set the content of a {@code Record}.
	 */
	private Payload payload;
	
	/**
	 * Binary version of payload; translated back into the payload on first access.
	 */
	private byte[] payloadIntern;

	/**
	 * Used to store extra info about the {@code Record}s.
	 */
	private Metadata metaData;

	/**
	 * Creates an empty record.
	 */
	protected Record(){
	}

	/**
	 * Used to create an instance with the same metaData/payload as passed object.
	 * @param src {@code Record} to be copied.
	 */
	protected Record(Record src)
	{
		// Reads through the getters, so a source holding only binary payload is decoded first. The
		// copy gets its own Metadata and Payload objects.
		this.metaData = new Metadata(src.getMetadata());
		this.payload = new Payload(src.getPayload());
	}

	@Override
	@XmlElement(name = "metadata", required = true)
	public Metadata getMetadata() {
		if (null == metaData)
			metaData = new Metadata();
		return metaData;
	}

	@Override
	public void setMetadata(Metadata metaData) {
		this.metaData = metaData;
	}

	@Override
	@XmlElement(name = "payload", required = true)
	public Payload getPayload() {
		if (null == payload) {
			// A null payload is decoded from payloadIntern on demand.
			translatePayLoadBack();
		}
		return payload;
	}

	@Override
	public void setPayload(Payload payload) {
		this.payload = payload;
		// Setting either form clears the other, so only one is current.
		payloadIntern = null;
	}

	/**
	 * The binary form is kept out of XML.
	 */
	@XmlTransient
	public void setPayloadIntern(byte[] value) {
		this.payloadIntern = value;
		this.payload = null;
	}

	public void setMetadata(String name, String value) {
		getMetadata().set(name, value);
	}

	public void setPayload(String name, String value) {
		getPayload().set(name, value);
	}

	private void translatePayLoadBack() {
		Payload tmpPayload = new Payload();
		// Null or empty bytes give an empty Payload without decoding.
		if ((payloadIntern != null) && (payloadIntern.length != 0)) {
			try {
				MxApiInputStream dis = new MxApiInputStream(new ByteArrayInputStream(payloadIntern), false);
				dis.read(tmpPayload);
				// Assigned only after a successful read. On failure the payload stays null and
				// payloadIntern is kept, so the next getPayload tries again.
				payload = tmpPayload;
				dis.close();
			} catch (Exception e) {
				mLogger.error("Exception in translatePayLoadBack", e);
			}
		} else
			payload = tmpPayload;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof IRecord)) return false;
		if (this == other) return true;
		IRecord otherRecord = (IRecord) other;
		boolean equal = true;
		// The field is used rather than the getter, so no Metadata is created. A section absent on
		// this side is not compared.
		if(null != metaData) {
			equal &= metaData.equals(otherRecord.getMetadata());
		}
		if(null != getPayload()) {
			equal &= getPayload().equals(otherRecord.getPayload());
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// getPayload decodes any binary payload, matching what equals compares.
		return ((metaData!=null ? metaData.hashCode() : 0) + (getPayload()!=null ? getPayload().hashCode() : 0));
	}	
	
}
