/*
 * Checked exception that skImeUser throws when a critical field is empty. Its constructors pass
 * the message, cause and suppression flags straight to Exception.
 */
package org.torvivel.commerce.users;

public class skCommerceUserException extends Exception {

	public skCommerceUserException() {
		super();
	}
	
	public skCommerceUserException(String strMessage) {
		super (strMessage);
	}
	
	public skCommerceUserException (Throwable tr){
		super (tr);
	}

	public skCommerceUserException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public skCommerceUserException(String detailMessage, Throwable throwable,
			boolean enableSuppression, boolean writableStackTrace) {
		super(detailMessage, throwable, enableSuppression, writableStackTrace);
	}

}
