/*
 * Carries the outcome of one command: the command, whether it succeeded, and either the return
 * value or the TTException. Setters fill the fields in any order for listeners to read back.
 * toString prints the command's uri and the type, then the error's code and message when an error
 * is set, or else the result.
 */
package com.hs.tt.command;

import com.hs.tt.exception.TTException;

/**
 * Outcome of one command sent through CommandCenter.sendCommand, handed to every
 * OnCommandResultListener of that command. result is set only for a Success with a non-null
 * return value; error only for a Failed.
 */
public class CommandResult {
	
	public enum ResultType {
		Success, Failed
	}
	
	private Command command;
	private ResultType resultType;
	private Object result;
	private TTException error;
	
	public CommandResult() {
		super();
	}
	
	public void setCommand(Command command) {
		this.command = command;
	}
	
	public ResultType getResultType() {
		return resultType;
	}
	
	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}
	
	public Object getResult() {
		return result;
	}
	
	public void setResult(Object result) {
		this.result = result;
	}
	
	public TTException getError() {
		return error;
	}
	
	public void setError(TTException error) {
		this.error = error;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CommandResult: ");
		sb.append("uri=").append(command == null ? null : command.getUri());
		sb.append("; type=").append(resultType);
		// A non-null error always takes this branch, whatever resultType says, so a result set
		// next to an error is not printed.
		if (error != null) {
			sb.append("; error=").append(error.getCode()).append(" ")
					.append(error.getMessage());
		}
		else {
			sb.append("; result=").append(result);
		}
		return sb.toString();
	}
}
