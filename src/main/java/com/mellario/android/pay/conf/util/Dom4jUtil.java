/*
 * Static helpers over dom4j that parse XML from strings or files, then select, list or extend
 * elements. Every parse goes through createSAXReader, so both string input (parseXmlText, which
 * XmlParserHelper also uses) and file input get a reader with external entity and DTD loading
 * switched off. The query helpers take a Document that is already parsed. getElementsByXmlSrc and
 * addElement parse the source text themselves on each call, and they print failures instead of
 * throwing. The traversal methods only print what they find.
 */
package com.mellario.android.pay.conf.util;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 使用dom4j 读取xml属性，查找节点，插入节点，访问xml文档中的纯文本内容
 * 
 * xml嵌套
 * 
 */
public class Dom4jUtil {
    // 创建不加载外部实体及外部DTD的SAXReader
    static SAXReader createSAXReader() {
	SAXReader reader = new SAXReader();
	// Each setFeature call throws if the parser lacks that feature, and the first failure skips
	// the calls after it. The reader is still returned with whatever was already set.
	try {
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (SAXException e) {
	    System.out.println("[error]: createSAXReader Exception:" + e);
	}
	return reader;
    }

    // 将xml字符串解析为document文档
    static Document parseXmlText(String xmlsSrc) throws DocumentException {
	// A malformed string reaches the caller as DocumentException.
	return createSAXReader().read(new StringReader(xmlsSrc));
    }

    // 从配置串中提取document文档的示例
    public static Document getDocumentByXmlContent(String xmlsSrc) throws Exception {
	return parseXmlText(xmlsSrc);
    }

    /**
     * Collects only the root's direct children named nodeName, in document order, and deeper
     * matches are not searched. A name with no match yields an empty list.
     */
    public static List<Element> getElementsByDoc(Document doc, String nodeName) throws Exception {

	List<Element> elements = new ArrayList();
	Element root = doc.getRootElement();
	Iterator i = root.elementIterator(nodeName);
	while (i.hasNext()) {
	    Element element = (Element) i.next();
	    elements.add(element);
	}

	System.out.println("[error]: nodeName:" + nodeName);
	return elements; // 返回 List
    }

    // xpathExpression为xpath表达式
    public static List<Element> getElementsByXpathFromDoc(Document doc, String xpathExpression) throws Exception {

	// The expression must select elements. selectNodes returns any kind of node, so an attribute
	// or text match would sit in this list typed as Element and fail with ClassCastException when
	// read.
	return doc.selectNodes(xpathExpression);
    }

    // xpathExpression为xpath表达式
    public static Element getSingleElementByXpathFromDoc(Document doc, String xpathExpression) throws Exception {
	// Returns null when nothing matches, and throws ClassCastException when the first match is not
	// an element.
	return (Element) doc.selectSingleNode(xpathExpression);
    }

    // 根据name=nodeName 查找结点, nodeName可以为//node方式的xpath表达式
    public static List<Element> getElementsByXmlSrc(String xmlsSrc, String xpathExpression) {

	// A parse or XPath failure is printed, and this empty list is returned.
	List<Element> elements = new ArrayList();
	try {
	    Document doc = parseXmlText(xmlsSrc);

	    elements = getElementsByXpathFromDoc(doc, xpathExpression);
	} catch (Exception e) {
	    System.out.println("[error]: getElementsByName Exception:" + e);
	}

	return elements;
    }

    // 获取结点对应的多个属性
    public static List<Attribute> getAttributesByElement(Element element) {

	List<Attribute> attributes = new ArrayList();

	// Copies the element's attributes into a new list in document order. An element without
	// attributes gives an empty list.
	for (Iterator iterator = element.attributeIterator(); iterator.hasNext();) {
	    Attribute attr = (Attribute) iterator.next();

	    attributes.add(attr);
	}

	return attributes;
    }

    /**
     * 给Element增加子对象。
     * 
     * srcElement：源对象，addName为要增加的子对象的名称，value为要增加的子对象的值
     * */
    public static Element addElementAndSetValue(Element srcElement, String addName, String value) {
	Element element = srcElement.addElement(addName);

	// With a null value the child is added with no text.
	if (value != null) {
	    element.setText(value);
	}

	return element;
    }

    /* 为当前Element添加一个新的子对象。 */
    public static String addElement(String xmlsSrc, Element findElement, Element addElement) {
	String resultXml = null;
	boolean isSuccess = false;

	try {
	    // The source is parsed afresh, so findElement is matched by its serialized content rather
	    // than by identity. It need not belong to this document, and only direct children of the
	    // root are compared.
	    Document doc = parseXmlText(xmlsSrc);

	    // 在根节点上的子节点上添加新的节点
	    Element root = doc.getRootElement();

	    System.out.println("[debug]: findElement:" + findElement);

	    // 在内节点上进行遍历及匹配是否为相同的节点，如果相同则为该节点添加子对象
	    for (Iterator i = root.elementIterator(); i.hasNext();) {
		Element element = (Element) i.next();

		System.out.println("[debug]: element:" + element);

		// Only the first root child whose XML equals that of findElement receives
		// addElement; later children are not checked.
		if (element.asXML().equals(findElement.asXML())) {
		    // dom4j refuses a node that already has a parent, so an addElement still attached
		    // elsewhere throws here. The exception is printed and null is returned.
		    element.add(addElement);
		    isSuccess = true;
		    break;
		}
	    }

	    // The document is serialized even when nothing matched, so the caller gets the unchanged
	    // XML. Null comes back only when parsing or adding failed.
	    resultXml = doc.asXML();

	} catch (Exception e) {
	    System.out.println("[error]: addElement Exception:" + e);
	}

	System.out.println("[info]: addElement one isSuccess=" + isSuccess);
	return resultXml;
    }

    // 获取document对象,如果文件不存在，会有异常，需要处理一下
    public static Document read(String fileName) throws DocumentException {
	SAXReader reader = createSAXReader();

	return reader.read(new File(fileName));
    }

    // 获取根节点元素对象
    public static Element getRootElement(Document doc) {

	return doc.getRootElement();
    }

    // example
    // 枚举方法遍历所有节点
    public static void traversalAllNodeByEnumerate(String fileName) throws DocumentException {

	// Prints the names of the root's direct children only, one per line.
	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));
	// 通过document对象获取根节点
	Element root = doc.getRootElement();
	// 通过element对象的elementIterator方法获取迭代器
	Iterator i = root.elementIterator();
	// 遍历迭代器，打印根节点下各子节点的名称
	while (i.hasNext()) {
	    Element element = (Element) i.next();

	    System.out.println(element.getName());

	}
    }

    // 枚举方法遍历所有节点
    public static void traversalAllNodeByEnumerateAndNode(String fileName, String nodeName) throws DocumentException {

	// Walks the root's direct children named nodeName and prints each attribute lookup result,
	// which prints as null for a child without it.
	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));
	// 通过document对象获取根节点
	Element root = doc.getRootElement();

	// 通过element对象的elementIterator方法获取迭代器,带节点参数
	Iterator i = root.elementIterator(nodeName);
	// 遍历迭代器，打印各节点的android:name属性
	while (i.hasNext()) {
	    Element element = (Element) i.next();

	    System.out.println(element.attribute("android:name"));
	}
    }

    // 枚举方法遍历所有属性
    public static void traversalAllAttributeByEnumerateAndNode(String fileName, String nodeName)
	    throws DocumentException {

	// Prints the names of the root element's own attributes, not those of its children.
	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));
	// 通过document对象获取根节点
	Element root = doc.getRootElement();

	// 通过element对象的attributeIterator方法获取根节点属性的迭代器
	Iterator i = root.attributeIterator();
	// 遍历迭代器，打印根节点的属性名
	while (i.hasNext()) {
	    Attribute attr = (Attribute) i.next();

	    System.out.println(attr.getName());
	}
    }

    // 递归遍历所有节点
    public static void recursionAllElement(String fileName) throws DocumentException {
	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));
	// 通过document对象获取根节点
	Element root = doc.getRootElement();

	recursionAllElement(root);

    }

    // 递归遍历子元素
    public static void recursionAllElement(Element element) {
	// 打印当前元素的所有子节点元素
	for (int i = 0; i < element.nodeCount(); i++) {
	    // Only element nodes are printed and descended into, so text and comments are skipped. The
	    // walk is depth-first in document order, so <a><b><c/></b><d/></a> prints b, c, d, and the
	    // root itself is not printed.
	    Node node = element.node(i);
	    if (node instanceof Element) {
		System.out.println(((Element) node).getName());
		recursionAllElement((Element) node);
	    }
	}
    }

    // 通过xpath//关键字实现获取所有节点
    public static void getElementByXpath(String fileName) throws DocumentException {

	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));

	// 获取文档中的所有id属性
	List list = doc.selectNodes("//@id");
	// //@id selects id attributes anywhere in the document, so the name id is printed once per
	// attribute.
	for (int i = 0; i < list.size(); i++) {
	    Node node = (Node) list.get(i);
	    System.out.println(node.getName());
	}

	// 获取beans节点下的所有子节点bean
	List beans = doc.selectNodes("/beans/bean");
	// /beans/bean is absolute, so it matches only when the root is named beans. Otherwise nothing
	// prints.
	for (int i = 0; i < beans.size(); i++) {
	    Node node = (Node) beans.get(i);
	    System.out.println(node.getName());
	}

    }

    // 使用xpath、
    public static void findXhtmlLinks(String fileName) throws DocumentException {
	SAXReader reader = createSAXReader();
	// 通过reader对象的read方法加载文件,获取docuemnt对象。
	Document doc = reader.read(new File(fileName));

	// 获取所有a元素中的href属性
	List list = doc.selectNodes("//a/@href");

	System.out.println(list.size());

	for (Iterator iter = list.iterator(); iter.hasNext();) {
	    Attribute attr = (Attribute) iter.next();
	    String url = attr.getValue();

	    System.out.println(url);

	}
    }

}
