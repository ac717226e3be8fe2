/*
 * Per-session settings: the token for loading the detector model, the state that chooses an extra
 * step after face and blink (0 none, 1 mouth, 2 random mouth or head), and a timeout value that is
 * only written.
 */
package com.pingan.paeauth;

public class SessionConfig {
	private String token = null;
	private int state = 0;
	private int timeoutMs  = 1000;
	
	public String getToken() {
		return token;
	}
	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
}
