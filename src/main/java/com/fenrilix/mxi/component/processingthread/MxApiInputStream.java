package com.fenrilix.mxi.component.processingthread;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Metadata;
import com.fenrilix.mxi.ws.router.Payload;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.Response;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.UnroutedBatch;
import com.fenrilix.mxi.ws.router.ValueBinary;
import com.fenrilix.mxi.ws.router.ValueString;
import com.fenrilix.mxi.ws.router.ValueXml;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Reads the format MxApiOutputStream writes: every count and length is an 8-byte little-endian
 * long, and every value is its length followed by that many bytes. Internal buffers are reused, so
 * one instance must not be read by several threads at once.
 */
public class MxApiInputStream extends FilterInputStream {
    private final static Logger mLogger = Logger.getLogger(MxApiInputStream.class.getName());
    public final static char LENGTH_SIZE_IN_BYTES = 8;
    public static final Charset scaleEncoding = StandardCharsets.UTF_8;
    private boolean m_bDirectToScale = false;

    public MxApiInputStream(InputStream in, boolean bDirectToScale) {
        super(in);
        m_bDirectToScale = bDirectToScale;
    }

    /**
     * Read the metadata and return the number of bytes read
     *
     * @param map the map to holds the metadata
     * @return Returns the number of bytes read
     * @throws IOException
     */
    public long read(Metadata map) throws IOException {
        // Now start working on reading the metadata:
        // Keeping track of how many bytes we read
        long bytesRead = 0;

        // [long] indicate number of name/value pairs
        long number_of_pairs = readLong();
        bytesRead += Long.BYTES; // Number of pairs
        mLogger.trace("Number of pairs: " + number_of_pairs);

        // For each name/value pair (meta-data)
        for (int j = 0; j < number_of_pairs; j++) {
            // [long] indicate number of bytes (with minimum of 1)
            // [bytes] data
            byte[] value = getValue();
            String key = new String(value, scaleEncoding);
            bytesRead += LENGTH_SIZE_IN_BYTES; // The length of the length marker
            bytesRead += value.length;

            // [long] indicate number of bytes (with minimum of 1)
            // [bytes] data
            value = getValue();
            bytesRead += LENGTH_SIZE_IN_BYTES; // The length of the length marker
            if (value != null) { // if the value is null, the length = 0
                bytesRead += value.length;
                String strValue = new String(value, scaleEncoding);
                if (mLogger.isTraceEnabled()) {
                    mLogger.trace("metadata added with key '" + key + "' and value '" + strValue + "'.");
                }
                map.set(key, strValue);
            }
            else {
                if (mLogger.isTraceEnabled()) {
                    mLogger.trace(" Value for metadata '" + key + "' is null'");
                }
                // The key is kept with a null value rather than dropped.
                map.set(key, null); // add a place keeper with null value
            }
        }
        return bytesRead;
    }


    public long read(Payload map) throws IOException {
        // Now start working on reading the payload:
        // Keeping track of how many bytes we read
        long bytesRead = 0;

        // [long] indicate number of name/value pairs
        long number_of_pairs = readLong();
        bytesRead += Long.BYTES; // Number of pairs
        mLogger.trace("Number of pairs: " + number_of_pairs);

        // For each name/value pair
        for (int j = 0; j < number_of_pairs; j++) {
            // [long] indicate number of bytes
            // [bytes] data

            byte[] value = getValue();
            String key = null == value ? null : new String(value, scaleEncoding); // The name of the payload item
            bytesRead += LENGTH_SIZE_IN_BYTES; // The length of the length marker
            bytesRead += null == value ? 0 : value.length;

            // [long] indicate number of bytes (with minimum of 1)
            // [bytes] data
            value = getValue();
            bytesRead += LENGTH_SIZE_IN_BYTES; // The length of the length marker

            // The value has already been consumed and is counted, so the stream stays aligned with
            // the next pair; only storing it is skipped.
            if (null == key || key.isEmpty()) {
                mLogger.error("payload item number " + j + " has no name.");
                bytesRead += null == value ? 0 : value.length;
            }
            else {
                if (value != null) {
                    bytesRead += value.length;

                    // The type depends on the case-sensitive key prefix alone: "BLOB" keeps raw
                    // bytes, "CLOB" is tried as XML and falls back to text, anything else becomes
                    // UTF-8 text.
                    if (key.startsWith("BLOB")) {
                        map.put(key, new ValueBinary(value)); // Binary values start with BLOB
                    }
                    else if (key.startsWith("CLOB")) {
                        ValueXml valueXml = ValueXml.valueOf(value); // Try to parse the value as XML
                        if (null != valueXml) { // It was successfully parsed into an xml doc
                            map.put(key, valueXml);
                        }
                        else { // It must not have been an XML document
                            mLogger.error("No document was created from parsing input field=" + key);
                            map.put(key, new ValueString(new String(value, scaleEncoding)));
                        }
                    }
                    else {
                        map.put(key, new ValueString(new String(value, scaleEncoding)));
                    }
                }
                else { // if the value is null, the length = 0
                    if (mLogger.isTraceEnabled()) {
                        mLogger.trace(" Value for payload item '" + key + "' is null'");
                    }
                    // Add a place keeper for this payload value with null value
                    map.set(key, null);
                }
            }
        }
        return bytesRead;
    }

    /**
     * Reads one length, then that many raw bytes. With mxToolBugWorkaround set, 8 more bytes than
     * declared are read and counted, so a declared 100 consumes 108; the range checks apply to the
     * adjusted length.
     */
    private long readPayloadAsSingleArray(Record record, boolean mxToolBugWorkaround) throws IOException {
        long bytesRead = 0;
        // Read all binary of the payload
        // The first long is the length
        long payloadlength = readLong();
        bytesRead += Long.BYTES; // for the length of the payload
        if (mxToolBugWorkaround) {
            payloadlength += Long.BYTES;
        }
        if (mLogger.isTraceEnabled()) {
            mLogger.trace("Binary Payload has length: " + payloadlength);
        }
        // The length is cast to int for the array, so anything above Integer.MAX_VALUE is refused;
        // a negative length comes from the top bit of the last wire byte.
        if (payloadlength > Integer.MAX_VALUE) {
            String msg = "input too large. length=" + payloadlength;
            mLogger.error(msg);
            throw new IOException(msg);
        }
        if (payloadlength < 0) {
            String msg = "invalid input length. length=" + payloadlength;
            mLogger.error(msg);
            throw new IOException(msg);
        }

        // Total number of bytes in the binary payload
        if (payloadlength > 0) {// Some document has been sent through for processing
            // Read amount specified into the array
            byte[] payload = readBytes((int) payloadlength);
            // Delegate to Record
            record.setPayloadIntern(payload);
        }
        else {
            // The record's payload is left untouched; only the 8-byte prefix is counted.
            mLogger.trace("There is no payload to read.");
        }
        bytesRead += payloadlength;
        return bytesRead;
    }

    public long read(Record record) throws IOException {
        return read(record, false);
    }

    /**
     * Read record from the input stream.
     *
     * @param record               to read into
     * @param deSerialisePayload   true to read the payload as separate payload items,
     *                             false to read the payload as one array
     * @return the number of bytes read
     * @throws IOException
     */
    public long read(Record record, boolean deSerialisePayload) throws IOException {
        // In direct mode the stream carries no metadata and no outer payload length, only the
        // payload pairs.
        if (m_bDirectToScale) {
            return read(record.getPayload());
        }

        long bytesRead = 0;

        // Read the metadata
        bytesRead += read(record.getMetadata());

        mLogger.trace("Now starting to read binary payload.");

        if (deSerialisePayload) {
            // The pair count and item lengths delimit the payload on their own, so the outer
            // length is consumed and counted to stay aligned but never checked against what
            // follows.
            readLong(); // the payload length is not needed here
            bytesRead += LENGTH_SIZE_IN_BYTES;
            bytesRead += read(record.getPayload());
        }
        else { // don't deserialise the payload, just read as one array
            bytesRead += readPayloadAsSingleArray(record, false);
        }
        return bytesRead;
    }

    public long read(UnroutedBatch unroutedBatch) throws IOException {
        return read(unroutedBatch, false);
    }

    public long read(UnroutedBatch unroutedBatch, boolean deserialiseResponse) throws IOException {
        long bytesRead = 0;
        Metadata metadata = unroutedBatch.getMetadata();

        // Read the metadata
        bytesRead += read(metadata);

        long records = readLong();
        bytesRead += Long.BYTES; // Number of records
        mLogger.trace("Number of records in the batch is: " + records);

        // Every element is read with the same flag; a count of 0 or less leaves the batch empty.
        for (long i = 0; i < records; i++) {
            mLogger.trace("New instruction created.");
            Instruction newInstruction = new Instruction();
            bytesRead += read(newInstruction, deserialiseResponse);
            unroutedBatch.addInstruction(newInstruction);
        }

        return bytesRead;
    }

    public long read(ResponseBatch responseBatch) throws IOException {
        return read(responseBatch, false);
    }

    public long read(ResponseBatch responseBatch, boolean deserialiseResponse) throws IOException {
        long bytesRead = 0;
        Metadata metadata = responseBatch.getMetadata();

        // Read the metadata
        bytesRead += read(metadata);

        long records = readLong();
        bytesRead += Long.BYTES; // Number of response records
        mLogger.trace("Number of records in the response is: " + records);

        for (long i = 0; i < records; i++) {
            mLogger.trace("New record created.");
            Response newRecord = new Response();
            bytesRead += read(newRecord, deserialiseResponse);
            responseBatch.addResponse(newRecord);
        }

        return bytesRead;
    }

    byte[] longBuffer = new byte[Long.BYTES];

    /**
     * Read value from the input stream and return a long
     */
    public long readLong() throws IOException {
        readFullyFromStream(Long.BYTES, longBuffer);
        // numbers are sent little endian; reverse them for BigInteger
        return getBigEndian(longBuffer);
    }

    byte[] endianSwapBuffer = new byte[Long.BYTES];

    /**
     * Reverses the 8 wire bytes into big-endian order, which BigInteger reads as two's complement.
     * Example: wire 2C 01 00 00 00 00 00 00 becomes 00 … 01 2C, i.e. 300; a set top bit in the
     * last wire byte yields a negative value.
     */
    private long getBigEndian(byte[] input) {
        for (int i = 0, j = 7; i < input.length && j > -1; i++, j--)
            endianSwapBuffer[i] = input[j];
        return new BigInteger(endianSwapBuffer).longValue();
    }

    /**
     * Returns the string
     *
     * @return the determined string
     * @throws IOException if there is an IO problem
     */
    public String readString() throws IOException {
        byte[] value = getValue();
        // A zero length and an empty string cannot be told apart; both come back as "".
        return null == value ? "" : new String(value, scaleEncoding); // a zero length is an empty string
    }

    /**
     * Returns null, not an empty array, for length 0; callers treat null as "zero length".
     */
    private byte[] getValue() throws IOException {
        // [long] indicate number of bytes
        // [bytes] data
        long length = readLong();
        // check if it is a null value
        if (length == 0)
            return null;

        if (mLogger.isTraceEnabled()) {
            mLogger.trace("The amount to read is " + length);
        }
        if (length > Integer.MAX_VALUE) {
            String msg = "input too large. length=" + length;
            mLogger.error(msg);
            throw new IOException(msg);
        }
        if (length < 0) {
            String msg = "invalid input length. length=" + length;
            mLogger.error(msg);
            throw new IOException(msg);
        }
        // Read the total number of bytes in the value
        return readBytes((int) length);
    }

    /**
     * Reads exactly the given number of bytes, growing the array as data arrives.
     *
     * @throws EOFException if the stream ends before all bytes are read
     */
    private byte[] readBytes(int length) throws IOException {
        // The array starts at no more than 8192 bytes and doubles only as data arrives, so a large
        // declared length cannot force a large allocation before the bytes exist. Example: length
        // 20000 grows 8192, 16384, 20000. The long cast keeps the doubling from overflowing int.
        byte[] result = new byte[Math.min(length, 8192)];
        int readSoFar = 0;
        while (readSoFar < length) {
            if (readSoFar == result.length) {
                result = Arrays.copyOf(result, (int) Math.min((long) result.length * 2, length));
            }
            // The underlying read may return fewer bytes than asked; the loop continues until the
            // full length is in.
            int bytesRead = read(result, readSoFar, result.length - readSoFar);
            if (bytesRead == -1) {
                mLogger.error("Premature end of stream reached!");
                throw new EOFException("Premature end of stream reached!");
            }
            readSoFar += bytesRead;
        }
        return result;
    }

    /**
     * Reads exactly the given number of bytes into the array.
     *
     * @throws EOFException if the stream ends before all bytes are read
     */
    private void readFullyFromStream(int amountToBeRead, byte[] result)
            throws IOException {
        int readSoFar = 0;
        while (amountToBeRead > 0) {
            int bytesRead = read(result, readSoFar, amountToBeRead);
            if (bytesRead == -1) {
                mLogger.error("Premature end of stream reached!");
                throw new EOFException("Premature end of stream reached!");
            }
            amountToBeRead -= bytesRead;
            readSoFar += bytesRead;
        }
    }


}
