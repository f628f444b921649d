/*
 * Empty interface with no methods, used only as a type.
 */
package com.hs.tt.module;

public interface IModule {
}
