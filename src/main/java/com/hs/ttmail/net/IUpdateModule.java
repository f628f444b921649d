/*
 * Module contract that returns a Version for a given app version name.
 */
package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;
import com.hs.ttmail.vo.Version;

public interface IUpdateModule extends IModule {

	public Version getAppUpInfo(String versionName) throws TTException;

}
