package com.fenrilix.scaleupgrader.exceptions;

import com.fenrilix.scaleupgrader.comms.IProtocolConnection;

/**
 * This exception is thrown when a class attempts to use an unsupported protocol.
 */
@SuppressWarnings( "serial" )
public class UnsupportedProtocolException extends ObtainMachineAndTaskException
{
    Class clazz;
    IProtocolConnection.type protocolType;

    public UnsupportedProtocolException( Class clazz, IProtocolConnection.type protocolType ) {
        this.clazz = clazz;
        this.protocolType = protocolType;
    }

    @Override
    public String getMessage() {
        return "Class " + clazz.getCanonicalName() + " does not support protocol=" + this.protocolType;
    }
}
