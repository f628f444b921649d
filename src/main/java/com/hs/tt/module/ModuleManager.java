/*
 * Maps each module interface to one shared implementation, created by reflection on first request
 * and cached from then on. newModule reads the cache without locking, then rechecks and creates
 * under a lock, so concurrent first calls build only one instance. createModule derives the
 * implementation name from the interface and checks its type before instantiating it.
 */
package com.hs.tt.module;

import com.hs.ttmail.net.IDownloadModule;
import com.hs.ttmail.net.IGMsgModule;
import com.hs.ttmail.net.IMailModule;
import com.hs.ttmail.net.INewsMail;
import com.hs.ttmail.net.IResourceModule;
import com.hs.ttmail.net.IUpdateModule;
import com.hs.ttmail.net.IUserModule;
import com.hs.ttmail.net.IUserPrivacyModule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the module interfaces and hands out their implementations. The implementation of
 * a.b.IXxx is a.b.impl.Xxx, which needs a public no-arg constructor. Each module is created once
 * and then shared, so state a module keeps (the UserPrivacyHandler registered with
 * IUserPrivacyModule) is seen by every later caller.
 */
public class ModuleManager {
	private static final ModuleManager instance = new ModuleManager();
	
	/**
	 * The order of the module interfaces; getDeclaredModuleClasses hands out a copy, so callers
	 * cannot reorder or replace the entries.
	 */
	private static final Class<?>[] MODULE_CLASSES = new Class<?>[] {
			IUserModule.class, IMailModule.class, IResourceModule.class,
			IDownloadModule.class, IUpdateModule.class,
			IUserPrivacyModule.class, IGMsgModule.class, INewsMail.class };
	
	private final ConcurrentHashMap<Class<?>, Object> modules = new ConcurrentHashMap<Class<?>, Object>();
	
	private ModuleManager() {
		super();
	}
	
	public static ModuleManager getInstance() {
		return instance;
	}
	
	/**
	 * The module interfaces; CommandCenter routes a uri's module part by their last names.
	 */
	public Class<?>[] getDeclaredModuleClasses() {
		return MODULE_CLASSES.clone();
	}
	
	/**
	 * The shared implementation of moduleInterface. A class that cannot be found or built is a
	 * programming error and is thrown as IllegalStateException.
	 */
	public <T> T newModule(Class<T> moduleInterface) {
		Object module = modules.get(moduleInterface);
		if (module == null) {
			// Second lookup under the lock: another thread may have created the module between the
			// first get and this point, and without the recheck two instances could be built and
			// one of them lost.
			synchronized (modules) {
				module = modules.get(moduleInterface);
				if (module == null) {
					module = createModule(moduleInterface);
					modules.put(moduleInterface, module);
				}
			}
		}
		return moduleInterface.cast(module);
	}
	
	private Object createModule(Class<?> moduleInterface) {
		// When getPackage() is null the prefix is empty, and the class is looked up as impl.Xxx.
		String pkg = moduleInterface.getPackage() == null ? "" : moduleInterface.getPackage().getName() + ".";
		String name = moduleInterface.getSimpleName();
		if (name.length() > 1 && name.charAt(0) == 'I') {
			name = name.substring(1);
		}
		String implName = pkg + "impl." + name;
		try {
			// Loads through the interface's own class loader with initialization on, so the
			// implementation's static initializers run here, before any instance exists.
			Class<?> impl = Class.forName(implName, true, moduleInterface.getClassLoader());
			// Checked before newInstance, so a class of the wrong type is rejected without its
			// constructor running.
			if (!moduleInterface.isAssignableFrom(impl)) {
				throw new IllegalStateException(implName + " does not implement "
						+ moduleInterface.getName());
			}
			// newInstance needs an accessible no-arg constructor; anything the constructor itself
			// throws is not wrapped by the catches below.
			return impl.newInstance();
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException("No module implementation " + implName, e);
		}
		catch (InstantiationException e) {
			throw new IllegalStateException("Cannot create module " + implName, e);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot create module " + implName, e);
		}
	}
}
