/*
 * Values parsed from one update element of the update feed.
 */
package com.si.sk.ime.server.wizard.update;

public class UpdateResponse {
    public int lastVersion;
    public String newVersionUrl;
    public String campaign;
    public boolean forced;

}
