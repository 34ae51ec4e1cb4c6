/*
 * Serializable key that identifies one web request within a client session by its session id and
 * request id. The callback id, the creation time and a retry counter ride along but play no part
 * in equality or hashing. So a retried request still finds the same map entry after incrementRetry
 * is called on it.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

/**
 * This is a composite key for identifying the web request uniquely per client
 * session.
 * 
 * 
 */
public class ClientRequestID implements Serializable {
	private static final long serialVersionUID = 6065925145010179791L;
	private String sessionId;
	private int requestId;
	private String callbackId;

	// time clients created the object

	private long clientStartTime = 0;

	private ClientRequestID() {
		// default constructor
	}

	public ClientRequestID(final String sessionId, final int requestId,
			final String callbackId) {
		this.sessionId = sessionId;
		this.requestId = requestId;
		this.callbackId = callbackId;
		// The creation time is wall-clock milliseconds taken here. The private no-arg constructor
		// leaves it at 0.
		this.clientStartTime = System.currentTimeMillis();
	}

	/**
	 * 
	 * @return unique ID identifying a request within its session.
	 */
	public long getRequestId() {
		return this.requestId;
	}

	/**
	 * 
	 * @return unique ID identifying the session.
	 */
	public String getSessionId() {
		return this.sessionId;
	}

	public long getClientStartTime() {
		return this.clientStartTime;
	}

	/**
	 * The counter is mutable but is excluded from equals and hashCode, so bumping it never moves
	 * the key in a hash map.
	 */
	private long retryCount;

	public long getRetryCount() {
		return this.retryCount;
	}

	public void incrementRetry() {
		this.retryCount++;
	}

	public String getCallbackId() {
		return callbackId;
	}

	@Override
	public int hashCode() {

		// Hashing on requestId alone stays consistent with equals, since equal keys share a
		// requestId. Keys from different sessions with the same requestId land in the same bucket
		// yet remain unequal.
		return this.requestId;
	}

	@Override
	public boolean equals(final Object object) {
		if (null == object) {
			return false;
		}
		if (!(object instanceof ClientRequestID)) {
			return false;
		} else {
			final ClientRequestID other = (ClientRequestID) object;
			// Only the session id and request id decide equality.
			if (this.sessionId.equals(other.sessionId)
					&& this.requestId == other.requestId) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder("Session id: ").append(this.sessionId)
				.append(" requests id: ").append(this.requestId)
				.append(" callback identifier: ").append(this.callbackId)
				.append(" retry count: ").append(this.retryCount).toString();
	}
}
