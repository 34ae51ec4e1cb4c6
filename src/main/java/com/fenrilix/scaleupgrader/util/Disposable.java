package com.fenrilix.scaleupgrader.util;

import org.apache.log4j.Logger;

/*
 * This is a utility class that can be used as a base class to add disposable 
 * functionality to an object.
 */
public abstract class Disposable {
    protected static final Logger mLogger = Logger.getLogger(Disposable.class.getName());
    
    abstract protected void doDispose();
    boolean bDisposed;
    public final void dispose(){
        if(!bDisposed){
            try{
                doDispose();
            }catch(Throwable ex){
                mLogger.error("Exception while disposing.", ex);
            }
            bDisposed = true;
        }
    }
    
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }
}
