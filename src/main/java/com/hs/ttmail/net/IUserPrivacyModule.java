/*
 * Module contract pairing registration of a UserPrivacyHandler with a getter that returns one.
 */
package com.hs.ttmail.net;

import com.hs.tt.module.IModule;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;

public interface IUserPrivacyModule extends IModule {

	public void registerUserPrivacyHandler(UserPrivacyHandler handler);

	public UserPrivacyHandler getUserPrivacyHandler();
}
