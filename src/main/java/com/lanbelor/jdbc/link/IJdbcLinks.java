/*
 * Adds a registry of jdbcLink objects, which can be found either by mapped class or by table name.
 */
package com.lanbelor.jdbc.link;

public interface IJdbcLinks extends IConnection{
	public abstract void RegisterLink(jdbcLink a_link, Class a_linked,String a_sTable);
	public abstract jdbcLink getLink(Class a_linked);
	public abstract jdbcLink getLink(String a_sTable);

}
