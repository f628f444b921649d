/*
 * Routes command uris to module methods called by reflection, either on the caller's thread
 * through executeCommand or on a new CommandExecutor thread through sendCommand. init maps each
 * declared module class, keyed by its last class name, to a ModuleHolder, and execute parses the
 * uri, finds the module and command, notifies observers before and after the call and invokes the
 * method, through the interceptor when one is set. Started executors are kept in a shared vector
 * so they can be listed, cancelled, and skipped at callback time once cancelled.
 */
package com.hs.tt.command;

import com.hs.tt.constants.FrameworkErrorCode;
import com.hs.tt.exception.TTException;
import com.hs.tt.log.Logger;
import com.hs.tt.module.ModuleManager;
import com.hs.tt.reflection.CommandHolder;
import com.hs.tt.reflection.ModuleHolder;
import com.hs.tt.threadpool.ThreadEx;
import com.hs.tt.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class CommandCenter {
	private static final Logger logger = Logger.getLogger("CmdCenter");
	
	/**
	 * Created lazily by getInstance.
	 */
	private static CommandCenter instance = null;
	private HashMap<String, ModuleHolder> modules;
	/**
	 * Holds each CommandExecutor from start until it finishes or is interrupted; membership here
	 * decides whether its result reaches the listeners.
	 */
	private Vector<CommandExecutor> executors = new Vector<CommandExecutor>();
	
	private Vector<CommandObserver> observers = new Vector<CommandObserver>();
	
	private InvocationHandler intercepter;
	
	/**
	 * An init failure is only logged, so getInstance still hands back an instance.
	 */
	private CommandCenter() {
		super();
		try {
			init();
		}
		catch (TTException e) {
			e.printStackTrace();
			logger.FATAL("CommandCenter init failed! " + e.getMessage(), e);
		}
	}
	
	/**
	 * Guards both entry points against running before the module map exists.
	 */
	private void check() throws TTException {
		if (modules == null) {
			throw new TTException(
					FrameworkErrorCode.CC_COMMAND_HASNT_STARTUP.getCode(),
					"CommandCenter hasn't startup!");
		}
	}
	
	/**
	 * The uri is split on "/" and must give five pieces, with pieces 1 to 4 read as app, module,
	 * command and id, as in /app/Mod/doIt/7; the app and id pieces are not used for the lookup.
	 */
	private Object execute(String uriStr, Object[] parameters) throws Throwable {
		URI uri = new URI(uriStr);
		if (modules.containsKey(uri.getModuleName())) {
			CommandObserver[] _observers;
			// Observers are copied under the vector's lock so adds or removes during the command
			// do not change who is notified for this call.
			synchronized (observers) {
				_observers = new CommandObserver[observers.size()];
				observers.toArray(_observers);
			}
			if (_observers != null) {
				for (CommandObserver observer : _observers) {
					observer.onRequest(uriStr, parameters);
				}
			}
			ModuleHolder mh = modules.get(uri.getModuleName());
			Map<String, CommandHolder> holders = mh.getCommandMap();
			if (holders.containsKey(uri.getCommandName())) {
				CommandHolder holder = holders.get(uri.getCommandName());
				Object instance = ModuleManager.getInstance().newModule(
						mh.getModuleClass());
				Object result = null;
				// The interceptor gets the module instance, the method and the arguments and must
				// invoke the method itself; whatever it returns becomes the result.
				if (intercepter != null) {
					result = intercepter.invoke(instance, holder.getMethod(),
							parameters);
				}
				else {
					result = holder.getMethod().invoke(instance, parameters);
				}
				// Only reached when the invocation returns normally; a thrown exception skips
				// onResponse.
				if (_observers != null) {
					for (CommandObserver observer : _observers) {
						observer.onResponse(uriStr, result);
					}
				}
				return result;
			}
		}
		// Reached when either the module name or the command name is unknown.
		throw new TTException(
				FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(), uriStr
						+ " is NOT found!");
	}
	
	
	public static CommandCenter getInstance() {
		if (instance == null) {
			instance = new CommandCenter();
		}
		return instance;
	}
	
	private void init() throws TTException {
		modules = new HashMap<String, ModuleHolder>();
		Class<?>[] clazzs = ModuleManager.getInstance()
				.getDeclaredModuleClasses();
		for (Class<?> clazz : clazzs) {
			modules.put(StringUtil.getClassLastName(clazz), new ModuleHolder(
					clazz));
		}
	}
	
	public void addCommandObserver(CommandObserver callback) {
		observers.add(callback);
	}
	
	/**
	 * The regex must match the whole uri, for example "/app/Mod/.*" matches "/app/Mod/doIt/7". An
	 * interrupted executor is removed from the list, so its listeners are skipped even if the
	 * method still completes.
	 */
	public void cancelCommand(String commandUriPattern) {
		Pattern pt = Pattern.compile(commandUriPattern);
		CommandExecutor[] _executors;
		synchronized (executors) {
			_executors = new CommandExecutor[executors.size()];
			executors.toArray(_executors);
		}
		if (_executors != null) {
			for (CommandExecutor exct : _executors) {
				if (pt.matcher(exct.cmd.getUri()).matches()) {
					exct.interrupt();
					logger.INFO("Command " + exct.cmd.getUri()
							+ "request canceled!");
				}
			}
		}
	}
	
	/**
	 * Execute a command synchronously on the calling thread and return its result.
	 */
	public Object executeCommand(String uriStr, Object... parameters)
			throws TTException {
		// The caller passes /app/module/command; a fresh id is appended so the uri has the five
		// pieces execute expects.
		check();
		try {
			return execute(
					uriStr + "/" + Command.generateRuntimeUniqueId(),
					parameters);
		}
		catch (IllegalArgumentException e) {
			throw new TTException(
					FrameworkErrorCode.CC_COMMAND_ILLEGAL_PARAM.getCode(),
					"Illegal arguments for command " + uriStr, e);
		}
		catch (IllegalAccessException e) {
			throw new TTException(
					FrameworkErrorCode.CC_COMMAND_ILLEGAL_ACCESS.getCode(),
					"Illegal arguments for command " + uriStr, e);
		}
		catch (InvocationTargetException e) {
			// A TTException thrown by the command method is unwrapped so the caller sees its own
			// error code.
			if(e.getTargetException() instanceof TTException) {
				throw (TTException)e.getTargetException();
			}
			throw new TTException(
					FrameworkErrorCode.CC_COMMAND_EXCEPTION_OCCURED.getCode(),
					e.getTargetException().getMessage());
		}
		catch (Throwable e) {
			// TTExceptions from uri parsing or lookup pass through unchanged.
			if (e instanceof TTException) {
				throw (TTException) e;
			}
			throw new TTException(
					FrameworkErrorCode.CC_COMMAND_UNKNOWN_ERROR.getCode(),
					"Unexpected error " + e.getMessage() + " ;command="
							+ uriStr, e);
		}
	}
	
	public Command[] getCommandByUri(String uriPattern) {
		if (uriPattern.endsWith("*")) {
			uriPattern = uriPattern.substring(0, uriPattern.length() - 1);
		}
		CommandExecutor[] _executors;
		synchronized (executors) {
			_executors = new CommandExecutor[executors.size()];
			executors.toArray(_executors);
		}
		List<Command> cmds = new ArrayList<Command>();
		if (_executors != null) {
			for (CommandExecutor exct : _executors) {
				if (exct.cmd.getUri().startsWith(uriPattern)) {
					cmds.add(exct.cmd);
				}
			}
		}
		Command[] cmdsArr = new Command[cmds.size()];
		cmds.toArray(cmdsArr);
		return cmdsArr;
	}
	
	public InvocationHandler getIntercepter() {
		return intercepter;
	}
	
	public void removeCommandObserver(CommandObserver callback) {
		observers.remove(callback);
	}
	
	/**
	 * Send a command to be executed asynchronously on its own executor thread.
	 * 
	 * @param command
	 *            A Command Object, whose result is delivered to its
	 *            OnCommandResultListeners when the execution completes.
	 */
	public void sendCommand(Command command) throws TTException {
		check();
		// The command's uri must already end in an id, as Command.create builds it.
		new CommandExecutor(command).start();
	}
	
	/**
	 * Interceptor before a command be execute. You can implement the interface,
	 * and intercept all command before their executions.
	 */
	public void setIntercepter(InvocationHandler intercepter) {
		this.intercepter = intercepter;
	}
	
	class CommandExecutor extends ThreadEx {
		private Command cmd;
		
		CommandExecutor(Command cmd) {
			this.cmd = cmd;
		}
		
		@Override
		public void interrupt() {
			// Removal comes first so that run's contains check sees the executor as cancelled.
			executors.remove(CommandExecutor.this);
			super.interrupt();
		}
		
		@Override
		public void run() {
			CommandResult result;
			try {
				// Every outcome becomes a CommandResult: Success with the return value set when
				// non-null, otherwise Failed with a TTException built the same way executeCommand
				// builds its errors.
				Object r = execute(cmd.getUri(), cmd.getParameters());
				result = new CommandResult();
				result.setCommand(cmd);
				result.setResultType(CommandResult.ResultType.Success);
				if (r != null) {
					result.setResult(r);
				}
			}
			catch (IllegalArgumentException e) {
				result = new CommandResult();
				result.setCommand(cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				result.setError(new TTException(
						FrameworkErrorCode.CC_COMMAND_ILLEGAL_PARAM.getCode(),
						"Illegal arguments for command " + cmd.getUri(), e));
			}
			catch (IllegalAccessException e) {
				result = new CommandResult();
				result.setCommand(cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				result.setError(new TTException(
						FrameworkErrorCode.CC_COMMAND_ILLEGAL_ACCESS.getCode(),
						"Illegal arguments for command " + cmd.getUri(), e));
			}
			catch (InvocationTargetException e) {
				result = new CommandResult();
				result.setCommand(cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				if(e.getTargetException() instanceof TTException) {
					result.setError((TTException)e.getTargetException());
				}else {
					result.setError(new TTException(
							FrameworkErrorCode.CC_COMMAND_EXCEPTION_OCCURED.getCode(),
							e.getTargetException().getMessage()));
				}
			}
			catch (Throwable e) {
				result = new CommandResult();
				result.setCommand(cmd);
				result.setResultType(CommandResult.ResultType.Failed);
				if (e instanceof TTException) {
					result.setError((TTException) e);
				}
				else {
					result.setError(new TTException(
							FrameworkErrorCode.CC_COMMAND_UNKNOWN_ERROR
									.getCode(),
							"Unexpected error " + e.getMessage()
									+ " ;command=" + cmd.getUri(), e));
				}
			}
			// ===============call back==============
			for (Command.OnCommandResultListener cbk : cmd.getOnCommandResultListeners()) {
				try {
					// Checked per listener, so a cancel between two callbacks stops the later
					// ones.
					if(executors.contains(CommandExecutor.this)){
						logger.INFO("Command " + cmd.getUri() + " return the result " + result);
						cbk.onCommandResult(result);
					}else {
						logger.INFO("Command " + cmd.getUri() + " is ignored!");
					}
				}
				catch (Throwable e1) {
					// A failing listener is logged and the remaining listeners still run.
					logger.WARN(cbk + "onCommandResult occured error : "
									+ e1.getMessage());
				}
			}
			// Removed only after delivery so the contains check stays true while callbacks run.
			executors.remove(CommandExecutor.this);
		}
		
		@Override
		public void start() {
			// Added before the thread starts, otherwise run could finish and check membership
			// before the executor is listed, and its result would be ignored.
			executors.add(CommandExecutor.this);
			super.start();
		}
	}
	
	class URI {
		private String appName;
		private String moduleName;
		private String commandName;
		private String commandID;
		
		URI(String uriStr) throws TTException {
			String[] _sepArr = StringUtil.splitString(uriStr, "/");
			if (_sepArr.length != 5) {
				throw new TTException(
						FrameworkErrorCode.CC_COMMAND_URI_IS_MALFORMED
								.getCode(),
						"Command Uri is malformed! It should be like /[app]/[module]/[command]/[id]");
			}
			appName = _sepArr[1];
			moduleName = _sepArr[2];
			commandName = _sepArr[3];
			commandID = _sepArr[4];
		}
		
		public String getAppName() {
			return appName;
		}
		
		public String getCommandID() {
			return commandID;
		}
		
		public String getCommandName() {
			return commandName;
		}
		
		public String getModuleName() {
			return moduleName;
		}
		
		public void setAppName(String appName) {
			this.appName = appName;
		}
		
		public void setCommandID(String commandID) {
			this.commandID = commandID;
		}
		
		public void setCommandName(String commandName) {
			this.commandName = commandName;
		}
		
		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}
	}
}
