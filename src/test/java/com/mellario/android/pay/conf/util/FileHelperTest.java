/*
 * Checks FileHelper in a temporary folder: reading a missing file, appending and overwriting,
 * splitting into lines, creating nested directories and copying under a new name.
 */
package com.mellario.android.pay.conf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesReadsAndCopiesFiles() throws Exception {
		String name = new File(tmp.getRoot(), "a.txt").getPath();
		// A missing file reads as null.
		assertNull(FileHelper.readFile(name));
		// The false flag appends and true overwrites, as the reads after each call show.
		FileHelper.writeFile(name, "one\ntwo", false);
		FileHelper.writeFile(name, "\nthree", false);
		assertEquals("one\ntwo\nthree", FileHelper.readFile(name));
		assertEquals(Arrays.asList("one", "two", "three"), FileHelper.writeFileLines(name));
		FileHelper.writeFile(name, "new", true);
		assertEquals("new", FileHelper.readFile(name));

		File dir = FileHelper.createDir(new File(tmp.getRoot(), "x/y").getPath());
		assertTrue(dir.isDirectory());
		// The folder is passed with a trailing separator and the name separately; the source still
		// exists afterwards.
		assertTrue(FileHelper.moveFile(name, dir.getPath() + File.separator, "b.txt"));
		assertEquals("new", FileHelper.readFile(new File(dir, "b.txt").getPath()));
		assertTrue(new File(name).exists());
	}
}
