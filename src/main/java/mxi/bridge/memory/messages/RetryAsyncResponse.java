/*
 * Serializable generic envelope that pairs a ClientRequestID with a response of any type T.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

public class RetryAsyncResponse<T> implements Serializable {

	private static final long serialVersionUID = 6664669167992473251L;
	
	private ClientRequestID clientRequestID;
	/**
	 * T is unbounded, so serialization succeeds only if the runtime response object is itself
	 * serializable, and the same holds for clientRequestID.
	 */
	private T response;
	public RetryAsyncResponse(){
		
	}
	
	public RetryAsyncResponse(ClientRequestID clientRequestID, T response) {
		super();
		this.clientRequestID = clientRequestID;
		this.response = response;
	}
	
	public ClientRequestID getClientRequestID() {
		return clientRequestID;
	}
	/**
	 * @param clientRequestID the clientRequestID to set
	 */
	public void setClientRequestID(ClientRequestID clientRequestID) {
		this.clientRequestID = clientRequestID;
	}
	/**
	 * @return the response
	 */
	public T getResponse() {
		return response;
	}
	/**
	 * @param response the response to set
	 */
	public void setResponse(T response) {
		this.response = response;
	}

}
