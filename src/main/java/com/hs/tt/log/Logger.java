/*
 * Named loggers that write tagged, timestamped lines to standard output and to up to two print
 * streams: one held by the logger and one global. getLogger caches one Logger per name in a static
 * table and returns the cached one on later calls. Each new logger copies the global stream as it
 * stands at creation into its own stream. Every write method is synchronized on the logger, skips
 * a null stream, and skips the global stream when it is the same object as the logger's own, so a
 * line is not written twice.
 */
package com.hs.tt.log;

import com.hs.tt.util.StringUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class Logger {
    /**
     * Global stream shared by all loggers; each write reads it afresh, so replacing it redirects
     * later lines of existing loggers too.
     */
    private static PrintStream gps;
    /**
     * Entries are only ever added, never removed, so a name returns the same instance on every
     * later call.
     */
    private static final Hashtable<String, Logger> loglist = new Hashtable<String, Logger>();
    /**
     * Lazily created fallback returned by getLogger when a name is still not cached after the name
     * checks.
     */
    private static EmpytMyLogger emtpylog = null;
    /**
     * hh is the 12-hour field with no AM/PM marker, so 03:00 and 15:00 print alike.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private String name;
    /**
     * Copied from the global stream at construction; null if no global stream was set by then.
     */
    private PrintStream ps;

    /**
     * Leaves name and ps null, so a subclass built this way prints "null" as its name and writes
     * only to standard output and the global stream.
     */
    protected Logger() {

    }

    private Logger(String name) {
        this.name = name;
        this.ps = gps;
    }


    /** The time of the line being written; the log methods that call it hold this logger's lock. */
    private String date() {
        return sDateFormat.format(new Date());
    }

    public static PrintStream getGlobalPrintStream() {
        return gps;
    }


    /**
     * The literal "**" contains itself, so the first check passes for every uncached name and each
     * new name gets a real Logger. Example: the first getLogger("TTException") creates and caches
     * one; later calls return that same object.
     */
    public static Logger getLogger(String name) {

        if (!loglist.containsKey(name) && "**" != null) {
            if ("**".indexOf("**") != -1) {
                loglist.put(name, new Logger(name));
                return loglist.get(name);
            }
            String[] names = StringUtil.splitString("**", "|");
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    loglist.put(name, new Logger(name));
                    return loglist.get(name);
                }
            }
        }
        if (loglist.containsKey(name)) {
            return loglist.get(name);
        }
        if (emtpylog == null) {
            emtpylog = new EmpytMyLogger();
        }
        return emtpylog;
    }


    /**
     * A new PrintStream wrapper is made on every call; loggers created earlier keep their old ps
     * and reach the new stream only through the gps check in each write.
     */
    public static void setGlobalPrintStream(OutputStream ps) {
        gps = new PrintStream(ps);
    }


    /**
     * Unlike the other levels, this form writes only to standard output, never to either stream.
     */
    public synchronized void DEBUG(String log) {
        System.out.println("[DEBUG(" + name + ")] " + date() + ": " + log);
    }


    /**
     * The stack trace goes to standard error, while the streams get only the message; e must not
     * be null. The tag here is DBG, not DEBUG.
     */
    public synchronized void DEBUG(String log, Throwable e) {
        System.out.println("[DBG(" + name + ")] " + date() + ": " + log);
        e.printStackTrace();
        if (ps != null) {
            ps.println("[DBG(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        // Example: a logger created after setGlobalPrintStream has ps == gps, so the line is
        // written once; one created before has ps null and gets the line here.
        if ((gps != null) && (gps != ps)) {
            gps.println("[DBG(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void ERROR(String log) {
        System.out.println("[ERR(" + name + ")] " + date() + ": " + log);
        if (ps != null) {
            ps.println("[ERR(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[ERR(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void ERROR(String log, Throwable e) {
        System.out.println("[ERR(" + name + ")] " + date() + ": " + log);
        e.printStackTrace();
        if (ps != null) {
            ps.println("[ERR(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[ERR(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void FATAL(String log) {
        System.out.println("[FATAL(" + name + ")] " + date() + ": " + log);
        if (ps != null) {
            ps.println("[FATAL(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[FATAL(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void FATAL(String log, Throwable e) {
        System.out.println("[FATAL(" + name + ")] " + date() + ": " + log);
        e.printStackTrace();
        if (ps != null) {
            ps.println("[FATAL(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[FATAL(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void INFO(String log) {
        System.out.println("[INFO(" + name + ")] " + date() + ": " + log);
        if (ps != null) {
            ps.println("[INFO(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[INFO(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    /**
     * Writes to the streams only, not to standard output.
     */
    public synchronized void OUT(String str) {
        if (ps != null) {
            ps.println("[OUT(" + name + ")] " + date() + ": " + str + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[OUT(" + name + ")] " + date() + ": " + str + "\r\n");
        }
    }


    public synchronized void WARN(String log) {
        System.out.println("[WARN(" + name + ")] " + date() + ": " + log);
        if (ps != null) {
            ps.println("[WARN(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[WARN(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    public synchronized void WARN(String log, Throwable e) {
        System.out.println("[WARN(" + name + ")] " + date() + ": " + log);
        e.printStackTrace();
        if (ps != null) {
            ps.println("[WARN(" + name + ")] " + date() + ": " + log + "\r\n");
        }
        if ((gps != null) && (gps != ps)) {
            gps.println("[WARN(" + name + ")] " + date() + ": " + log + "\r\n");
        }
    }


    /**
     * Changes this logger only; the global stream still gets each line unless it is this same
     * object.
     */
    public void setPrintStream(PrintStream ps) {
        this.ps = ps;
    }

    /**
     * Only setPrintStream overrides Logger; the lowercase methods are separate, so the inherited
     * upper-case ones still print with a null name.
     */
    static class EmpytMyLogger extends Logger {
        public void debug(String log) {
        }

        public void debug(String log, Throwable e) {
        }

        public void error(String log) {
        }

        public void error(String log, Throwable e) {
        }

        public void fatal(String log) {
        }

        public void fatal(String log, Throwable e) {
        }

        @Override
        public void setPrintStream(PrintStream ps) {
        }

        public void warn(String log) {
        }

        public void warn(String log, Throwable e) {
        }
    }
}
