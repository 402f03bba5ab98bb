/*
 * Merges a prepared set of Android project settings into a target project given on the command
 * line. main checks the target directory, moves files from the local assets directory into it,
 * then merges the local AndroidManifest.xml, pay.classpath and proguard.cfg into the project's
 * AndroidManifest.xml, .classpath and proguard.cfg, and adds a library reference line to its
 * properties file. Each XML merge parses the target once into a shared dom4j Document, and each
 * add method drops source elements the target already has, attaches the rest to that Document and
 * returns how many it added. The target file is rewritten only when that count is above zero. The
 * options collected in mOptions also change later behaviour: with -apk, the sibling jar project
 * check and the properties step are skipped, and an empty activity, service, receiver or
 * application-name section in the source is logged as a warning instead of an error.
 */
package com.mellario.android.pay.conf.app;

import com.mellario.android.pay.conf.util.Dom4jUtil;
import com.mellario.android.pay.conf.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class ConfMain {

	/**
	 * Directory name of the library project that must sit beside the target project, and the path
	 * written as its library reference in the properties file.
	 */
	private static final String JAR_PROJECT_NAME = "AndroidPayJar";

	private static final String XPATH_MANIFEST = "/manifest";
	private static final String XPATH_APPLICATION = "/manifest/application";
	private static final String XPATH_PERMISSION = "/manifest/uses-permission";
	private static final String XPATH_ACTIVITY = "/manifest/application/activity";
	private static final String XPATH_SERVICE = "/manifest/application/service";
	private static final String XPATH_RECEIVER = "/manifest/application/receiver";
	private static final String XPATH_PROJECTDESCRIPTION = "/projectDescription";
	private static final String XPATH_LINKEDRESOURCES = "/projectDescription/linkedResources";
	private static final String XPATH_LINK = "/projectDescription/linkedResources/link";
	private static final String XPATH_CLASSPATH = "/classpath";
	private static final String XPATH_CLASSPATHENTRY = "/classpath/classpathentry";

	/**
	 * Checked with String.contains against the comma-joined option string, so any option whose
	 * text contains -apk turns this mode on.
	 */
	private static final String OPTION_WITH_OUT_PAY_JAR_CONF = "-apk";

	/**
	 * Holds every leading dash option from args, joined with commas, for example "-apk,-v". It is
	 * read by main and by the add methods to choose between errors and warnings.
	 */
	private static String mOptions = "";

	/**
	 * Returns the first element that has any attribute equal to checkAttribute, or null if none
	 * does. Attributes are compared as serialized XML with all spaces removed, so name="a" and
	 * name = "a" count as equal, but a different prefix or quote character does not.
	 */
	public static Element getAttributeElement(Attribute checkAttribute,
			List<Element> elements) {
		for (Element element : elements) {
			List<Attribute> attributes = Dom4jUtil
					.getAttributesByElement(element);
			for (Attribute attribute : attributes) {
				if (checkAttribute.asXML().replaceAll(" ", "").equals(attribute.asXML().replaceAll(" ", ""))) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param srcElements
	 *            要增加的
	 * @param destElements
	 *            目标文件已有的
	 */
	public static void fixAddElementsByAttribute(List<Element> srcElements,
			List<Element> destElements) {
		// Edits srcElements in place, so the caller's list holds only the elements still to be
		// added afterwards.
		Element rmElement = null;
		// With no existing elements nothing is pruned and the caller adds every source element.
		if (destElements.isEmpty()) {
			System.out.println("[warn]: fixAddElements destElements isEmpty");
			return;
		}
		// The android:name attribute of each existing element is used as its key, wherever it stands
		// among the element's attributes.
		for (Element element : destElements) {
			rmElement = ConfMain.getAttributeElement(element.attribute("name"),
					srcElements);
			if (rmElement != null) {
				// Only the first matching source element is removed for each existing element, so
				// two identical source entries leave one behind.
				srcElements.remove(rmElement);
			}
		}
		return;
	}

	/**
	 * Matches whole elements, including attributes in their order and any child content, by their
	 * serialized XML with spaces stripped; returns null when no element matches.
	 */
	public static Element getElement(Element checkElement,
			List<Element> elements) {
		for (Element element : elements) {
			if (checkElement.asXML().replaceAll(" ", "").equals(element.asXML().replaceAll(" ", ""))) {
				return element;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param srcElements
	 *            要添加的元素
	 * @param destElements
	 *            目标文件中已有的元素
	 */
	public static void fixAddElementsByElement(List<Element> srcElements,
			List<Element> destElements) {
		// Same pruning as fixAddElementsByAttribute, but an entry counts as present only when the
		// whole element matches, not just its name.
		Element rmElement = null;
		if (destElements.isEmpty()) {
			System.out.println("[warn]: fixAddElements destElements isEmpty");
			return;
		}
		for (Element element : destElements) {
			rmElement = ConfMain.getElement(element, srcElements);
			if (rmElement != null) {
				srcElements.remove(rmElement);
			}
		}
		return;
	}

	/**
	 * 获取Throwable详细描述。
	 */
	private static String getStackTraceString(Throwable tr) {
		// A null Throwable gives an empty string, so callers can concatenate the result without a
		// check.
		if (tr == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Reads the assets directory relative to the working directory, not to the target project.
	 * Each file that does not yet exist under <destProjectPath>assets/ is passed to
	 * FileHelper.moveFile, and files already there are left alone. destProjectPath must end with a
	 * separator: "/w/App/" gives "/w/App/assets/".
	 */
	private static void addAssetsFile(String destProjectPath) {
		System.out.println("[info]: 开始打包文件..");
		String assetsDir = "assets" + File.separator;
		String destProjectAssetsPath = destProjectPath + assetsDir;
		File destAssetDir = new File(destProjectAssetsPath);
		if (!destAssetDir.isDirectory()) {
			System.out
					.println("[info]: 创建目录：" + destProjectAssetsPath);
			destAssetDir.mkdirs();
		}

		File dirFile = new File(assetsDir);

		// File.list returns null when the directory is missing or unreadable, so null and empty
		// are both treated as nothing to move.
		String[] files = dirFile.list();
		if (null == files || 0 == files.length) {
			System.out.println("[info]: 没有文件需要打包\n");
			return;
		}

		// Counts the files actually moved, so the final message can tell whether everything was
		// already there.
		int count = 0;
		for (String fileName : files) {
			File tempFile = new File(destProjectAssetsPath + fileName);
			if (!tempFile.exists()) {
				count++;
				System.out.println("[info]: 移动："
						+ assetsDir + fileName
						+ "到" + destProjectAssetsPath + "上");
				FileHelper.moveFile(assetsDir + fileName,
						destProjectAssetsPath, fileName);
			}
		}
		if (count == 0) {
			System.out.println("[info]: 已打包需要的文件\n");
		} else {
			System.out.println("[info]: 文件打包完成\n");
		}
	}

	public static void main(String[] args) {
		System.out.println("[info]: 开始修改配置..");
		String srcAndroidManifest = null;
		String destAndroidManifest = null;

		String srcProjectConf = null;
		String destProjectConf = null;

		String srcClasspathConf = null;
		String destClasspathConf = null;

		String destPropertiesConf = null;

		String srcProguardConf = null;
		String destProguardConf = null;

		boolean test = false;
		if (!test) {
			String destProjectPath = null;
			if (args.length < 1) {
				System.out.println("[error]: 指定您的工程路径！\n");
				return;
			}

			// Dash arguments are collected only until the first non-dash argument, which becomes
			// the project path; later arguments are ignored. For "-apk /w/App extra", mOptions is
			// "-apk" and the path is "/w/App".
			for (String arg : args) {
				if (!arg.startsWith("-")) {
					destProjectPath = arg;
					break;
				} else {
					if (mOptions.equals("")) {
						mOptions = arg;
					} else {
						mOptions = mOptions + "," + arg;
					}
				}
			}
			System.out.println("[info]: options:" + mOptions);

			if (destProjectPath == null) {
				System.out.println("[error]: 指定您的工程路径！\n");
				return;
			} else {
				// The literal word currentProjectPath is taken to mean the parent of the working
				// directory.
				if (destProjectPath.equals("currentProjectPath")) {
					System.out.println("[info]: is localPath");
					destProjectPath = ".." + File.separator;
				}
			}

			File destProjectDir = new File(destProjectPath);
			if (!destProjectDir.isDirectory()) {
				System.out.println("[error]: 目录" + destProjectPath
						+ "不存在！");
				return;
			}

			try {
				// Resolves ".." and relative parts so that the jar project check and the target
				// file paths below all work from one absolute directory.
				destProjectPath = destProjectDir.getCanonicalPath();
			} catch (IOException e1) {
				System.out
						.println("[error]: 获取目标工程路径有误:"
								+ ConfMain
										.getStackTraceString(e1));
				return;
			}

			// getCanonicalPath drops the trailing separator, and every target path below is built
			// by plain concatenation, so the separator is added back here.
			if (!destProjectPath.endsWith(File.separator)) {
				System.out.println("[info]: add File.separator:"
						+ File.separator);
				destProjectPath += File.separator;
			}

			// Unless -apk is given, the library project must be a sibling of the target: "/w/App/"
			// requires the directory "/w/AndroidPayJar".
			if (!mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)) {
				File destProjectLastDir = new File(destProjectPath + "..");
				try {
					String jarProjectPath = destProjectLastDir
							.getCanonicalPath() + File.separator + JAR_PROJECT_NAME;
					File jarProjectDir = new File(jarProjectPath);
					if (!jarProjectDir.isDirectory()) {
						System.out.println("[error]: 找不到：" + jarProjectPath
								+ ", 您的工程路径和jar工程路径需要一致！！！");
						return;
					}
				} catch (Exception e) {
					System.out.println("[error]: 目标工程路径有误:"
							+ ConfMain.getStackTraceString(e));
					return;
				}
			}
			
						
			srcAndroidManifest = "AndroidManifest.xml";
			destAndroidManifest = destProjectPath + "AndroidManifest.xml";

			srcProjectConf = "pay.project";
			destProjectConf = destProjectPath + ".project";

			srcClasspathConf = "pay.classpath";
			destClasspathConf = destProjectPath + ".classpath";

			// Prefers default.properties and falls back to project.properties without checking it
			// here; main checks that it exists before the properties step.
			destPropertiesConf = destProjectPath + "default.properties";
			if (!new File(destPropertiesConf).exists()){
				System.out.println("[info]: srcPropertiesConf:"
						+ destPropertiesConf + " do not exist, try project.properties");
				destPropertiesConf = destProjectPath + "project.properties";
			}

			srcProguardConf = "proguard.cfg";
			destProguardConf = destProjectPath + "proguard.cfg";

			addAssetsFile(destProjectPath);
		} else {
			srcAndroidManifest = "AndroidManifest.xml";
			destAndroidManifest = "resultAndroidManifest.xml";

			srcProjectConf = "pay.project";
			destProjectConf = "result.project";

			srcClasspathConf = "pay.classpath";
			destClasspathConf = "result.classpath";

			destPropertiesConf = "default.properties";

			srcProguardConf = "proguard.cfg";
			destProguardConf = "result.cfg";
			
			addAssetsFile("target" + File.separator);
		}
		
		String xmlSrc = null, xmlDest = null;

		Document destdDocument = null;

		System.out.println("[info]: 开始修改AndroidManifest文件..");

		xmlSrc = FileHelper.readFile(srcAndroidManifest);
		xmlDest = FileHelper.readFile(destAndroidManifest);
		// A null read of either manifest stops the whole run, so none of the later merges take
		// place.
		if (xmlSrc == null || xmlDest == null) {
			return;
		}
		try {
			destdDocument = Dom4jUtil.getDocumentByXmlContent(xmlDest);
		} catch (Exception e) {
			System.out.println("[error]: get destdDocument Exception:" + e);
			System.out.println("[error]: get destdDocument xmlDest:" + xmlDest);
			return;
		}

		// All five adders edit the same destdDocument, and their counts are summed so the manifest
		// is written once, only when at least one of them added something.
		int addComponentCnt = 0;
		addComponentCnt += addPermissions(xmlSrc, destdDocument);

		addComponentCnt += addActivitys(xmlSrc, destdDocument);

		addComponentCnt += addServices(xmlSrc, destdDocument);

		addComponentCnt += addReceivers(xmlSrc, destdDocument);
		
		addComponentCnt += addApplication(xmlSrc, destdDocument);

		if (addComponentCnt > 0) {
			FileHelper.writeFile(destAndroidManifest, destdDocument.asXML(),
					true);
			System.out.println("[info]: 已修改 " + destAndroidManifest);
		} else {
			System.out.println("[info]: 不需要修改AndroidManifest文件");
		}
		
		// The properties step runs only when -apk is absent, and a missing properties file ends
		// the run before the classpath and proguard steps.
		if (! mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)){
		
			System.out.println("\n");
			
			if (new File (destPropertiesConf).exists() == false){
				System.out.println("[error]: 文件" + destPropertiesConf
						+ "不存在！！");
				return;
			}
			
			addProperties(destPropertiesConf);
		}

		if (test) {
			System.out.println("\n");

			xmlSrc = FileHelper.readFile(srcProjectConf);
			xmlDest = FileHelper.readFile(destProjectConf);
			if (xmlSrc == null || xmlDest == null) {
				return;
			}
			try {
				destdDocument = Dom4jUtil.getDocumentByXmlContent(xmlDest);
			} catch (Exception e) {
				System.out
						.println("[error]: get destProjectConf Exception:" + e);
				System.out.println("[error]: get destProjectConf xmlDest:"
						+ xmlDest);
				return;
			}
			int addLinkCnt = addLinks(xmlSrc, destdDocument);
			if (addLinkCnt > 0) {
				FileHelper.writeFile(destProjectConf, destdDocument.asXML(),
						true);
				System.out.println("[info]: 已修改" + destProjectConf);
			}
		}

		System.out.println("\n");

		xmlSrc = FileHelper.readFile(srcClasspathConf);
		xmlDest = FileHelper.readFile(destClasspathConf);
		// As with the manifest, a missing or unreadable classpath file ends the run before the
		// proguard step.
		if (xmlSrc == null || xmlDest == null) {
			return;
		}

		try {
			destdDocument = Dom4jUtil.getDocumentByXmlContent(xmlDest);
		} catch (Exception e) {
			System.out.println("[error]: get destClasspathConf Exception:" + e);
			System.out.println("[error]: get destClasspathConf xmlDest:"
					+ xmlDest);
			return;
		}

		int addClasspathCnt = addClasspathEntrys(xmlSrc, destdDocument);
		if (addClasspathCnt > 0) {
			FileHelper.writeFile(destClasspathConf, destdDocument.asXML(), true);
			System.out.println("[info]: 已修改" + destClasspathConf);
		}
		
		System.out.println("\n");
		
		// A missing proguard.cfg in the target is not fatal; the run still reports success after
		// this warning.
		if (!new File(destProguardConf).exists()){
			System.out.println("[warn]: " + destProguardConf
					+ "不存在，需要您手动增加混淆配置，请查看文件：" + srcProguardConf);
		} else{
			addProguardConf(srcProguardConf, destProguardConf);
		}

		System.out.println("\n[info]: 修改配置成功！！");

	}

	/**
	 * 增加permission
	 * 
	 * @param xmlSrc
	 * @param destdDocument
	 * @return 增加的个数
	 */
	public static int addPermissions(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置Permissions..");
		int addCount = 0;
		try {
			// The source XML is parsed again here, so the elements belong to their own document
			// and not to destdDocument.
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_PERMISSION);
			if (srcElements.isEmpty()) {
				System.out.println("[error]: 读取Permissions失败，请联系相关技术人员！！");
				return addCount;
			}
			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_PERMISSION);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_MANIFEST);
			fixAddElementsByAttribute(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 已包含所有的Permissions");
				return addCount;
			}
			// The added text nodes only lay out the new lines with a newline and a tab; matching
			// does not depend on them.
			destParentElement.addText("\n");
			for (Element element : srcElements) {
				System.out
						.println("[info]: 增加permission-->"
								+ element.attribute(0).asXML());
				addCount++;
				// Detaching the element from its parsed source document lets dom4j accept it as a
				// child of the target element.
				element.setParent(null);
				destParentElement.addText("\t");
				destParentElement.add(element);
				destParentElement.addText("\n");
			}
		} catch (Exception e) {
			System.out.println("[error]: addPermissions Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置Permissions");
		return addCount;
	}

	/**
	 * Works like addPermissions, but puts activities under the target's application element and
	 * adds no newline before the first one.
	 */
	public static int addActivitys(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置activity..");
		int addCount = 0;
		try {
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_ACTIVITY);
			if (srcElements.isEmpty()) {
				if (!mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)){
					System.out.println("[error]: 读取activity失败，请联系相关技术人员！！");
				} else{
					System.out.println("[warn]: 没有需要增加的activity");
				}
				return addCount;
			}
			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_ACTIVITY);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_APPLICATION);
			fixAddElementsByAttribute(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 已包含所有的activity");
				return addCount;
			}
			for (Element element : srcElements) {
				System.out.println("[info]: 增加 activity-->"
						+ element.attribute(0).asXML());
				addCount++;

				element.setParent(null);
				destParentElement.addText("\t");
				destParentElement.add(element);
				destParentElement.addText("\n\t");
			}
		} catch (Exception e) {
			System.out.println("[error]: addActivitys Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置activity");
		return addCount;
	}

	/**
	 * Same flow as addActivitys, for service elements under the application element.
	 */
	public static int addServices(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置service..");
		int addCount = 0;
		try {
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_SERVICE);
			if (srcElements.isEmpty()) {
				if (!mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)){
					System.out.println("[error]:读取service失败，请联系相关技术人员！！");
				} else{
					System.out.println("[warn]:没有需要增加的service");
				}
				return addCount;
			}

			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_SERVICE);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_APPLICATION);
			fixAddElementsByAttribute(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 已包含所有的service");
				return addCount;
			}
			for (Element element : srcElements) {
				System.out.println("[info]: 增加 service-->"
						+ element.attribute(0).asXML());
				addCount++;

				element.setParent(null);
				destParentElement.addText("\t");
				destParentElement.add(element);
				destParentElement.addText("\n\t");
			}
		} catch (Exception e) {
			System.out.println("[error]: addServices Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置service");
		return addCount;
	}

	/**
	 * Same flow as addActivitys, for receiver elements under the application element.
	 */
	public static int addReceivers(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置receiver..");
		int addCount = 0;
		try {
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_RECEIVER);
			if (srcElements.isEmpty()) {
				if (!mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)){
					System.out.println("[error]: 读取receiver失败，请联系相关技术人员！！");
				} else{
					System.out.println("[warn]: 没有需要增加的receiver");
				}
				return addCount;
			}
			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_RECEIVER);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_APPLICATION);
			fixAddElementsByAttribute(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 已包含所有的receiver");
				return addCount;
			}
			for (Element element : srcElements) {
				System.out.println("[info]: 增加receiver-->"
						+ element.attribute(0).asXML());
				addCount++;

				element.setParent(null);
				destParentElement.addText("\t");
				destParentElement.add(element);
				destParentElement.addText("\n\t");
			}
		} catch (Exception e) {
			System.out.println("[error]: addReceivers Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置receiver");
		return addCount;
	}
	
	/**
	 * Copies the source application element's name attribute onto the target's application element
	 * when the target has none, and counts that as one addition. When the target already has a
	 * different name, it only prints a warning asking that the target's class extend the source's
	 * class, and returns 0.
	 */
	public static int addApplication(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置application..");
		int addCount = 0;
		try {
			Document document = Dom4jUtil.getDocumentByXmlContent(xmlSrc);
			Element srcElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(document,
					ConfMain.XPATH_APPLICATION);
			if (srcElement == null) {
				System.out.println("[error]: 读取application失败，请联系相关技术人员！！");
				return addCount;
			}

			Attribute appAttribute = srcElement.attribute("name");
			
			if (appAttribute == null) {
				if (!mOptions.contains(OPTION_WITH_OUT_PAY_JAR_CONF)){
					System.out.println("[error]: 读取application name失败，请联系相关技术人员！！");
				} else{
					System.out.println("[warn]: 没有需要增加的application name");
				}
				return addCount;
			}
			
			// Detaches the attribute from its source element so it can be added to the target
			// element below.
			appAttribute.setParent(null);
			
			Element destElement = Dom4jUtil
				.getSingleElementByXpathFromDoc(destdDocument,
				ConfMain.XPATH_APPLICATION);
			
			if (destElement == null) {
				 System.out.println("[error]: 读取应用" + ConfMain.XPATH_APPLICATION + "失败，请检查您的AndroidManifest.xml");
				 return addCount;
			 }
			
			Attribute destAppAttribute = destElement.attribute("name");
			if (destAppAttribute != null){
				// An equal name means the target is already set up; any other name is left
				// unchanged.
				if (appAttribute.asXML().replaceAll(" ", "").equals(destAppAttribute.asXML().replaceAll(" ", ""))){
					System.out.println("[info]: 已包含需要的application");
				} else {
					System.out.println("[warn]: 注意：请您将 ["+ destAppAttribute.getValue() +"]继承于["
							+ appAttribute.getValue() +"]!!!");
				}
			} else{
				System.out.println("[info]: 增加 application-->"
						+ appAttribute.getValue());
				addCount++;
				destElement.add(appAttribute);
			}
			
		} catch (Exception e) {
			System.out.println("[error]: addApplication Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置application");
		return addCount;
	}

	/**
	 * Adds the source link entries under linkedResources in the target .project document, creating
	 * that element under projectDescription first if it is missing. Entries are matched as whole
	 * elements.
	 */
	public static int addLinks(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置.project文件.. ");
		int addCount = 0;
		try {
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_LINK);
			if (srcElements.isEmpty()) {
				System.out.println("[error]:读取.project文件失败，请联系相关技术人员！！");
				return addCount;
			}
			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_LINK);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_LINKEDRESOURCES);
			if (destParentElement == null){
				System.out.println("[info]: 增加 " + "linkedResources"  + "节点");
				Element projectdescriptionElement = Dom4jUtil
						.getSingleElementByXpathFromDoc(destdDocument,
								ConfMain.XPATH_PROJECTDESCRIPTION);
				projectdescriptionElement.addText("\n\t");
				projectdescriptionElement.addElement("linkedResources");
				projectdescriptionElement.addText("\n");
				// The target element is looked up again by XPath so that the new element is used
				// as the parent of the links below.
				destParentElement = Dom4jUtil
						.getSingleElementByXpathFromDoc(destdDocument,
								ConfMain.XPATH_LINKEDRESOURCES);
			}
			fixAddElementsByElement(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 不需要修改.project文件");
				return addCount;
			}
			for (Element element : srcElements) {
				System.out.println("[info]: 增加 link-->" + element.asXML());
				addCount++;

				element.setParent(null);
				destParentElement.addText("\n\t\t");
				destParentElement.add(element);
				destParentElement.addText("\n\t");
			}

		} catch (Exception e) {
			System.out.println("[error]: addLinks Exception:"
					+ ConfMain.getStackTraceString(e));
		}
		System.out.println("[info]: 完成配置.project文件");
		return addCount;
	}

	/**
	 * Adds each source classpathentry that the target .classpath lacks as an exact whole-element
	 * match, so an entry that differs only in one attribute is added as a second entry.
	 */
	public static int addClasspathEntrys(String xmlSrc, Document destdDocument) {
		System.out.println("[info]: 开始配置classpath文件..");
		int addCount = 0;
		try {
			List<Element> srcElements = Dom4jUtil.getElementsByXmlSrc(xmlSrc,
					ConfMain.XPATH_CLASSPATHENTRY);
			if (srcElements.isEmpty()) {
				System.out.println("[warn]: classpath文件不存在classpathentry节点，不需要修改classpath文件");
				return addCount;
			}
			List<Element> destElements = Dom4jUtil
					.getElementsByXpathFromDoc(destdDocument,
							ConfMain.XPATH_CLASSPATHENTRY);
			Element destParentElement = Dom4jUtil
					.getSingleElementByXpathFromDoc(destdDocument,
							ConfMain.XPATH_CLASSPATH);
			fixAddElementsByElement(srcElements, destElements);
			if (srcElements.isEmpty()) {
				System.out.println("[info]: 不需要修改classpath文件");
				return addCount;
			}
			
			for (Element element : srcElements) {
				System.out.println("[info]: 增加 ClasspathEntry-->"
						+ element.asXML());
				addCount++;

				element.setParent(null);
				destParentElement.addText("\t");
				destParentElement.add(element);
				destParentElement.addText("\n");
			}

		} catch (Exception e) {
			System.out.println("[error]: addClasspathEntrys Exception:"
					+ ConfMain.getStackTraceString(e));
		}

		System.out.println("[info]: 完成配置classpath文件");
		return addCount;
	}
	
	/**
	 * Adds one library reference line pointing at ../AndroidPayJar to the target properties file,
	 * unless the text "=../AndroidPayJar" already appears in it. Only the new line, with a leading
	 * newline, is passed to FileHelper.writeFile, and the third argument is false.
	 */
	public static void addProperties(String destPropertiesConf){
		System.out.println("[info]: 开始配置properties文件..");
		int index = 1;
		String addContent;
		try{
			String propertiesContent = FileHelper.readFile(destPropertiesConf);
			if (propertiesContent.contains("=../" + JAR_PROJECT_NAME)){
				System.out.println("[info]: 不需要修改properties文件");
				return;
			}
			
			// Looks for the first unused index: if the file has android.library.reference.1 and
			// .2, the loop stops at 3 and builds "android.library.reference.3=../AndroidPayJar".
			addContent = "android.library.reference." + index;
			while(propertiesContent.contains(addContent)){
				System.out.println("[info]: " + addContent + " is exist");
				index++;
				addContent = "android.library.reference." + index;
			}
			addContent = "\n" + addContent + "=../" + JAR_PROJECT_NAME;
			System.out.println("[info]: 增加" + addContent);
			FileHelper.writeFile(destPropertiesConf, addContent , false);
			System.out.println("[info]: 已修改:" + destPropertiesConf);
		} catch (Exception e) {
			System.out.println("[error]: addClasspathEntrys Exception:"
					+ ConfMain.getStackTraceString(e));
		}
		System.out.println("[info]: 完成配置properties文件");
	}
	
	/**
	 * Compares each line from srcProguardConf, as returned by FileHelper.writeFileLines, with the
	 * whole target file text. Lines that do not appear anywhere in it as a substring are joined,
	 * each with a leading newline, and passed to FileHelper.writeFile with false as the third
	 * argument in one call.
	 */
	public static void addProguardConf(String srcProguardConf, String destProguardConf){
		System.out.println("[info]: 开始配置proguard..");
		String addContent = null;
		try{
			List<String> lines = FileHelper.writeFileLines(srcProguardConf);
			if (lines.isEmpty()){
				System.out.println("[info]: " + srcProguardConf
						+ "为空，不需要修改proguard配置");
				return;
			}
			String proguardContent = FileHelper.readFile(destProguardConf);
			for (String line: lines){
				// An empty line is always contained, so blank source lines are never added. A line
				// that appears only inside a longer target line also counts as present.
				if (proguardContent.contains(line)){
					continue;
				} else{
					System.out.println("[info]: 增加：" + line);
					if (addContent == null){
						addContent = "\n" + line;
					} else{
						addContent += "\n" + line;
					}
				}
			}
			
			if (addContent == null){
				System.out.println("[info]: 已包含所有proguard配置");
				return;
			} 

			FileHelper.writeFile(destProguardConf, addContent , false);
			System.out.println("[info]: 已修改:" + destProguardConf);
		} catch (Exception e) {
			System.out.println("[error]: addClasspathEntrys Exception:"
					+ ConfMain.getStackTraceString(e));
		}
		System.out.println("[info]: 完成配置proguard");
	}

}
