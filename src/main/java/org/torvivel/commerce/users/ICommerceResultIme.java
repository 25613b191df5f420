/*
 * Callbacks through which CommerceProvider reports skImeUser saves, loads, scan results and
 * failures.
 */
package org.torvivel.commerce.users;

public interface ICommerceResultIme {
	
	public void onSaved (skImeUser user);
	public void onLoaded (skImeUser user);
	public void onFailed (Exception exc);
	public void onNextScanningResult (skImeUser user);
	

}
