/*
 * Maps a short string to a help string.
 */
package com.si.sk.ime.server;

public interface IPathHelper {
String MapToHelp(String sShort);
}
