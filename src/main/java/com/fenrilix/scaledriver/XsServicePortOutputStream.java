package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Record;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * A class for writing XS SERVICE PORT instructions to the
 * output stream. Direction of library comes from Scale's perspective.
 */
public class XsServicePortOutputStream extends FilterOutputStream implements Appendable, IXsServicePortStream {
    private static final Logger mLogger = Logger.getLogger( XsServicePortOutputStream.class.getName() );

    public static final Charset scaleEncoding = StandardCharsets.ISO_8859_1;
    
    // for use in encrypting the data
    private XsServicePortCommand.Crypt crypt = new XsServicePortCommand.Crypt();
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


    public XsServicePortOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
       if(null == csq)
           return this;

       print(csq.toString());

       return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        if(null == csq)
            return this;

        return append(csq.subSequence(start, end));
    }

    @Override
    public Appendable append(char c) throws IOException {
        write(String.valueOf(c));
        return this;
    }

    public XsServicePortCommand print(Record record) throws IOException 
    {
        final XsServicePortCommand command = XsServicePortCommands.get(record);
        final String output = command.write(record);
        mLogger.trace("command name=" + command.name + " output=" + output);
        print(output);
        return command;
    }

    public void print(String s) throws IOException
    {
        write(s);
    }

    public void print(byte [] b) throws IOException
    {
        write(b);
    }

    private void write(final String s) 
            throws IOException 
    {
        crypt.init();
        write(s.getBytes(scaleEncoding));
    }

    /**
     * Writes a single byte, encrypting it first when crypt is enabled.
     * 
     * @param value the byte to transmit
     * @throws IOException 
     */
    @Override
    public void write(int value) throws IOException {
        // TODO move protocol transformation to method so it can be 
        // reused elsewhere
        if(cryptEnabled)
            value = crypt.crypt((byte) value);
        this.out.write(value);
    }

    /**
     * Writes the buffer, encrypting it in place first when crypt is enabled.
     * 
     * @param b the buffer to transmit
     * @throws IOException 
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if(cryptEnabled)
            crypt.inPlaceCryptBuffer(b, off, len);
        this.out.write(b, off, len);
    }
}
