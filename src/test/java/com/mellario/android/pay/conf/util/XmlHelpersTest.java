/*
 * Exercises XmlParserHelper lookups and Dom4jUtil parsing, querying and editing on one small fixed
 * XML string, checking returned values and serialized output.
 */
package com.mellario.android.pay.conf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlHelpersTest {

	/**
	 * Two a elements, only the first with y and the second with a nested b, so lookups can be told
	 * apart by position, attribute and descendant text.
	 */
	private static final String XML = "<r><a x=\"1\" y=\"2\">one</a><a x=\"3\">two<b>!</b></a><c>three</c></r>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlParserHelperLooksUpValues() {
		assertEquals("three", XmlParserHelper.getValueByPath(XML, "/r/c"));
		// The second a yields its own text joined with its b child's: two plus !.
		assertEquals("two!", XmlParserHelper.getValueByPath(XML, "/r/a[2]"));
		assertNull(XmlParserHelper.getValueByPath(XML, "/r/d"));
		// Values come in document order from each matching element that has the attribute; the
		// second a lacks y, so that list has one entry.
		assertEquals(Arrays.asList("1", "3"), XmlParserHelper.getAttributeNameValuesByPath(XML, "/r/a", "x"));
		assertEquals(Arrays.asList("2"), XmlParserHelper.getAttributeNameValuesByPath(XML, "/r/a", "y"));
		// Looks up by element name alone; an absent name gives null.
		assertEquals("three", XmlParserHelper.getValueByLableName(XML, "c"));
		assertNull(XmlParserHelper.getValueByLableName(XML, "d"));
	}

	@Test
	public void dom4jUtilReadsAndEditsDocuments() throws Exception {
		Document doc = Dom4jUtil.getDocumentByXmlContent(XML);
		Element child = Dom4jUtil.addElementAndSetValue(doc.getRootElement(), "d", "four");
		assertEquals("four", doc.selectSingleNode("/r/d").getText());
		assertEquals(child, Dom4jUtil.getSingleElementByXpathFromDoc(doc, "/r/d"));

		List<Element> elements = Dom4jUtil.getElementsByXmlSrc(XML, "/r/a");
		assertEquals(2, elements.size());
		// Looking up by the name a finds the same two elements, and the added d does not change
		// that count.
		assertEquals(elements.size(), Dom4jUtil.getElementsByDoc(doc, "a").size());
		// Unclosed XML gives an empty list rather than an exception.
		assertEquals(0, Dom4jUtil.getElementsByXmlSrc("<r>", "/r/a").size());

		File file = tmp.newFile("r.xml");
		Files.write(file.toPath(), XML.getBytes("UTF-8"));
		assertEquals("c", Dom4jUtil.read(file.getPath()).getRootElement().element("c").getName());
	}

	@Test
	public void addElementAddsTheChildToTheMatchingRootChildOnly() throws Exception {
		// The element comes from a separate parse, yet addElement places the new child only under
		// the second a of its own parse of XML.
		Element second = (Element) Dom4jUtil.getDocumentByXmlContent(XML).selectSingleNode("/r/a[2]");
		String result = Dom4jUtil.addElement(XML, second, DocumentHelper.createElement("new"));
		// Cutting at <r> skips the XML declaration at the head of the result.
		assertEquals("<r><a x=\"1\" y=\"2\">one</a><a x=\"3\">two<b>!</b><new/></a><c>three</c></r>",
				result.substring(result.indexOf("<r>")));

		// An element with no counterpart in XML leaves the result equal to the re-serialized
		// original.
		Element none = DocumentHelper.createElement("z");
		assertEquals(Dom4jUtil.getDocumentByXmlContent(XML).asXML(),
				Dom4jUtil.addElement(XML, none, DocumentHelper.createElement("new")));
	}
}
