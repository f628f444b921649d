/*
 * Logger subclass made through the protected constructor; the name argument is not stored.
 */
package com.hs.tt.log.impl;

import com.hs.tt.log.Logger;

public class DefaultLogger extends Logger {
    public DefaultLogger(String name) {
        super();
    }
}
