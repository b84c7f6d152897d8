/*
 * Declares a single no-argument dispose method for implementing classes to supply.
 */
package com.prileto.util;

public interface IDisposable {
	public void dispose();
}
