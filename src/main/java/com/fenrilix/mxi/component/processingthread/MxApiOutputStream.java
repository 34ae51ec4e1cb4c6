/*
 * Serialises records to a stream in a framed format: every value is an 8-byte little-endian length
 * followed by that many bytes, and a zero length means null, which is the layout MxApiInputStream
 * reads back. A record is written as its metadata map followed by its payload, and each map is an
 * item count followed by alternating key and value frames. Every plain write call, including the
 * Appendable methods, becomes its own length-prefixed frame rather than raw bytes. A payload goes
 * out behind an overall length, found by first serialising it into a reused in-memory buffer, and
 * either those bytes or just the length are cached on the payload for later writes.
 */
package com.fenrilix.mxi.component.processingthread;

import com.fenrilix.mxi.ws.router.Metadata;
import com.fenrilix.mxi.ws.router.Payload;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueBinary;
import com.fenrilix.mxi.ws.router.ValueDataSource;
import com.fenrilix.mxi.ws.router.ValueRepositoryReference;
import com.fenrilix.mxi.ws.router.ValueSimpleTypeBase;
import com.fenrilix.mxi.ws.router.ValueXml;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * A helper to write <code>Record</code> data to the given stream as length-prefixed values.
 */
public class MxApiOutputStream extends FilterOutputStream implements Appendable {
    private final static char LENGTH_SIZE_IN_BYTES = 8;
    /**
     * Eight zero bytes form the frame for a null value, since MxApiInputStream.getValue returns
     * null for a zero length.
     */
    private final static byte[] NULL_VALUE_LENGTH = new byte[LENGTH_SIZE_IN_BYTES];
    public static final Charset scaleEncoding = StandardCharsets.UTF_8;
    private final static Logger mLogger = Logger.getLogger(MxApiOutputStream.class.getName());

    public MxApiOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        // A null sequence writes nothing at all, not even a null frame.
        if (null == csq) {
            return this;
        }
        print(csq.toString());
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        if (null == csq) {
            return this;
        }
        return append(csq.subSequence(start, end));
    }

    @Override
    public Appendable append(char c) throws IOException {
        // Writes the character as a UTF-8 string frame, so 'x' becomes a length of 1 followed by
        // one byte.
        write(String.valueOf(c));
        return this;
    }

    public void print(Value rv) throws IOException {
        // A null value writes no frame at all, unlike write(String), which writes a zero length
        // for null.
        if (null == rv) {
            return;
        }
        // The types are tested in this order and the first match decides how the value is framed;
        // anything unmatched is streamed from its data source.
        if (rv instanceof ValueBinary) {
            print((ValueBinary) rv);
        }
        else if (rv instanceof ValueSimpleTypeBase) {
            print((ValueSimpleTypeBase) rv);
        }
        else if (rv instanceof ValueXml) {
            print(rv.toString());
        }
        else if (rv instanceof Record) {
            print((Record) rv);
        }
        else {
            printRecordValueInputStream(rv);
        }
    }

    private void printRecordValueInputStream(Value rv) throws IOException {
        // A value with no data source writes nothing.
        ValueDataSource.InputStreamWithLength stream = ValueDataSource.getData(rv);
        if (null == stream) {
            return;
        }
        try {
            // The prefix goes straight to the underlying stream, followed by the raw copied bytes,
            // so the data is not framed again by write(byte[]); by the time the count check can
            // fail, the prefix has already been written.
            out.write(getLittleEndian(stream.length));
            long byteCount = IOUtils.copyLarge(stream.inputStream, out);
            if (byteCount != stream.length) {
                String msg = "UNEXPECTED NUMBER OF BYTES! Copied " + byteCount + " bytes from RecordValue (" + rv + ") to scale driver stream. Expected " + stream.length + " bytes.";
                mLogger.error(msg);
                throw new IOException(msg);
            }
            mLogger.debug("Copied " + byteCount + " bytes from RecordValue (" + rv + ") to scale driver stream. Expected " + stream.length + " bytes.");
        } finally {
            // Closing in finally releases the source stream whether the copy succeeds, fails or
            // copies the wrong count.
            stream.inputStream.close();
        }
    }

    public void print(ValueRepositoryReference rv) throws IOException {
        printRecordValueInputStream(rv);
    }

    public void print(ValueBinary rv) throws IOException {
        print(rv.getValue());
    }

    public void print(ValueSimpleTypeBase rv) throws IOException {
        print(rv.getValueString());
    }

    /**
     * Output the passed record's metadata followed by its payload
     *
     * @param record the record to output
     * @throws IOException if there is a problem with the output stream
     */
    public void print(Record record) throws IOException {
        Metadata metadata = record.getMetadata();

        if (mLogger.isTraceEnabled()) {
            mLogger.trace("Number of name/value pairs: " + metadata.size());
        }
        print(metadata);

        Payload payload = record.getPayload();
        if (mLogger.isTraceEnabled()) {
            if (payload == null || payload.size() == 0) {
                mLogger.debug("Driver command with no payload detected.");
            }
            else {
                mLogger.trace("Payload length is: " + payload.size());
            }
        }
        // The payload follows the metadata with nothing between them, matching the reader, which
        // reads the metadata map and then the payload's own length.
        print(record.getPayload());
    }

    // Reused between calls to buffer the serialised payload
    private ByteArrayOutputStream buffer = null;
    // Writes into buffer
    private MxApiOutputStream bufferWriter = null;

    public void print(Payload payload) throws IOException {
        if (null == payload) {
            // A null payload is replaced by a fresh Payload, so it takes the same framing path as
            // any other.
            payload = new Payload(); // written as an empty payload
        }
        // Peek for already serialised form
        byte[] cachedPayload = payload.getCachedSerialisedForm(getClass().getSimpleName());
        // A cached full form holds the serialised item list; print(byte[]) puts the overall length
        // in front of it.
        if (null != cachedPayload) {
            mLogger.trace("MxApiOutputStream: using cached payload. length=" + cachedPayload.length + " bytes.");
            print(cachedPayload);

        } else {

            // Not in cache, so check for cached serialised length
            byte[] cachedPayloadLength = payload.getCachedSerialisedForm(getClass().getSimpleName() + "Length");

            if (null != cachedPayloadLength) {
                mLogger.trace("MxApiOutputStream: using cached payload length.");
                // The cached length is already eight little-endian bytes, so it is written raw and
                // the items are then serialised again straight to the output.
                out.write(cachedPayloadLength);
                printInternal(false, payload);

            } else {

                if (null == buffer) {
                    buffer = new ByteArrayOutputStream();
                }
                if (null == bufferWriter) {
                    // The nested writer frames its output into the in-memory buffer, so the buffer
                    // holds exactly what this stream would write.
                    bufferWriter = new MxApiOutputStream(buffer);
                }

                // Buffer everything in memory except the big items, whose lengths are returned
                long bigItemLength = bufferWriter.printInternal(true, payload);
                // Closing flushes the nested writer; closing a ByteArrayOutputStream has no
                // effect, so the buffer stays readable and is reused by later calls.
                bufferWriter.close();
                // Each repository reference adds its 8-byte marker plus its data length, so a
                // positive sum means the buffer lacks those values. Example: a count of 8 bytes,
                // key a and value b at 9 bytes each, and key BLOB1 at 13 bytes make a 39-byte
                // buffer; a 100-byte reference adds 108, so 147 is written as the length.
                if (bigItemLength > 0) {
                    bigItemLength += buffer.size();
                    mLogger.trace("MxApiOutputStream: buffered payload length only =" + bigItemLength + " bytes.");
                    byte[] bufferLength = getLittleEndian(bigItemLength);
                    payload.setCachedSerialisedForm(getClass().getSimpleName() + "Length", bufferLength);
                    out.write(bufferLength);
                    printInternal(false, payload);
                } else {
                    // Without big items the buffer holds the whole item list, which is cached and
                    // then written behind its length.
                    byte[] bufferedPayload = buffer.toByteArray();
                    mLogger.trace("MxApiOutputStream: buffed entire payload =" + bufferedPayload.length + " bytes.");
                    payload.setCachedSerialisedForm(getClass().getSimpleName(), bufferedPayload);
                    print(bufferedPayload);
                }
                // Clears the reused buffer so that the next payload's bytes and size start from
                // zero.
                buffer.reset();
            }
        }
    }

    /**
     * In skip mode, repository reference values are left out of the output and their framed sizes
     * are summed instead; otherwise every entry is written as a key frame and a value frame, and
     * zero is returned.
     */
    private long printInternal(boolean skipBigItems, Map<String, Value> rvMap) throws IOException {

        long bigItemLength = 0;
        if (null == rvMap) {
            // A null map is written as an item count of zero.
            out.write(getLittleEndian(0));

        } else {
            // [long] indicate number of items
            out.write(getLittleEndian(rvMap.size()));
            // For each item
            for (Map.Entry<String, Value> entry : rvMap.entrySet()) {
                if (skipBigItems && entry.getValue() instanceof ValueRepositoryReference) {
                    print(entry.getKey()); // the key is buffered, so the length counts it
                    ValueRepositoryReference rr = (ValueRepositoryReference) entry.getValue();
                    bigItemLength += Long.BYTES; // The length marker of bytes to follow
                    // Uses the reference's known length when present; otherwise it opens the data
                    // only to read its length and closes it at once.
                    Long length = rr.getLength();
                    if (null != length) {
                        bigItemLength += length;
                    } else {
                        ValueDataSource.InputStreamWithLength stream = ValueDataSource.getData(rr);
                        stream.inputStream.close(); // Only the length is needed here
                        bigItemLength += stream.length;
                    }
                } else {
                    print(entry.getKey());
                    print(entry.getValue());
                }
            }
        }
        return bigItemLength;
    }

    public void print(Metadata rvMap) throws IOException {
        printInternal(false, rvMap);
    }

    public void print(String s) throws IOException {
        write(s);
    }

    public void print(byte[] b) throws IOException {
        write(b);
    }

    private void write(String s) throws IOException {
        if (null == s) {
            // Null and the empty string both produce a zero length, which MxApiInputStream reads
            // as null.
            out.write(NULL_VALUE_LENGTH);
        }
        else {
            write(s.getBytes(scaleEncoding));
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Writes the decimal text of the int as a string frame, not a single byte: write(65) sends
        // a length of 2 followed by the characters 6 and 5.
        write(String.valueOf(b));
    }

    @Override
    public void write(byte[] b) throws IOException {
        if (null == b) {
            out.write(NULL_VALUE_LENGTH);
        }
        else {
            // [long] indicate the length of the binary
            out.write(getLittleEndian(b.length));
            // [bytes] data
            out.write(b);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Copies the slice and frames it, so each call becomes its own length-prefixed value.
        write(Arrays.copyOfRange(b, off, off + len));
    }

    // Converts the number into 8 little endian bytes
    private static byte[] getLittleEndian(long integer) {
        byte[] result = new byte[Long.BYTES];
        BigInteger bigInt = BigInteger.valueOf(integer);
        byte[] temp = bigInt.toByteArray();
        // toByteArray gives the minimal big-endian form, so copying it backwards puts the low byte
        // first and leaves the high bytes zero. Example: 300 is 0x01 0x2C and is written as 2C 01
        // followed by six zeros, which MxApiInputStream.getBigEndian reverses.
        for (int i = 0, j = temp.length - 1; i < result.length && j != -1; j--, i++)
            result[i] = temp[j];
        return result;
    }
}
