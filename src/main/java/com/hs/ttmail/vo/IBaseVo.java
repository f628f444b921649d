/*
 * Declares toJsonString both with and without an objTag argument.
 */
package com.hs.ttmail.vo;

public interface IBaseVo {
	public String toJsonString();
	public String toJsonString(String objTag);
}
