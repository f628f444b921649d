/*
 * Callbacks CommandCenter calls before and after each command method.
 */
package com.hs.tt.command;

public interface CommandObserver {
	void onRequest(String commandUri, Object[] parameters);
	
	void onResponse(String commandUri, Object result);
}
