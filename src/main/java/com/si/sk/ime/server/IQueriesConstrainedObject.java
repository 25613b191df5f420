/*
 * Queries an object of a given Class using template and target string arrays.
 */
package com.si.sk.ime.server;

public interface IQueriesConstrainedObject {
Object query(Class C,String sTemplate[],String sTarget[]);
}
