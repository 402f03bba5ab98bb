/*
 * Reads values out of XML text. Two methods parse it with Dom4jUtil.parseXmlText and query it with
 * XPath, while getValueByLableName scans the raw string for a tag pair without parsing. Failures
 * become null or an empty or partial list instead of exceptions.
 */
package com.mellario.android.pay.conf.util;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class XmlParserHelper {
	/**
	 * 通过XPATH获取Xml内的内容
	 * @param xmlSrc
	 * @param path
	 * @return
	 */
	public static String getValueByPath(String xmlSrc, String path) {
		String value = null;

		if (xmlSrc == null || path == null) {
			return null;
		}
		try {
			Document doc = Dom4jUtil.parseXmlText(xmlSrc);
			// If the first match is not an element, the cast throws and the catch leaves value
			// null.
			Element element = (Element) doc.selectSingleNode(path);

			if (element == null) {
				System.out
						.println("[error]: getValueByPath doc.selectSingleNode ret null path="
								+ path);
				return null;
			}

			// getStringValue joins the text of the element and all its descendants, so
			// <a>x<b>y</b></a> gives xy.
			value = element.getStringValue();
		} catch (Exception ex) {
			System.out
					.println("[error]: DocumentHelper.parseText Exception:{}"
							+ ex);
		}

		return value;
	}

	/**
	 * 加载多个属性
	 * 
	 * @param xmlSrc
	 * @param path
	 * @return
	 */
	public static List<String> getAttributeNameValuesByPath(String xmlSrc,
			String path, String attributeName) {

		List<String> result = new ArrayList<String>();

		if (xmlSrc == null || path == null) {
			return result;
		}
		try {
			Document doc = Dom4jUtil.parseXmlText(xmlSrc);
			List<Element> elementList = doc.selectNodes(path);

			if (elementList == null) {
				System.out
						.println("[error]: getValueByPath doc.selectSingleNode ret null path="
								+ path);
				return null;
			}

			Attribute attribute = null;
			for (Element element : elementList) {
				// get(0) throws for an element with no attributes. The catch then ends the loop,
				// and only the values gathered before it are returned.
				System.out.println("[info]: element "
						+ element.attributes().get(0));
				System.out.println("[info]: element.attributes() "
						+ element.attribute("android:name"));
				// Each element contributes the text of the requested attribute, looked up by its
				// qualified name (such as android:name); an element without it is skipped.
				attribute = element.attribute(element.getQName(attributeName));
				if (attribute != null) {
					result.add(attribute.getText());
				}
			}

		} catch (Exception ex) {
			System.out
					.println("[error]: DocumentHelper.parseText Exception:{}"
							+ ex);
		}

		return result;
	}
	
	public static String getValueByLableName(String xmlSrc, String labelName) {
		String tempstr = xmlSrc;
		// 源字符串为null則return null
		if (tempstr == null) {
			return null;
		}
		// 字符串中沒有左標簽則return null
		int startLabelIndex = tempstr.indexOf("<" + labelName + ">");
		if (startLabelIndex == -1) {
			return null;
		}

		// 從左標簽之後開始截取字符串
		tempstr = tempstr.substring(startLabelIndex + labelName.length() + 2);
		// 如果截取后的字符串沒有字符串右標簽則return null
		int endLabelIndex = tempstr.indexOf("</" + labelName + ">");
		if (endLabelIndex == -1) {
			return null;
		}
		// 從開始截取的字符串截取到右標簽，就是要獲取的內容
		return tempstr.substring(0, endLabelIndex);
	}
}
