/*
 * Opens an InputStream for a resource ID and may throw IOException.
 */
package com.si.sk.ime.server;

import java.io.IOException;
import java.io.InputStream;

public interface IFSAccess {
	 InputStream OpenOrCreateFromResource(String sResourceID) throws IOException;
}
