/*
 * Runs ConfMain as a separate java process against a temporary layout and checks the files it
 * leaves behind. The layout is a pay folder holding copies of the conf files, a target App project
 * and a sibling AndroidPayJar folder. setUp builds that layout before each test, and run launches
 * the process with pay or another folder as its working directory. snapshot records every file's
 * text, so a test can prove that a run changed nothing. The tests cover the full set-up and its
 * repeat, the choice of properties file and reference number, the -apk and currentProjectPath
 * modes, errors and warnings, and the static addLinks helper called in-process.
 */
package com.mellario.android.pay.conf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellario.android.pay.conf.util.Dom4jUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * main读取工作目录并把选项保存在静态字段中，所以每次都在子JVM中运行，检查写出的文件。
 */
public class ConfMainTest {

	/**
	 * Target manifest template, where %s receives the attributes of the application element, so a
	 * test can start with a label only or with its own android:name; it already declares INTERNET,
	 * so a run must not add that permission a second time.
	 */
	private static final String APP_MANIFEST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.app\">\n"
			+ "\t<uses-permission android:name=\"android.permission.INTERNET\" />\n"
			+ "\t<application %s>\n\t\t<activity android:name=\".MainActivity\" />\n\t</application>\n</manifest>\n";

	/**
	 * Classpath with a single src entry; the properties-error test compares the file against this
	 * exact text to show it was not rewritten.
	 */
	private static final String APP_CLASSPATH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<classpath>\n\t<classpathentry kind=\"src\" path=\"src\"/>\n</classpath>\n";

	/**
	 * A fresh root for each test, with pay, App and AndroidPayJar side by side in it, so
	 * ../AndroidPayJar seen from App resolves to the sibling folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Working directory for most runs, holding copies of the conf files.
	 */
	private File pay;
	/**
	 * Project being configured; its path is passed to ConfMain as the argument.
	 */
	private File app;

	@Before
	public void setUp() throws IOException {
		pay = tmp.newFolder("pay");
		app = tmp.newFolder("App");
		// Only created, never filled: the error test shows that a run given a project path fails
		// when this sibling is absent.
		tmp.newFolder("AndroidPayJar");
		copyConf(pay);
		// Minimal App files; a run edits all four, and later tests delete some of them to check
		// the order of the steps.
		write(app, "AndroidManifest.xml", String.format(APP_MANIFEST, "android:label=\"App\""));
		write(app, "default.properties", "target=android-8\n");
		write(app, ".classpath", APP_CLASSPATH);
		write(app, "proguard.cfg", "-keepattributes *Annotation*\n");
	}

	@Test
	public void fullSetUpAddsWhatIsMissingAndASecondRunChangesNothing() throws Exception {
		// An asset in pay, which the run must copy into App/assets while keeping the original.
		write(new File(pay, "assets"), "pay.dat", "pay");
		// Every activity tag in both manifests gains the same theme attribute, and the checks
		// below must still hold with it.
		String theme = "<activity android:theme=\"@style/T\" ";
		write(pay, "AndroidManifest.xml", read(pay, "AndroidManifest.xml").replace("<activity ", theme));
		write(app, "AndroidManifest.xml", read(app, "AndroidManifest.xml").replace("<activity ", theme));

		run(pay, app.getPath());

		String manifest = read(app, "AndroidManifest.xml");
		for (String name : new String[] { "android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS",
				"PayActivity", "PayService", "PayReceiver", ".MainActivity" }) {
			assertTrue(name, manifest.contains(name));
		}
		// Counts occurrences by splitting with limit -1, which keeps a trailing empty piece: two
		// matches give three pieces, so one match means the existing INTERNET permission was not
		// added again.
		assertEquals(1, manifest.split("android.permission.INTERNET", -1).length - 1);
		// The existing label stays first, and android:name is appended after it.
		assertTrue(manifest.contains("<application android:label=\"App\" android:name=\"com.mellario.android.pay.PayApplication\">"));
		// The new reference is written as a newline plus the entry, so the file's own trailing
		// newline leaves a blank line before it.
		assertTrue(read(app, "default.properties").endsWith("\nandroid.library.reference.1=../AndroidPayJar"));
		String classpath = read(app, ".classpath");
		assertTrue(classpath.contains("path=\"src\"") && classpath.contains("path=\"libs/mellario-pay.jar\""));
		assertTrue(read(app, "proguard.cfg").endsWith("\n-keep class com.mellario.android.pay.** { *; }\n-dontwarn com.mellario.android.pay.**"));
		assertEquals("pay", read(new File(app, "assets"), "pay.dat"));
		assertTrue(new File(pay, "assets/pay.dat").exists());

		// Snapshot of the whole root, pay and AndroidPayJar included, so the second run must
		// neither rewrite nor create any file anywhere.
		Map<String, String> before = snapshot(tmp.getRoot());
		run(pay, app.getPath());
		assertEquals(before, snapshot(tmp.getRoot()));
	}

	@Test
	public void propertiesGetTheFirstFreeReferenceAndDefaultComesBeforeProject() throws Exception {
		// References 1 and 3 are taken, so 2 is the first free number even though a higher one
		// exists; this file has no trailing newline.
		write(app, "default.properties", "android.library.reference.1=../A\nandroid.library.reference.3=../C");
		// With both files present only default.properties is edited, as the unchanged
		// project.properties below confirms.
		write(app, "project.properties", "target=android-8\n");

		run(pay, app.getPath());
		assertEquals("android.library.reference.1=../A\nandroid.library.reference.3=../C\nandroid.library.reference.2=../AndroidPayJar",
				read(app, "default.properties"));
		assertEquals("target=android-8\n", read(app, "project.properties"));

		// Once default.properties is gone, project.properties becomes the target and gets
		// reference 1.
		new File(app, "default.properties").delete();
		run(pay, app.getPath());
		assertEquals("target=android-8\n\nandroid.library.reference.1=../AndroidPayJar", read(app, "project.properties"));
	}

	@Test
	public void existingAssetAndOtherApplicationNameAreLeftAlone() throws Exception {
		write(new File(pay, "assets"), "pay.dat", "pay");
		// App already has the asset with different content, which must not be overwritten.
		write(new File(app, "assets"), "pay.dat", "mine");
		// An application with its own android:name, which is kept instead of the pay application
		// class while the pay components are still added.
		write(app, "AndroidManifest.xml", String.format(APP_MANIFEST, "android:name=\"com.example.MyApp\""));

		run(pay, app.getPath());

		assertEquals("mine", read(new File(app, "assets"), "pay.dat"));
		String manifest = read(app, "AndroidManifest.xml");
		assertTrue(manifest.contains("<application android:name=\"com.example.MyApp\">"));
		assertFalse(manifest.contains("PayApplication"));
		assertTrue(manifest.contains("PayActivity"));
	}

	@Test
	public void apkSkipsThePayJarCheckAndThePropertiesAndAddsPermissionsOnly() throws Exception {
		// Without -apk a missing AndroidPayJar is an error; here the run must succeed.
		new File(tmp.getRoot(), "AndroidPayJar").delete();
		// Pay manifest reduced to one permission; the later check for no com.mellario text shows
		// that no application name or components were added.
		write(pay, "AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<uses-permission android:name=\"android.permission.SEND_SMS\"/></manifest>");

		run(pay, "-apk", app.getPath());

		String manifest = read(app, "AndroidManifest.xml");
		assertTrue(manifest.contains("android.permission.SEND_SMS"));
		assertFalse(manifest.contains("com.mellario"));
		// Properties are left untouched in this mode, while classpath and proguard are still
		// edited.
		assertEquals("target=android-8\n", read(app, "default.properties"));
		assertTrue(read(app, ".classpath").contains("mellario-pay.jar"));
		assertTrue(read(app, "proguard.cfg").contains("-dontwarn com.mellario.android.pay.**"));
	}

	@Test
	public void currentProjectPathSetsUpTheParentOfTheWorkingDirectory() throws Exception {
		// A pay folder nested inside App; with currentProjectPath the target is the parent of the
		// working directory, App here.
		File inner = new File(app, "pay");
		copyConf(inner);

		run(inner, "currentProjectPath");

		assertTrue(read(app, "AndroidManifest.xml").contains("PayActivity"));
		assertTrue(read(app, "default.properties").contains("android.library.reference.1=../AndroidPayJar"));
	}

	@Test
	public void errorsStopBeforeAnyFileIsChanged() throws Exception {
		// Each of these runs must print an error and leave App as it was: no argument, -apk with
		// no path, and a path to a file.
		Map<String, String> before = snapshot(app);
		assertTrue(run(pay).contains("[error]:"));
		assertTrue(run(pay, "-apk").contains("[error]:"));
		assertTrue(run(pay, new File(app, "proguard.cfg").getPath()).contains("[error]:"));
		assertEquals(before, snapshot(app));

		// A missing AndroidPayJar alone is enough to stop the run.
		new File(tmp.getRoot(), "AndroidPayJar").delete();
		assertTrue(run(pay, app.getPath()).contains("[error]:"));
		assertEquals(before, snapshot(app));

		// Restores the sibling so the missing manifest is the only cause; the snapshot is retaken
		// because the deletion changed App.
		tmp.newFolder("AndroidPayJar");
		new File(app, "AndroidManifest.xml").delete();
		before = snapshot(app);
		assertTrue(run(pay, app.getPath()).contains("[error]:"));
		assertEquals(before, snapshot(app));
	}

	@Test
	public void missingPropertiesStopsBeforeClasspathAndProguardButMissingProguardOnlyWarns() throws Exception {
		// Without either properties file the run reports an error after the manifest is already
		// updated, but before classpath and proguard are touched.
		new File(app, "default.properties").delete();
		assertTrue(run(pay, app.getPath()).contains("[error]:"));
		assertTrue(read(app, "AndroidManifest.xml").contains("PayActivity"));
		assertEquals(APP_CLASSPATH, read(app, ".classpath"));
		assertEquals("-keepattributes *Annotation*\n", read(app, "proguard.cfg"));

		// An empty project.properties is accepted and gets the reference; a missing proguard.cfg
		// gives only a warning and is not created.
		write(app, "project.properties", "");
		new File(app, "proguard.cfg").delete();
		assertTrue(run(pay, app.getPath()).contains("[warn]:"));
		assertTrue(read(app, ".classpath").contains("mellario-pay.jar"));
		assertTrue(read(app, "project.properties").contains("=../AndroidPayJar"));
		assertFalse(new File(app, "proguard.cfg").exists());
	}

	@Test
	public void addLinksAddsTheMissingLinksAndCreatesLinkedResources() throws Exception {
		// The source holds both links and dest starts with link1 only, so one is added and a
		// repeat call adds none.
		String link1 = "<link><name>paysrc</name><type>2</type><location>/AndroidPayJar/src</location></link>";
		String link2 = "<link><name>paylibs</name><type>2</type><location>/AndroidPayJar/libs</location></link>";
		String src = "<projectDescription><name>AndroidPayJar</name><linkedResources>" + link1 + link2
				+ "</linkedResources></projectDescription>";

		Document dest = Dom4jUtil.getDocumentByXmlContent("<projectDescription><name>App</name><linkedResources>"
				+ link1 + "</linkedResources></projectDescription>");
		assertEquals(1, ConfMain.addLinks(src, dest));
		assertEquals(2, dest.selectNodes("/projectDescription/linkedResources/link").size());
		assertEquals(0, ConfMain.addLinks(src, dest));

		// A dest without linkedResources gets that element created and both links added; the
		// return value counts the links added.
		dest = Dom4jUtil.getDocumentByXmlContent("<projectDescription><name>App</name></projectDescription>");
		assertEquals(2, ConfMain.addLinks(src, dest));
		assertEquals(2, dest.selectNodes("/projectDescription/linkedResources/link").size());
	}

	/**
	 * Starts ConfMain with this JVM's java binary and class path in dir, merging stderr into a
	 * temp log and returning its text. The exit code must be 0 even when the run reports an error,
	 * so callers look for [error]: or [warn]: in the output instead.
	 */
	private static String run(File dir, String... args) throws Exception {
		// Four fixed slots come before the arguments: java, -cp, the class path and the main
		// class.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = ConfMain.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		File out = File.createTempFile("confmain", ".log");
		// Output goes to a file rather than a pipe, so waitFor cannot stall on a full output
		// buffer.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, process.waitFor());
		String output = read(out.getParentFile(), out.getName());
		out.delete();
		return output;
	}

	/**
	 * Copies each file of the conf folder, resolved against the test JVM's working directory, into
	 * dir; Files.copy fails if a file of that name is already there.
	 */
	private static void copyConf(File dir) throws IOException {
		dir.mkdirs();
		for (File file : new File("conf").listFiles()) {
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
		}
	}

	private static void write(File dir, String name, String content) throws IOException {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), content.getBytes("UTF-8"));
	}

	private static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/**
	 * Maps each file's path relative to dir, joined with /, to its text by recursing into
	 * subdirectories; the TreeMap keeps keys sorted, so a failed comparison prints them in a
	 * stable order.
	 */
	private static Map<String, String> snapshot(File dir) throws IOException {
		Map<String, String> files = new TreeMap<String, String>();
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				for (Map.Entry<String, String> entry : snapshot(file).entrySet()) {
					files.put(file.getName() + "/" + entry.getKey(), entry.getValue());
				}
			} else {
				files.put(file.getName(), read(dir, file.getName()));
			}
		}
		return files;
	}
}
