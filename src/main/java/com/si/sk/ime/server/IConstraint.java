/*
 * Boolean check that compares two string arrays, data and hypoData.
 */
package com.si.sk.ime.server;

interface IConstraint {
boolean test(String[] data, String[] hypoData);
}
