package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: a status code (0 is success) and its message.
 */
public class Status implements Result {
	public static final int SUCCESS = 0;
	/** The node a message or channel went to is not connected (the Wearable code). */
	public static final int TARGET_NODE_NOT_CONNECTED = 4000;

	int m_iCode;
	String m_strMessage;

	public Status(int iCode, String strMessage) {
		m_iCode = iCode;
		m_strMessage = strMessage;
	}

	public boolean isSuccess() {
		return m_iCode == SUCCESS;
	}

	public int getStatusCode() {
		return m_iCode;
	}

	public String getStatusMessage() {
		return m_strMessage;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + m_iCode + ", message=" + m_strMessage + "}";
	}
}
