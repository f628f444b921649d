/*
 * Holds one UserPrivacyHandler in a field. registerUserPrivacyHandler replaces it and
 * getUserPrivacyHandler returns it, which is null until a handler is registered.
 */
package com.hs.ttmail.net.impl;

import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;

public class UserPrivacyModule implements IUserPrivacyModule {
	
	private UserPrivacyHandler handler;

	@Override
	public void registerUserPrivacyHandler(UserPrivacyHandler userPrivacyHandler) {
		this.handler = userPrivacyHandler;
	}

	@Override
	public UserPrivacyHandler getUserPrivacyHandler() {
		return handler;
	}

}
