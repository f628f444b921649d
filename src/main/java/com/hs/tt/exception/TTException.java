package com.hs.tt.exception;

import com.hs.tt.log.Logger;

/**
 * <p>Description: tt 异常类</p>
 */
public class TTException extends Exception {

    /**
     * Fixed so that serialized instances stay readable after this class is recompiled.
     */
    private static final long serialVersionUID = 7294760259136896512L;

    /**
     * 网络类
     */
    public final static int ERRORCODE_NETWORK = 20000;

    /**
     * 数据类
     */
    public final static int ERRORCODE_DATA = 30000;

    /**
     * 逻辑类
     */
    public final static int ERRORCODE_LOGIC = 40000;

    /**
     * 界面类
     */
    public final static int ERRORCODE_UI = 50000;

    /**
     * 核心类
     */
    public final static int ERRORCODE_CORE = 10000;

    private static final Logger logger = Logger.getLogger("TTException");

    /**
     * Category bases above are multiples of this width, one block per category.
     */
    final static int RANGE = 10000;

    private int code;

    /**
     * Constructor with code and message
     *
     * @param code    code
     * @param message message
     */
    public TTException(int code, String message) {
        super(message);
        this.code = code;
        // Every coded constructor logs when the exception is created, even if it is later caught
        // and dropped.
        logger.ERROR("code=" + code + ";message=" + message);
    }

    /**
     * Constructor with code and throwable object
     *
     * @param code  code
     * @param cause throwable
     */
    public TTException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        logger.ERROR("code=" + code);
    }

    /**
     * Constructor with code, message, and throwable object
     *
     * @param code    code
     * @param message string message
     * @param cause   throwable
     */
    public TTException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        logger.ERROR("code=" + code + ";message=" + message);
    }

    /**
     * Constructor with message
     * @param message string message
     */
    public TTException(String message){
        // Leaves code at 0, which matches no category base, and does not log.
        super(message);
    }

    /**
     * Get error code
     * @return error code
     */
    public int getCode() {
        return code;
    }

}
