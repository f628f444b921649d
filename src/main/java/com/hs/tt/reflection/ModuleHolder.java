/*
 * Builds an immutable table from command name to CommandHolder, once per module interface, by
 * scanning the interface's public methods in the constructor.
 */
package com.hs.tt.reflection;

import com.hs.tt.log.Logger;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The commands of one module interface, keyed by method name (the command part of a uri).
 * Overloads share a name: the first one found is kept and the others are logged and left out.
 */
public class ModuleHolder {
	private static final Logger logger = Logger.getLogger("ModuleHolder");
	
	private final Class<?> moduleClass;
	private final Map<String, CommandHolder> commandMap;
	
	public ModuleHolder(Class<?> moduleInterface) {
		this.moduleClass = moduleInterface;
		Map<String, CommandHolder> map = new HashMap<String, CommandHolder>();
		// getMethods includes inherited public methods and has no guaranteed order, so this code
		// does not decide which of two overloads is kept.
		for (Method m : moduleInterface.getMethods()) {
			CommandHolder kept = map.get(m.getName());
			if (kept != null) {
				logger.WARN(moduleInterface.getName() + ": overload " + m
						+ " is ignored, command " + m.getName() + " stays "
						+ kept.getMethod());
				continue;
			}
			map.put(m.getName(), new CommandHolder(m));
		}
		// Wrapped read-only, so callers of getCommandMap cannot add or remove commands after
		// construction.
		this.commandMap = Collections.unmodifiableMap(map);
	}
	
	public Class<?> getModuleClass() {
		return moduleClass;
	}
	
	public Map<String, CommandHolder> getCommandMap() {
		return commandMap;
	}
}
