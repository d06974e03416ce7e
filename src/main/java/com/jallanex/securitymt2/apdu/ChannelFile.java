/*
 * Writes a string to one fixed text file under external storage and reads it back. writeChannel
 * uses createFile and ensureDir to make the folder and the file, then replaces the whole file.
 * readChannel rebuilds the content line by line. Both methods use the same path:
 * Environment.getExternalStorageDirectory() plus "/cs/cs_channel.txt". Each I/O failure is caught
 * and logged through HexLog rather than thrown.
 */
package com.jallanex.securitymt2.apdu;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelFile {

	public static void writeChannel(String strWrite){
		String filePath = Environment.getExternalStorageDirectory() + "/cs/";
		String fileName = "cs_channel.txt";
		// createFile should already have made the folder and the empty file. The check below
		// catches a failed attempt and retries with mkdirs, which also creates any missing parent
		// folders.
		createFile(filePath, fileName);
		String strFilePath = filePath + fileName;
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				HexLog.logInfo("Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// The stream is opened without append mode, so each call replaces the earlier content.
			// getBytes uses the platform default charset, while readChannel decodes as UTF-8.
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				fileOutputStream.write(strWrite.getBytes());
			}
		} catch (Exception e) {
			HexLog.logInfo("Error on write File:");
		}

	}
	
	/**
	 * Returns the File object even when createNewFile fails. Exceptions are printed, not thrown.
	 */
	public static File createFile(String folderPath, String fileName) {
		File file = null;
		ensureDir(folderPath);
        try {
            file = new File(folderPath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

	/**
	 * mkdir creates only the last folder of the path, so the parent folder must already exist.
	 */
	public static void ensureDir(String path) {
		File dir = null;
		try {
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception e) {
			HexLog.logInfo("error:"+e);
		}
    }

	public static String readChannel() {
		String filePath = Environment.getExternalStorageDirectory() + "/cs/";
		String fileEncode = "UTF-8";
		File file = new File(filePath + "cs_channel.txt");
		String info = "";
		if (!file.isDirectory() && (file.getName().endsWith("txt"))) {
			try (InputStream inputStream = new FileInputStream(file)) {
				if (inputStream != null) {
					InputStreamReader inputReader = new InputStreamReader(inputStream, fileEncode);
					BufferedReader bufferReader = new BufferedReader(inputReader);
					String lineTxt = "";
					// Each line gets a trailing "\n", so a file holding "ab" with no final newline
					// returns "ab\n". A missing file returns "" because FileNotFoundException is
					// caught.
					while ((lineTxt = bufferReader.readLine()) != null) {
						info = info + lineTxt + "\n";
					}
				}
			} catch (FileNotFoundException e) {
				HexLog.logInfo("The File doesn't not exist.");
			} catch (IOException e) {
				HexLog.logInfo(e.getMessage());
			}
		}
		return info;
	}
}
