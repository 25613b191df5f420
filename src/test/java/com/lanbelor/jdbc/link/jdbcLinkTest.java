package com.lanbelor.jdbc.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.utilities.asProperty;

/**
 * Saves and reads objects through the MariaDB that .ci/run starts on this machine (settings: sk.db.host,
 * sk.db.port, sk.db.name, sk.db.user, sk.db.password).
 */
public class jdbcLinkTest {

	@tableBehind(name = "sk_word")
	public static class Word {
		String word;
		int priority;

		@columnBehind(id = "word", isPrimary = true)
		public String getWord() { return word; }
		public void setWord(String w) { word = w; }

		@columnBehind(id = "priority")
		public Integer getPriority() { return priority; }
		public void setPriority(Integer p) { priority = p; }
	}

	/**
	 * Auto key, rows told apart by a unique pair of columns.
	 */
	@tableBehind(name = "sk_pair", uniqueConstraint = { "lang", "word" })
	public static class Pair {
		Integer id;
		String lang, word;

		@columnBehind(id = "id", isAuto = true)
		public Integer getId() { return id; }
		public void setId(Integer i) { id = i; }

		@columnBehind(id = "lang")
		public String getLang() { return lang; }
		public void setLang(String l) { lang = l; }

		@columnBehind(id = "word")
		public String getWord() { return word; }
		public void setWord(String w) { word = w; }
	}

	/**
	 * Accessors named by asProperty ids written with capitals.
	 */
	@tableBehind(name = "sk_label")
	public static class Label {
		String name, text;

		@asProperty(id = "Name")
		@columnBehind(id = "name", isPrimary = true)
		public String name() { return name; }
		public void setName(String n) { name = n; }

		@columnBehind(id = "text")
		public String getText() { return text; }
		@asProperty(id = "Text")
		public void putText(String t) { text = t; }
	}

	static jdbcLink sm_link, sm_pairLink, sm_labelLink;

	@BeforeClass
	public static void connect() throws Exception {
		jdbcLinkDomain domain = jdbcLinkDomain.getInstance();
		domain.setHostName(System.getProperty("sk.db.host", "localhost"));
		domain.setPort(Integer.getInteger("sk.db.port", 3306));
		domain.setDatabase(System.getProperty("sk.db.name", "sk_test"));
		domain.setUser(System.getProperty("sk.db.user", "sk"));
		domain.setPassword(System.getProperty("sk.db.password", "sk"));
		sm_link = domain.buildObjectPeristenceMap(Word.class);
		sm_pairLink = domain.buildObjectPeristenceMap(Pair.class);
		sm_labelLink = domain.buildObjectPeristenceMap(Label.class);
		try (Statement s = java.sql.DriverManager.getConnection(
				String.format("jdbc:mysql://%s:%d/%s", domain.getHostName(), domain.getPort(), domain.getDatabase()),
				domain.getUser(), domain.getPassword()).createStatement()) {
			s.execute("drop table if exists sk_word");
			s.execute("create table sk_word (word varchar(64) primary key, priority int)");
			s.execute("drop table if exists sk_pair");
			s.execute("create table sk_pair (id int auto_increment primary key, lang varchar(8), word varchar(64), unique (lang, word))");
			s.execute("drop table if exists sk_label");
			s.execute("create table sk_label (name varchar(64) primary key, text varchar(64))");
		}
		domain.connect();
	}

	@Test
	public void savedObjectComesBackByKeyAndByQuery() throws Exception {
		Word w = new Word();
		w.setWord("keyboard");
		w.setPriority(3);
		assertEquals(1, sm_link.save(w));
		w.setPriority(7);
		assertEquals("a second save updates the row", 1, sm_link.save(w));

		Word byKey = (Word) sm_link.query("keyboard");
		assertNotNull(byKey);
		assertEquals(7, byKey.priority);

		Word probe = new Word();
		probe.setWord("keyboard");
		assertEquals(7, ((Word) sm_link.load(probe)).priority);

		sm_link.createNamedQuery("byPriority", new String[] { "priority" });
		HashMap<String, Object> where = new HashMap<>();
		where.put("priority", 7);
		Collection<Object> found = sm_link.fromPreparedQuery("byPriority", where);
		assertEquals(1, found.size());
		assertEquals("keyboard", ((Word) new ArrayList<>(found).get(0)).word);
	}

	@Test
	public void queryByFieldsFindsTheRow() throws Exception {
		Word w = new Word();
		w.setWord("mouse");
		w.setPriority(11);
		assertEquals(1, sm_link.save(w));

		HashMap<String, Object> where = new HashMap<>();
		where.put("priority", 11);
		Collection<Object> found = sm_link.query(where);
		assertEquals(1, found.size());
		assertEquals("mouse", ((Word) new ArrayList<>(found).get(0)).word);
	}

	@Test
	public void autoKeyedRowComesBackByItsKey() throws Exception {
		Pair p = new Pair();
		p.setLang("en");
		p.setWord("home");
		assertEquals(1, sm_pairLink.save(p));
		Pair probe = new Pair();
		probe.setLang("en");
		probe.setWord("home");
		Pair loaded = (Pair) sm_pairLink.load(probe);
		assertNotNull(loaded);

		Pair byKey = (Pair) sm_pairLink.query(loaded.id);
		assertNotNull(byKey);
		assertEquals("home", byKey.word);
	}

	@Test
	public void rowOfAccessorsNamedByCapitalIdsLoads() throws Exception {
		Label l = new Label();
		l.setName("greeting");
		l.putText("hello");
		assertEquals(1, sm_labelLink.save(l));

		Label byKey = (Label) sm_labelLink.query("greeting");
		assertNotNull(byKey);
		assertEquals("greeting", byKey.name);
		assertEquals("hello", byKey.text);
	}
}
