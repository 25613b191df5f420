/*
 * Connection settings as getter and setter pairs for user, password, host, port, driver class and
 * database name, plus connect(); jdbcLinkDomain implements it and reads these values when
 * connect() runs.
 */
package com.lanbelor.jdbc.link;

public interface IConnection {

	public abstract void setUser(String user);
	public abstract String getUser();
	public abstract String getPassword();
	public abstract void setPassword(String password);
	public abstract String getHostName();
	public abstract void setHostName(String hostName);
	public abstract String getDriver();
	public abstract int getPort();
	public abstract void setPort(int port);
	public abstract void setDriver(String driver);
	public abstract String getDatabase();
	public abstract void setDatabase(String database);
	public abstract void connect() throws Exception;

}
