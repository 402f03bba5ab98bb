/*
 * Static java.io helpers that read a file whole or line by line, write text, create directories
 * and copy a file to another path. Each method catches its own I/O failures and prints them
 * instead of throwing. readFile and writeFileLines report failure through their return value
 * (null, or an empty or partial list), and moveFile returns false. writeFile reports nothing to
 * the caller. moveFile calls createDir before it writes the destination.
 */
package com.mellario.android.pay.conf.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
	
	
	/**
	 * 通过文件名读取文件，返回读取的内容
	 * @param fileFullName
	 * @return
	 */
	public static String readFile(String fileFullName) {
		String content = null;
		File file = new File(fileFullName);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				long contentLength = file.length();
				// The file length presizes the buffer, and a length of 0 falls back to 1024 bytes.
				// The buffer still grows as the loop writes.
				baos = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength  : 1024);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = bis.read(buffer)) > 0) {
					baos.write(buffer, 0, len);
				}
				baos.flush();
				// Bytes are decoded with the platform default charset.
				content = baos.toString();
				baos.close();
				baos = null;
				fis.close();
				fis = null;
			} catch (Exception e) {
				try {
					if (baos != null) {
						baos.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e1) {
					System.out.println("[error]: IOException:" + e1);
				}
				System.out.println("[error]: Exception:" + e);
			}
		} else {
			System.out.println("[error]: 文件" + fileFullName + "不存在！！");
		}
		// null means the file was missing or reading failed.
		return content;
	}
	
	
	public static void writeFile(String fileName, String content ,boolean isReplace) {

		try {
			
			// With isReplace, the file is deleted and recreated empty before the write. Without
			// it, content is appended to what the file holds, and FileWriter creates a missing
			// file.
			if(isReplace){
				File file = new File(fileName);

				if (file.exists()) {

					System.out
							.println("[info]: delete old file:" + fileName);
					file.delete();

				}
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(fileName, true);
			fw.write(content);
			fw.close();
		} catch (Exception e) {
			System.out.println("writeFile error:" + e);
		}

	}
	
	public static List<String> writeFileLines(String fileName) {

		List<String> lines = new ArrayList();

		File file = new File(fileName);

		// A missing file gives an empty list. A read error keeps the lines read so far, because
		// the list is returned after the catch.
		if (!file.exists()) {
			System.out.println("[error]: 文件" + fileName + "不存在！！");
			return lines;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String lineContent = null;

			// 逐行读取，读取到的内容给lineContent变量
			while ((lineContent = reader.readLine()) != null) {
				lines.add(lineContent);
			}
			reader.close();

		} catch (IOException e) {
			System.out.println("writeFileLines error:" + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("writeFileLines error:" + e1);
				}
			}
		}

		return lines;
	}
	
	public static File createDir(String dirName) {

		File dir = new File(dirName);
		if (!dir.exists()) {
			// 创建dir指定的文件夹
			dir.mkdirs();
		}

		return dir;
	}
	
	/**
	 * 将源文件内容写入desDir + desFileName，源文件不删除
	 * @param srcFileFullPath
	 * @param desDir
	 * @param desFileName
	 * @return
	 */
	public static boolean moveFile(String srcFileFullPath, String desDir, String desFileName) {
		boolean bRet = false;

		FileInputStream fis = null; // 源文件流
		FileOutputStream fos = null; // 目标文件流
		File file = null;

		try {

			File srcFile = new File(srcFileFullPath);
			// A missing source returns false without touching the destination, and the source is
			// never deleted.
			if (srcFile.exists()) {
				fis = new FileInputStream(srcFile);

				createDir(desDir);
				// The path is a plain concatenation, so desDir must end with a separator. "out/"
				// and "a.xml" give out/a.xml, while "out" gives outa.xml.
				file = new File(desDir + desFileName);

				if (file.exists()) {
					file.delete(); // 如果目标文件存在，则先删除
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				byte[] temp = new byte[1024 * 4];
				int i = 0;

				while ((i = fis.read(temp)) > 0) { // 判断是否读完
					fos.write(temp, 0, i);// 将已经读取的信息写入目标文件
				}
				fos.flush();

				bRet = true;
			}

		} catch (IOException e) {
			System.out.println("移动文件失败 error:" + e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
				if (fos != null) {
					fos.close();
					fos = null;
				}
			} catch (IOException e) {
				System.out.println("移动文件错误 error:" + e);
			}
		}

		return bRet;
	}

}
