package com.sk.dataCollector;

import java.util.List;

/**
 * Receives collected contacts, from the main thread when collected asynchronously.
 */
public interface IAsynchContactResult {
	
	public void result(List<SkContact> listContacts);

}
