package com.hs.tt.command;

import com.hs.tt.log.Logger;

import java.util.Vector;

/**
 * A command addressed by its uri, carrying its parameters and the listeners
 * that receive its result.<br>
 * <ol>
 * Command Status. there are 3 kinds of Command Status in command's life.
 * <li>QUEUED. Waiting to run, It's not running.
 * <li>RUNNING. Running now.
 * <li>ENDED. Command is complete. This status doesn't indicate whether or not
 * the Command has been successful.
 * </ol>
 */
public class Command {
	
	public static final int COMMAND_STATUS_ENDED = 3;
	public static final int COMMAND_STATUS_QUEUED = 1;
	public static final int COMMAND_STATUS_RUNNING = 2;
	public static final int COMMAND_STATUS_UNKOWN = 0;
	
	private static final Logger logger = Logger.getLogger("Command");
	
	private static int[] idLock = new int[0];
	private static int idSeed = 0;
	private Object[] parameters;
	private String uri;
	
	private int status = COMMAND_STATUS_UNKOWN;
	
	private int id = -1;
	private Vector<OnCommandResultListener> listeners;
	
	private Command() {
		super();
		listeners = new Vector<OnCommandResultListener>();
	}
	
	/**
	 * Builds the uri as toAddress, "/" and a fresh id. For example, "/app/Mod/login" with id 7
	 * gives "/app/Mod/login/7". toAddress must therefore supply app, module and command so the
	 * result fits /[app]/[module]/[command]/[id].
	 */
	public static Command create(String toAddress, Object... parameters) {
		Command mthis = new Command();
		mthis.parameters = parameters;
		int _id = generateRuntimeUniqueId();
		mthis.id = _id;
		mthis.uri = toAddress + "/" + _id;
		return mthis;
	}
	
	/**
	 * Shared by create and CommandCenter.executeCommand. Ids count up from 0, and idLock keeps
	 * concurrent callers from reading the same seed.
	 */
	static int generateRuntimeUniqueId() {
		synchronized (idLock) {
			if (idSeed == Integer.MAX_VALUE) {
				idSeed = 0;
				logger.INFO("Command ID generator has used out an Integer round, starting another one from 0.");
			}
			return idSeed++;
		}
	}
	
	public void addOnCommandResultListener(OnCommandResultListener cbk) {
		listeners.add(cbk);
	}
	
	public void clearOnCommandResultListeners() {
		listeners.clear();
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Returns a copy, so listeners added or removed while a result is being delivered do not
	 * disturb the delivery loop.
	 */
	public OnCommandResultListener[] getOnCommandResultListeners() {
		OnCommandResultListener[] listeners = new OnCommandResultListener[this.listeners
				.size()];
		this.listeners.toArray(listeners);
		return listeners;
	}
	
	public Object[] getParameters() {
		return parameters;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getUri() {
		return uri;
	}
	
	public boolean removeOnCommandResultListener(OnCommandResultListener cbk) {
		return this.listeners.remove(cbk);
	}
	
	void setId(int id) {
		this.id = id;
	}
	
	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
	
	void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * The id field is not updated here; the executor routes by this uri alone.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	@Override
	public String toString() {
		return "Command: id=" + id + "; uri=" + getUri();
	}
	
	/**
	 * Command callback interface, Class who implements this interface is capable
	 * of accepting the result of a command.
	 */
	public static interface OnCommandResultListener {
		public void onCommandResult(CommandResult result);
	}
}
