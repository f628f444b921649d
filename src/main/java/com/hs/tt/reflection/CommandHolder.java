/*
 * Wraps one reflected interface Method, so a module's command table can map a uri's command name
 * to the method to invoke; the holder only stores and prints it.
 */
package com.hs.tt.reflection;

import java.lang.reflect.Method;

/**
 * One command of a module: the interface method that a uri's command part names.
 */
public class CommandHolder {
	private final Method method;
	
	public CommandHolder(Method method) {
		this.method = method;
	}
	
	public Method getMethod() {
		return method;
	}
	
	@Override
	public String toString() {
		return "CommandHolder: " + method;
	}
}
