package com.sk.dataCollector;

import android.accounts.Account;

/**
 * Receives the AccountManager accounts once the background lookup ends.
 */
public interface IAsynchAccountResult {

	public void result(Account[] accountManagerAccounts);
}
