/*
 * Maps one annotated class to one table. The constructor reads columnBehind properties into an
 * ordered column-to-property map, registers itself with the domain, and links foreignSet list
 * properties to other registered links. connect() must run before any save, load or query, because
 * it prepares the insert, update and lookup statements on connection element 0. Reads go through
 * the shared m_res cursor: loadObjectFromCurrentRes copies each column into a new or given object,
 * then fills one-to-many lists by querying the foreign link. Writes try an update by key and fall
 * back to an insert.
 */
package com.lanbelor.jdbc.link;

import com.lanbelor.utilities.Reflection;
import com.lanbelor.utilities.getters_setters;
import com.lanbelor.utilities.getters_setters.property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class jdbcLink {

	/**
	 * Pairs a foreign column with the native property whose value it must equal.
	 */
	class comparisonPair {
		getters_setters.property m_native;
		String m_sForeignColumn, m_sNativeColumn;
	}

	/**
	 * A select with one and-joined equality per field, plus each field's parameter position.
	 */
	class queryStatement {

		PreparedStatement m_statement;
		// column name -> 1-based parameter position
		HashMap<String, Integer> m_order = new HashMap<>();
		Connection m_connection;

		/**
		 * Binds each given value at its field's position, and an entry with no matching field
		 * throws. JDBC keeps earlier bound values for any field left out, so a reused named query
		 * keeps them.
		 */
		ResultSet execute(HashMap<String, Object> a_param) throws Exception {
			Set<Entry<String, Object>> vEntries = a_param.entrySet();
			for (Entry<String, Object> entry : vEntries) {
				Integer iOrder = m_order.get(entry.getKey());
				if(iOrder==null){
					throw new Exception("?unknown entry="+entry.getKey());
				}
				m_statement.setObject(iOrder, entry.getValue());
			}
			return m_statement.executeQuery();
		}

		/**
		 * Positions follow iteration order. For example, fields name and city give where name=?
		 * and city=?, with name at 1 and city at 2.
		 */
		queryStatement(Connection a_connection, Collection<String> a_fields, String a_sTable) throws SQLException {
			int index = 0;
			StringBuilder condition = new StringBuilder();
			for (String sWhere : a_fields) {
				if (index > 0) {
					condition.append(" and ");
				}
				condition.append(sWhere).append("=?");
				m_order.put(sWhere, ++index);
			}
			String sQueryIfa = String.format(" select * from %s where %s", a_sTable, condition.toString());
			m_statement = a_connection.prepareStatement(sQueryIfa);
		}

		/**
		 * Same build as above, but for a fixed array; named queries use it.
		 */
		queryStatement(Connection a_connection, String[] a_fields, String a_sTable) throws SQLException {
			int index = 0;
			StringBuilder condition = new StringBuilder();
			for (String sWhere : a_fields) {
				if (index > 0) {
					condition.append(" and ");
				}
				condition.append(sWhere).append("=?");
				m_order.put(sWhere, ++index);
			}
			String sQueryIfa = String.format(" select * from %s where %s", a_sTable, condition.toString());
			m_statement = a_connection.prepareStatement(sQueryIfa);
		}

	}

	/**
	 * Fills one list property with the rows of another table whose foreignColumns equal this
	 * object's nativeColumns, pair by pair.
	 */
	class one2many {

		foreignSet m_annotation;
		String m_sForeignTable;
		getters_setters.property m_oneToMany;
		PreparedStatement m_querier;
		ArrayList<comparisonPair> compare = new ArrayList<comparisonPair>();
		jdbcLink m_foreign;

		/**
		 * Columns pair by index, so both arrays must have equal length. A native column with no
		 * columnBehind property leaves m_native null.
		 */
		private void createComparsizonPairs(HashMap<String, getters_setters.property> nativePersitience) throws Exception {
			String[] joinColumns = m_annotation.foreignColumns();
			String[] anchorColumns = m_annotation.nativeColumns();
			if (anchorColumns.length != joinColumns.length)
				throw new Exception(String.format("?anchorColumns.length=%d!=joinColumns.length=%d", anchorColumns.length, joinColumns.length));
			int n = joinColumns.length;
			for (int i = 0; i < n; i++) {
				comparisonPair cmpPair = new comparisonPair();
				cmpPair.m_native = nativePersitience.get(anchorColumns[i]);
				cmpPair.m_sForeignColumn = joinColumns[i];
				cmpPair.m_sNativeColumn = anchorColumns[i];
				compare.add(cmpPair);
			}
		}

		one2many(foreignSet a_annotation, getters_setters.property oneToMany, jdbcLink a_foreign, HashMap<String, getters_setters.property> anchor)
				throws Exception {
			m_sForeignTable = a_annotation.fromTable();
			m_oneToMany = oneToMany;
			m_foreign = a_foreign;
			m_annotation = a_annotation;
			createComparsizonPairs(anchor);

		}

		/**
		 * Parameter i matches compare entry i, which is the same order attachForeign binds in.
		 */
		void PrepareStatement(Connection a_connection) throws SQLException {
			StringBuilder col = new StringBuilder();
			int index = 0;
			for (comparisonPair item : compare) {
				if (index > 0)
					col.append(" and ");
				++index;
				col.append(item.m_sForeignColumn).append("=?");
			}
			String sSelect = String.format("select * from %s where %s", m_sForeignTable, col.toString());
			m_querier = a_connection.prepareStatement(sSelect);
		}

		/**
		 * Binds each native property's value, runs the select, and sets the list built by the
		 * foreign link onto the object.
		 */
		void attachForeign(Object a_object) throws Exception {
			int i = 0;
			for (comparisonPair cmpPair : compare) {
				m_querier.setObject(++i, cmpPair.m_native.get(a_object));
			}
			ResultSet res = m_querier.executeQuery();
			List foreign = m_foreign.fromResultSet(res);
			m_oneToMany.set(a_object, foreign);
		}

	}

	Reflection m_reflection;
	/**
	 * Column id to property; every statement builder and binder shares it.
	 */
	LinkedHashMap<String, property> m_persistenceMap;

	/**
	 * Shared with the domain; element 0 is the connection that gets used.
	 */
	Connection[] m_connection;

	PreparedStatement m_insert, m_update, m_query, m_keyQuery;

	String m_sTable;
	String[] m_uniqueConstraint;

	/**
	 * Key and auto column ids; m_sAuto stays null when no column is auto.
	 */
	String m_sKey, m_sAuto;
	IJdbcLinks m_links;

	property m_autoProp;

	property m_keyProp;

	HashMap<String, String> m_prop2Table = new HashMap<>();

	ArrayList<one2many> m_listOne2Many = new ArrayList<>();

	/**
	 * Selects prepared by createNamedQuery, keyed by name.
	 */
	HashMap<String, queryStatement> m_namedQueries = new HashMap<>();

	/**
	 * Builds the mapping for a class. Any table it points to through foreignSet must already be
	 * registered in the domain, because TryOne2ManyLinks looks those tables up by name here.
	 */
	public jdbcLink(Class a_linked, IJdbcLinks a_domain) throws Exception {
		m_reflection = new Reflection(a_linked);

		// Without tableBehind the cast result is null, and the catch leaves the table name and
		// unique columns null.
		try {
			tableBehind table = (tableBehind) a_linked.getAnnotation(tableBehind.class);
			m_sTable = table.name();
			m_uniqueConstraint = table.uniqueConstraint();
		} catch (Exception e) {
		}

		HashMap<String, property> found = m_reflection.getProperties().filterByAnnotations(new Class[] { columnBehind.class });
		// Insertion order fixes the column order that the insert and update strings and their
		// parameter binding all share.
		m_persistenceMap = new LinkedHashMap<String, property>();
		Set<Entry<String, property>> mapped = found.entrySet();
		for (Entry<String, property> entry : mapped) {
			property prop = entry.getValue();
			columnBehind column = (columnBehind) prop.getAnnotation(columnBehind.class);

			System.out.println(String.format("id %s isAuto() %s", column.id(), String.valueOf(column.isAuto())));
			m_persistenceMap.put(column.id(), prop);
			// An auto column also becomes the key. A later isPrimary column replaces it, and with
			// several matches the last one iterated wins.
			if (column.isAuto()) {
				m_sAuto = column.id();
				m_autoProp = prop;
				m_sKey = column.id();
				m_keyProp = prop;
			}
			if (column.isPrimary()) {
				m_sKey = column.id();
				m_keyProp = prop;
			}

		}

		// Registration comes before the one-to-many scan, so a class whose foreignSet names its
		// own table finds itself.
		a_domain.RegisterLink(this, a_linked, m_sTable);

		m_links = a_domain;

		TryOne2ManyLinks();

	}

	/**
	 * Skips the auto column. For example, columns id (auto), name and age in that order on table
	 * person give insert into person (name,age) values(?,?).
	 */
	String prepareInsertString() {
		Set<Entry<String, property>> entries = m_persistenceMap.entrySet();
		int index = 0;
		StringBuilder col = new StringBuilder(), values = new StringBuilder();
		col.append('(');
		values.append('(');
		for (Entry<String, property> entry : entries) {
			String sKey = entry.getKey();
			if (sKey.equalsIgnoreCase(m_sAuto))
				continue;
			if (index > 0) {
				col.append(',');
				values.append(',');
			}
			++index;
			col.append(sKey);
			values.append('?');
		}
		col.append(')');
		values.append(')');
		String sRes = String.format("insert into %s %s values%s", m_sTable, col.toString(), values.toString());
		System.out.println("insert string " + sRes);

		return sRes;
	}

	void PrepareInsert() throws SQLException {
		m_insert = m_connection[0].prepareStatement(prepareInsertString());
		System.out.println("insert compiled  state " + m_insert);
	}

	/**
	 * Sets every column except the auto and key columns, then matches on the key, e.g. update
	 * person set  name=?,age=?   where id=?; tryUpdate binds in the same order with the key last.
	 */
	void PrepareUpdate() throws SQLException {
		Set<Entry<String, property>> entries = m_persistenceMap.entrySet();
		int index = 0;
		StringBuilder update = new StringBuilder();

		for (Entry<String, property> entry : entries) {
			String sKey = entry.getKey();
			if (sKey.equalsIgnoreCase(m_sAuto) || sKey.equalsIgnoreCase(m_sKey))
				continue;

			if (index > 0) {
				update.append(',');
			}
			++index;
			update.append(sKey);
			update.append("=?");
		}
		update.append("   where ");
		update.append(m_sKey).append("=?");
		String statement = String.format("update %s set  %s", m_sTable, update.toString());
		System.out.println("update string= " + statement);
		m_update = m_connection[0].prepareStatement(statement);
		System.out.println("update = " + m_update.toString());

	}

	/**
	 * load binds m_query through fillQuery, while query(Object) binds m_keyQuery with a bare key
	 * value.
	 */
	void PrepareQuery() throws SQLException {
		String statement;
		// an auto-generated key cannot be known beforehand, so the unique columns identify the row
		if (m_autoProp != null && m_autoProp.equals(m_keyProp) && m_uniqueConstraint.length != 0) {
			StringBuilder uniqueWhere = new StringBuilder();
			int index = 0;
			for (String sUniqueColumn : m_uniqueConstraint) {
				if (index++ > 0) {
					uniqueWhere.append(" and ");
				}
				uniqueWhere.append(sUniqueColumn).append("=?");
			}
			statement = String.format(" select * from %s where %s", m_sTable, uniqueWhere.toString());
		} else {
			statement = String.format(" select * from %s where %s=?", m_sTable, m_sKey);

		}
		System.out.println("query string= " + statement);
		m_query = m_connection[0].prepareStatement(statement);
		System.out.println("query= " + m_query);
		// query by key value looks the row up by its key, an auto key too
		m_keyQuery = m_connection[0].prepareStatement(String.format(" select * from %s where %s=?", m_sTable, m_sKey));

	}

	/**
	 * Stores the shared array and prepares all statements; the one-to-many selects also go on
	 * element 0.
	 */
	public void connect(Connection[] a_connection) throws SQLException {
		m_connection = a_connection;
		PrepareInsert();
		PrepareUpdate();
		PrepareQuery();
		for (one2many one2N : m_listOne2Many) {
			one2N.PrepareStatement(a_connection[0]);
		}
	}

	/**
	 * getLink returns null for a fromTable that is not registered yet, so the foreign class must
	 * be built first.
	 */
	void TryOne2ManyLinks() throws Exception {
		HashMap<String, property> map4foreignSet = m_reflection.getProperties().filterByAnnotations(new Class[] { foreignSet.class });
		Collection<property> foreignSetProps = map4foreignSet.values();
		for (property prop : foreignSetProps) {
			foreignSet annotation = (foreignSet) prop.getAnnotation(foreignSet.class);
			if (annotation != null) {
				one2many one2N = new one2many(annotation, prop, m_links.getLink(annotation.fromTable()), m_persistenceMap);
				m_listOne2Many.add(one2N);
			}
		}

	}

	/**
	 * Looks a row up by key value into a fresh instance. If there is no row, or loading throws,
	 * null is returned and the cursor is still closed.
	 */
	public Object query(Object a_sKeyValue) throws Exception {
		Object out = null;
		Object val = m_reflection.newInstance(new Class[0], new Object[0]);
		Object oKey = a_sKeyValue;
		m_keyQuery.setObject(1, oKey);
		m_res = m_keyQuery.executeQuery();
		try {
			if (m_res.next()) {
				out = loadObjectFromCurrentRes(val);
			}
		} catch (Exception e) {
		} finally {
			m_res.close();
		}
		return out;
	}

	/**
	 * Reads every mapped column from m_res by column name into the object, creating one when it is
	 * null, then fills each one-to-many list with a further query per list.
	 */
	Object loadObjectFromCurrentRes(Object a_val) throws Exception {
		Set<Entry<String, property>> entries = m_persistenceMap.entrySet();
		Object val = a_val;
		if (val == null)
			val = m_reflection.newInstance(new Class[0], new Object[0]);
		for (Entry<String, property> entry : entries) {
			String sKey = entry.getKey();
			property property = entry.getValue();
			Object valKey = m_res.getObject(sKey);
			property.set(val, valKey);
		}
		for (one2many one2n : m_listOne2Many) {
			one2n.attachForeign(val);
		}
		return val;
	}

	/**
	 * The given object supplies the lookup values and is also the target filled from the found
	 * row; returns null when nothing matches.
	 */
	public Object load(Object a_val) throws Exception {
		Object out = null;
		Object val = a_val;
		fillQuery(a_val);
		m_res = m_query.executeQuery();
		try {
			if (m_res.next()) {
				out = loadObjectFromCurrentRes(val);
			}
		} catch (Exception e) {
		} finally {
			m_res.close();
		}
		return out;
	}

	/**
	 * Cursor read by loadObjectFromCurrentRes; each reader sets it before loading.
	 */
	ResultSet m_res, m_source;

	/**
	 * When the key is generated and unique columns exist, binds the unique columns in tableBehind
	 * order; otherwise binds the key alone. This matches the select that PrepareQuery chose.
	 */
	private void fillQuery(Object a_val) throws Exception {
		if (m_autoProp != null && m_autoProp.equals(m_keyProp) && m_uniqueConstraint.length != 0) {
			int index = 0;
			for (String sUniqueColumn : m_uniqueConstraint) {
				property prop = m_persistenceMap.get(sUniqueColumn);
				m_query.setObject(++index, prop.get(a_val));
			}
		} else {
			Object oKey = m_keyProp.get(a_val);
			m_query.setObject(1, oKey);
		}
	}

	/**
	 * Builds one object per row; an empty result gives an empty list.
	 */
	public List fromResultSet(ResultSet a_set) throws Exception {
		ArrayList out = new ArrayList();
		m_res = a_set;
		if (a_set.next()) {
			out.add(loadObjectFromCurrentRes(null));
			while (a_set.next()) {
				// Restored on each row, because a one-to-many load through this same link replaces
				// m_res with its own result set.
				m_res = a_set;
				out.add(loadObjectFromCurrentRes(null));
			}
			a_set.close();
		}
		return out;
	}

	/**
	 * Returns the affected row count, where 0 means no row had this key.
	 */
	int tryUpdate(Object a_val) throws Exception {
		Set<Entry<String, property>> entries = m_persistenceMap.entrySet();
		int index = 0;
		for (Entry<String, property> entry : entries) {
			String sKey = entry.getKey();
			if (sKey.equalsIgnoreCase(m_sAuto) || sKey.equalsIgnoreCase(m_sKey)) {
				continue;
			}
			property associate = entry.getValue();
			Object value = associate.get(a_val);
			m_update.setObject(++index, value);
		}
		Object keyVal = m_keyProp.get(a_val);
		m_update.setObject(++index, keyVal);
		int out = m_update.executeUpdate();
		return out;

	}

	/**
	 * Binds in the map order that prepareInsertString used, skipping the auto column so the
	 * database generates it.
	 */
	int tryInsert(Object a_val) throws Exception {
		Set<Entry<String, property>> entries = m_persistenceMap.entrySet();
		int index = 0;
		for (Entry<String, property> entry : entries) {
			String sKey = entry.getKey();
			if (sKey.equals(m_sAuto)) {
				continue;
			}
			property assoc = entry.getValue();
			Object value = assoc.get(a_val);
			m_insert.setObject(++index, value);

		}
		return m_insert.executeUpdate();
	}

	/**
	 * Tries an update first, then an insert if no row changed or the update threw. For example, a
	 * new object with an unused key updates 0 rows and is then inserted. Returns the affected
	 * count, or 0 when the insert throws.
	 */
	public int save(Object a_val) {
		int iUpdates = 0;
		try {
			iUpdates = tryUpdate(a_val);
			if (iUpdates > 0) {
				return iUpdates;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		try {
			iUpdates = tryInsert(a_val);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			iUpdates = 0;
		}
		return iUpdates;
	}

	
	
	
	/**
	 * Builds and prepares a fresh select from the map's keys on each call, then binds the same
	 * map's values.
	 */
	Collection<Object> query(HashMap<String, Object> a_fields) throws Exception {

		queryStatement view = new queryStatement(m_connection[0], a_fields.keySet(), m_sTable);
		ResultSet res = view.execute(a_fields);

		return fromResultSet(res);
	}

	/**
	 * Prepares a select once under a name, and using the same name again throws. Needs connect()
	 * first, for connection element 0.
	 */
	public void createNamedQuery(String a_sPseudonym, String[] a_lstWhere) throws Exception {

		if (m_namedQueries.containsKey(a_sPseudonym)) {
			throw new Exception("! duplicated=" + a_sPseudonym);
		}
		queryStatement myView = new queryStatement(m_connection[0], a_lstWhere, m_sTable);

		m_namedQueries.put(a_sPseudonym, myView);

	}

	/**
	 * Runs a named select with the given values; an unknown name throws.
	 */
	public Collection<Object> fromPreparedQuery(String a_sPseudonym, HashMap<String, Object> a_fields) throws Exception {

		queryStatement myView = m_namedQueries.get(a_sPseudonym);
		if (myView == null) {
			throw new Exception("?query=" + a_sPseudonym);
		}
		ResultSet results = myView.execute(a_fields);

		return fromResultSet(results);
	}


};
