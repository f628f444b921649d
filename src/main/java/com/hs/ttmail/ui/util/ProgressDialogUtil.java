/*
 * Shows at most one wait dialog per activity, keyed by a string made from the activity's hash
 * code, and closes it on request or after a timeout. Each show first dismisses that activity's
 * earlier dialog, builds the new one on the outermost parent activity, stores it in the static map
 * and posts a delayed message to closeHandler carrying the key. Dismissing removes the pending
 * message and the map entry together, so the timers and the map stay in step. Every public method
 * is synchronized on the class.
 */
package com.hs.ttmail.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.hs.ttmail.R;

import java.util.HashMap;

public class ProgressDialogUtil {
    private static final HashMap<String, Dialog> map = new HashMap<String, Dialog>();
    /**
     * Timeout in milliseconds: 120000 ms is two minutes.
     */
    private static final int TIME_OUT = 120000;
    
    /*
     * Dismisses the dialog of the activity whose uid is carried by the message once the timeout expires.
     */
    private static Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uid = (String) msg.obj;
            if (uid != null) {
                ProgressDialogUtil.dismiss(uid);
            }
        }
    };

    /**
     * This variant cannot be cancelled by the user, so only a dismiss call or the timeout closes
     * it.
     */
    public synchronized static void showLoading(Activity context) {
        showWaiting(context, R.layout.load_wait_dialog);
    }
    
    public synchronized static void showLogin(Activity context) {
        showWaiting(context, R.layout.login_wait_dialog);
    }
    
    public synchronized static void showWaiting(Activity context, int resid) {
        dismiss(context);
        Context ctx = getSafeContext(context);
        Dialog progressDialog = new Dialog(ctx, R.style.dialog);
        progressDialog.setContentView(resid);
        progressDialog.setCancelable(false);
        progressDialog.show();
        map.put(getUid(context), progressDialog);
        startTimer(context);
    }
    
    public synchronized static void showLoading(final Activity context, final DialogInterface.OnCancelListener cancelListener) {
        showWaiting(context, R.layout.load_wait_dialog, cancelListener);
    }
    
    /**
     * Walks the getParent chain, so for an activity embedded in a parent the dialog attaches to
     * the outermost activity.
     */
    public static Context getSafeContext(Activity a) {
        Activity ctx = a;
        while (ctx.getParent() != null) {
            ctx = ctx.getParent();
        }
        return ctx;
    }

    /**
     * The cancelable variant: on cancel it first drops the map entry and the timer, then calls the
     * caller's listener, which must not be null. Any exception while showing is printed and
     * swallowed.
     */
    public synchronized static void showWaiting(final Activity context, int resid, final DialogInterface.OnCancelListener cancelListener) {
        try {
            dismiss(context);
            Context ctx = getSafeContext(context);
            Dialog progressDialog = new Dialog(ctx, R.style.dialog);
            DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismiss(context);
                    cancelListener.onCancel(dialog);
                }
            };
            progressDialog.setOnCancelListener(cancel);
            progressDialog.setContentView(resid);
            progressDialog.setCancelable(true);
            progressDialog.show();
            map.put(getUid(context), progressDialog);
            startTimer(context);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void dismiss(Activity context) {
        dismiss(getUid(context));
    }

    private synchronized static void dismiss(String uid) {
        // The dialog's timeout goes with it, so it cannot close the next dialog of this activity.
        closeHandler.removeMessages(0, uid);
        // Exceptions from dismissing are ignored, for example when the dialog's window is already
        // gone.
        Dialog progressDialog = map.remove(uid);
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes every stored dialog, empties the map and removes all pending timeouts at once.
     */
    public synchronized static void dismissAll() {
        for (Dialog progressDialog : map.values()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        map.clear();
        closeHandler.removeCallbacksAndMessages(null);
    }

    private static String getUid(Activity context) {
        // One String object for each activity, so a pending timeout can be found by it.
        return ("" + context.hashCode()).intern();
    }
    
    private static void startTimer(Activity activity){
        // obtainMessage leaves the what field at 0, which matches the removeMessages(0, uid) call
        // in dismiss.
        Message msg = closeHandler.obtainMessage();
        msg.obj = getUid(activity);
        closeHandler.sendMessageDelayed(msg, TIME_OUT);
    }
}
