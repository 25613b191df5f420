package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts of a language's national.xml, read into the lookup tables. */
@RunWith(RobolectricTestRunner.class)
public class LingualUtilitiesTest {

	@Test
	public void textsOfNationalXmlAreStoredUnderTheirElementNames() {
		String xml = "<national>\n <translation>\n  <welcome>Welcome to the keyboard</welcome>\n"
				+ "  <goodbye>See you later</goodbye>\n </translation>\n</national>\n";
		LingualUtilities.Content content = new LingualUtilities.Content();
		assertTrue(UrgentSharedData.XML_HELPER.sm_XMLHelper.fromStream(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), content.getPerElementHandlers()));

		assertEquals("Welcome to the keyboard", content.sm_Translation.get("welcome"));
		assertEquals("See you later", content.sm_Translation.get("goodbye"));
	}
}
