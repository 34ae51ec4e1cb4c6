package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Response;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A class for reading XS SERVICE PORT command responses from the
 * input stream. Direction of library comes from Scale's perspective.
 */
public class XsServicePortInputStream extends FilterInputStream implements IXsServicePortStream {
    private static final Logger mLogger = Logger.getLogger( XsServicePortInputStream.class.getName() );

    /**
     * ISO-8859-1 maps every byte to exactly one char. No byte is lost or merged while decoding,
     * and the end byte 3 stays char 3.
     */
    public static final Charset scaleEncoding = StandardCharsets.ISO_8859_1;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    private byte [] copyBuffer = new byte[1024];
    
    // for use in decrypting the data
    private XsServicePortCommand.Crypt crypt = new XsServicePortCommand.Crypt();
    /**
     * Decryption is on by default. Bytes are decrypted before the end byte 3 is searched for.
     */
    private boolean cryptEnabled = true;

    @Override
    public void enableCrypt() {
        cryptEnabled = true;
    }

    @Override
    public void disableCrypt() {
        cryptEnabled = false;
    }

    @Override
    public void resetCrypt() {
        crypt.init();
    }


    public XsServicePortInputStream(InputStream in) {
        super(in);
    }

    /**
     * The parser is chosen from the command number found in the message. An unknown number, or a
     * command that is neither Read nor Write, throws IOException.
     */
    public void read(ResponseBatch responseBatch) throws IOException {
        String input = readString();
        
        mLogger.trace("Read command response=" + input);
        
        // TODO Optimize this... 
        int commandNumber = XsServicePortCommand.tryToDetectCommandNumber(input);
        XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND command = 
                XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND.getCommand(commandNumber);
        
        if(XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND.unknown == command) {
            throw new IOException("Invalid protocol commandNumber=" + commandNumber + " msg=" + input);
        }
        
        final XsServicePortCommands.CommandReadWritePair cmdPair = XsServicePortCommands.get(command.getNameWithoutPrefix());
        StringCommand commandParser = null;
        if(StringCommand.DIRECTION.Read == command.getDirection()) {
            commandParser = cmdPair.readCommand;
        } else if(StringCommand.DIRECTION.Write == command.getDirection()) {
            commandParser = cmdPair.writeCommand;
        } else {
            throw new IOException("Invalid direction direction=" + command.getDirection() + " command=" + command);
        }
        List<Response> responses = new ArrayList<>();
        commandParser.read(input, responses, Response.class);
        
        for(Response response : responses) {
            responseBatch.addResponse(response);
        }
        
    }
    
    /**
     * Reads one complete message (up to and including the end byte 3) into the
     * reused buffer and returns it as a String.
     * @return the message read
     */
    protected String readString()
            throws IOException {

        // make sure we start from 0
        buffer.reset();
        // The cipher state is reset at the start of every message, so each message is decrypted
        // from a fresh state.
        resetCrypt();
        
        readFullyFromStream(buffer);
        
        return buffer.toString(scaleEncoding.name());
    }
    
    /**
     * Returns the index of the first byte 3 within the first len bytes, or -1 if there is none.
     */
    private int bufferContainsEnd(byte [] buffer, int len) {
        for(int i = 0; i < len; ++i) { 
            if(3 == buffer[i])
                return i;
        }
        return -1;
    }
    
    private void readFullyFromStream(ByteArrayOutputStream buffer) throws IOException {
        int nextByte;
        do {
            // Fast path: take what is already available in bulk. When nothing is available, fall
            // back to a blocking single-byte read below.
            for(int availableBytes = available(); availableBytes > 0; availableBytes = available()) {
                // we save a mark so we can return if necessary
                super.mark(copyBuffer.length);
                
                // let's read directly into a buffer
                int thisRead = read(copyBuffer, 0, Math.min(copyBuffer.length, availableBytes));
                
                int endMessageIndex = bufferContainsEnd(copyBuffer, thisRead);
                if(endMessageIndex >= 0) {
                    
                    // so we have more bytes than...
                    if((endMessageIndex + 1) < thisRead) {
                        // we reset back, and skip to the end of the message
                        // TODO: use a better class... maybe PushBackInputStream
                        super.reset();
                        // The stream is rewound to the mark and then advanced just past the end
                        // byte. Bytes that belong to the next message stay unread for the next
                        // readString.
                        super.skip(endMessageIndex + 1);
                    }

                    // copy the bytes up to and including the end byte
                    buffer.write(copyBuffer, 0, endMessageIndex+1);
                    // The buffer now ends with the end byte 3, and never holds bytes from the next
                    // message.
                    return;
                }

                // capture the number of bytes we copied
                buffer.write(copyBuffer, 0, thisRead);
            }
            nextByte = read();
            // A closed connection before byte 3 arrives is an EOFException, not a truncated
            // message.
            if(nextByte < 0)
                throw new EOFException("connection closed before the end of the message");
            buffer.write(nextByte);
        } while(3 != nextByte);
    }


    /**
     * Decrypts the data read when crypt is enabled.
     */
    @Override
    public int read() throws IOException {
        int value = super.read();
        // The -1 end-of-stream value is passed through undecrypted.
        if(cryptEnabled && value >= 0)
            value = crypt.crypt((byte)value);
        return value;
    }

    /**
     * Decrypts the data read when crypt is enabled.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        // Only the bytes actually read are decrypted. A count of -1 or 0 leaves b untouched.
        if(cryptEnabled && count > 0)
            crypt.inPlaceCryptBuffer(b, off, count);
        return count;
    }
}
