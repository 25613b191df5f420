/*
 * A single shared registry that holds the connection settings and every jdbcLink, keyed both by
 * table name and by mapped class. Each jdbcLink constructor registers itself here, so
 * buildObjectPeristenceMap must run for every class before connect(). connect() opens one
 * connection and then prepares statements on each registered link. Defaults are port 3306 and
 * localhost.
 */
package com.lanbelor.jdbc.link;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class jdbcLinkDomain implements IJdbcLinks, IConnection {

	

	
	String m_sPassword, m_sUserName;
	String m_sInitialCatalog;
	String m_sDriver="com.mysql.jdbc.Driver";

	
	

	/**
	 * Passed by reference to every link; each link reads element 0 when it prepares statements and
	 * builds ad-hoc queries.
	 */
	Connection[] m_connection = new Connection[1];

	int m_iPort ;
	String m_sHost ;
	
	
	ConcurrentHashMap<String, jdbcLink> m_LinksTable;
	ConcurrentHashMap<Class, jdbcLink> m_LinksClass;

	private jdbcLinkDomain() {
		super();
		m_iPort=3306;
		m_sHost="localhost";
		m_LinksTable = new ConcurrentHashMap<String, jdbcLink>(10, 0.8f);
		m_LinksClass = new ConcurrentHashMap<Class, jdbcLink>(10, 0.8f);
	}
	/**
	 * Created eagerly at class load; getInstance returns this one object, and the private
	 * constructor prevents any others.
	 */
	static volatile jdbcLinkDomain sm_theInstance = new jdbcLinkDomain();
	

	@Override
	public void setPassword(String a_sPassword) {
		m_sPassword = a_sPassword;

	}

	@Override
	public String getPassword() {
		return m_sPassword;
	}

	@Override
	public void setUser(String a_sUser) {
		m_sUserName = a_sUser;

	}

	@Override
	public String getUser() {
		return m_sUserName;
	}
	@Override
	public String getDriver() {
		return m_sDriver;
	}

	@Override
	public void setDriver(String m_sDriver) {
		this.m_sDriver = m_sDriver;
	}
	@Override
	public String getDatabase() {
		return m_sInitialCatalog;
	}

	@Override
	public void setDatabase(String a_sDataBase) {
		m_sInitialCatalog = a_sDataBase;
	}


	public static jdbcLinkDomain getInstance() {
		return sm_theInstance;
	}

	@Override
	public void RegisterLink(jdbcLink a_link, Class a_linked, String a_sTable) {
		m_LinksTable.put(a_sTable, a_link);
		m_LinksClass.put(a_linked, a_link);
	}

	@Override
	public jdbcLink getLink(Class a_linked) {
		return m_LinksClass.get(a_linked);
	}

	@Override
	public jdbcLink getLink(String a_sTable) {
		return m_LinksTable.get(a_sTable);
	}

	@Override
	public void connect() throws Exception {
		// Loads the driver class by name before asking DriverManager for a connection. Host, port
		// and database fill the URL pattern, so localhost, 3306 and shop yield
		// ...//localhost:3306/shop.
		Class.forName(m_sDriver);
		m_connection[0] = DriverManager.getConnection(String.format("jdbc:mysql://%s:%d/%s", m_sHost, m_iPort, m_sInitialCatalog), m_sUserName,
				m_sPassword);
		// Only links registered by this point get their statements prepared; a link built later
		// keeps null statements until connect(Connection[]) is called on it.
		Collection<jdbcLink> links = m_LinksTable.values();
		for(jdbcLink link:links){
			link.connect(m_connection);
		}
	}

	@Override
	public void setPort(int a_iPort) {
		m_iPort=a_iPort;
		
	}

	@Override
	public int getPort() {
		return m_iPort;
	}

	@Override
	public String getHostName() {
		return m_sHost;
	}

	@Override
	public void setHostName(String a_sHostName) {
		m_sHost=a_sHostName;
		
	}

	/**
	 * Returns the existing link for a class or builds a new one. The new jdbcLink registers itself
	 * through RegisterLink in its constructor, so no put is needed here.
	 */
	public jdbcLink buildObjectPeristenceMap(Class a_cClass) throws Exception {
		jdbcLink out ;
		if(!m_LinksClass.containsKey(a_cClass)){
		 out =new jdbcLink(a_cClass,  this);
		}
		else {
			out=m_LinksClass.get(a_cClass);
		}
		return out;
		
	}
	
	public jdbcLink getJdbcLink(Class a_cClass){
		return m_LinksClass.get(a_cClass);
		
	}

}
