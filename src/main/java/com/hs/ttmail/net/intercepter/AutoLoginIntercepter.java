/*
 * Wraps reflective calls to network-module methods so that a session-failure error leads to one
 * automatic re-login and one repeat of the call. invoke logs the method and its arguments, then
 * calls the method. If that throws, it examines the TTException cause. A NET_SESSION_FAILED code
 * takes the lock on this handler, loads the stored credentials through a UserPrivacyHandler from
 * CommandCenter, runs the login command and calls the method again. A NET_MUSTUPDATE_NOTICE code
 * posts a message to mHandler, which opens DialogActivity, and the cause is then rethrown.
 */
package com.hs.ttmail.net.intercepter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.tt.log.Logger;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.ui.TopicBoxCommandList;
import com.hs.ttmail.ui.style.DialogActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自动登录拦截器
 */
public class AutoLoginIntercepter implements InvocationHandler {

    private static final Logger logger = Logger.getLogger("AutoLoginIntercepter");
    private final static int RETRY_MAX = 1;
    private int count = 1;
    /**
     * Method name and argument-type key of the latest call that hit a session failure; written
     * only inside the lock, replaced when either part differs, and read for the retry log line.
     */
    private String currentMethod;
    private String currentArgs;

    private UserPrivacyHandler userHandler;
    private TTMailApp myContext;

    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs this
     * interceptor and runs handleMessage there rather than on the thread calling invoke.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The application instance is fetched again for each message; if it is null, no dialog
            // is shown.
            myContext = TTMailApp.getInstance();
            switch (msg.what) {
                // invoke only posts what 0, on NET_MUSTUPDATE_NOTICE; it starts DialogActivity in
                // a new task.
                case 0: {
                    if (myContext != null) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(myContext,
                                DialogActivity.class);
                        myContext.startActivity(intent);
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据调用参数生成一个对应的字符窜
     *
     * @param args
     * @return
     */
    private String generateStringForArgs(Object[] args) {
        // Joins the runtime class names of the non-null arguments in order, with no separator. For
        // ("abc", 5) the result is "java.lang.Stringjava.lang.Integer", and a null array gives the
        // empty string. Calls with equal argument types but different values produce the same key.
        if (args != null) {
            StringBuffer buffer = new StringBuffer();
            for (Object obj : args) {
                if (obj != null)
                    buffer.append(obj.getClass().getName());
            }
            return new String(buffer);
        }
        return "";
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
     * java.lang.reflect.Method, java.lang.Object[])
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        Object result;
        // Start time for the elapsed milliseconds logged after a successful first call.
        long time = System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer();
        buffer.append("[METHOD]");
        buffer.append(method.getName());
        // Each argument is written with its toString and a trailing comma, so getTags("x", 3) logs
        // "[METHOD]getTags:x,3,". A call without arguments is not logged here.
        if (null != args) {
            buffer.append(":");
            for (Object object : args) {
                buffer.append(object);
                buffer.append(",");
            }
            logger.DEBUG(new String(buffer));
        }
        try {
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException and is handled below.
            result = method.invoke(proxy, args);
        } catch (InvocationTargetException ite) {
            if (ite.getCause() instanceof TTException) {
                TTException tne = (TTException) ite.getCause();
                if (tne.getCode() == NetworkErrorCode.NET_SESSION_FAILED
                        .getCode()) {
                    // Locking on this makes concurrent session-failure recoveries through the same
                    // handler run one at a time.
                    synchronized (this) {
                        String argsString = generateStringForArgs(args);
                        if (currentMethod == null
                                || currentArgs == null
                                || !currentMethod.equals(method.getName())
                                || !currentArgs.equals(argsString)) {
                            currentMethod = method.getName();
                            currentArgs = argsString;
                        }
                        try {
                            userHandler = (UserPrivacyHandler) CommandCenter
                                    .getInstance()
                                    .executeCommand(
                                            TopicBoxCommandList.USER_PRIVACY_MODULE_GETHANDLER_URI);
                        } catch (TTException e) {
                            e.printStackTrace();
                        }
                        // The stored credentials are passed to the login command in the order user
                        // name, password, version.
                        UserPrivacy user = userHandler.load();
                        try {
                            CommandCenter.getInstance().executeCommand(
                                    TopicBoxCommandList.USER_NET_MODULE_LOGIN_URI,
                                    user.getUserName(), user.getPassword(),
                                    user.getVersion());

                            logger.DEBUG(currentMethod + " retry login success, count:" + count);
                            // The only retry, with the same arguments. Its result is returned
                            // directly, so the timing log below is skipped.
                            result = method.invoke(proxy, args);
                        } catch (TTException e) {
                            logger.DEBUG(method.getName() + " retry login failed!");
                            // A TTException from the login command is replaced by one with the
                            // NET_AUTOLOGIN_FAILED code that keeps only the original message.
                            throw new TTException(
                                    NetworkErrorCode.NET_AUTOLOGIN_FAILED
                                            .getCode(), e.getMessage());
                        }
                        return result;
                    }

                } else if (tne.getCode() == NetworkErrorCode.NET_MUSTUPDATE_NOTICE
                        .getCode()) {
                    // The dialog opens on the handler's thread, and the exception is still
                    // rethrown below.
                    mHandler.sendEmptyMessage(0);
                }
            }
            // Callers get the unwrapped cause, not the reflection wrapper.
            throw ite.getCause();
        } catch (Exception e) {
            // Other exceptions from the reflective call, such as IllegalAccessException, pass
            // through unchanged.
            throw e;
        }
        // Logs the method name, the result's string form and the elapsed milliseconds for a call
        // that succeeded on its first attempt.
        buffer = new StringBuffer();
        buffer.append("[METHOD]");
        buffer.append(method.getName());
        buffer.append(": result = " + result);
        buffer.append("; time = " + (System.currentTimeMillis() - time));
        logger.DEBUG(buffer.toString());
        return result;
    }

}
