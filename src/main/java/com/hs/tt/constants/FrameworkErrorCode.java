/*
 * Lists the error codes the command framework raises, each stored as TTException.ERRORCODE_CORE
 * plus a small offset, so callers compare getCode() against the full number. The offsets jump from
 * 6 to 8, so the codes are not contiguous.
 */
package com.hs.tt.constants;

import com.hs.tt.exception.TTException;

/**
 * Error codes raised by the command framework itself, in the core block of TTException.
 */
public enum FrameworkErrorCode {
	/**
	 * A command arrived before CommandCenter had built its module table.
	 */
	CC_COMMAND_HASNT_STARTUP(1),
	/**
	 * No such module, or no such command in it.
	 */
	CC_COMMAND_NOT_FOUND(2),
	/**
	 * The uri is not /[app]/[module]/[command]/[id].
	 */
	CC_COMMAND_URI_IS_MALFORMED(3),
	/**
	 * Wrong number or types of parameters for the command's method.
	 */
	CC_COMMAND_ILLEGAL_PARAM(4),
	CC_COMMAND_ILLEGAL_ACCESS(5),
	/**
	 * The command's method threw something other than a TTException.
	 */
	CC_COMMAND_EXCEPTION_OCCURED(6),
	/**
	 * Anything else, e.g. a raw cause rethrown by an interceptor such as a failed connection.
	 * The screens test for 10008 to show their "cannot load" text, so this value must not move.
	 */
	CC_COMMAND_UNKNOWN_ERROR(8);
	
	/**
	 * Holds the full code, fixed at construction; the small offset itself is not kept.
	 */
	private int code;
	
	FrameworkErrorCode(int code) {
		// CC_COMMAND_NOT_FOUND(2) gives getCode() 10002.
		this.code = TTException.ERRORCODE_CORE + code;
	}
	
	public int getCode() {
		return code;
	}
}
