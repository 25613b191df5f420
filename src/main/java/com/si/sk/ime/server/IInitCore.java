/*
 * Core initialisation steps: inspect, load a language by ID, initial load, and readiness check.
 */
package com.si.sk.ime.server;

public interface IInitCore {
boolean inspect();
boolean loadLanguage(String sLanguageId);
boolean initialLoad();
boolean isReady();
}
