/*
 * Shared integer result codes: 1 for success, 0 for failure, 1000 for expired.
 */
package com.hs.ttmail.vo;

/**
 * 返回码
 */
public class ResponseCode {
	public static final int EXPIRED = 1000; //已过期
	public static final int OK = 1;                 //表示成功
	public static final int FAIL = 0;         //表示失败
}
