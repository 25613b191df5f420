package com.si.sk.ime.server.wizard;

/**
 * The input method picker opened by the license screen during installation. It behaves as
 * InputMethodPicIntent; the license screen also closes it once the keyboard is the default.
 */
public class InstallationInputMethodPicIntent extends InputMethodPicIntent {
}
