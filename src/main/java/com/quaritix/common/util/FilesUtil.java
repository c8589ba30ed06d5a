package com.quaritix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class FilesUtil {
	
	/**
	 * Writes content to path, making any missing folders and overwriting what was there.
	 */
	public static void saveFile(String path, String content){
		File file = new File(path);
		try {
			if(file.getParentFile()!=null){
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The file's content, or null when it can't be read.
	 */
	public static String getFileStreamToString(String path){
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
	
	public static boolean delete(String path){
		return new File(path).delete();
	}
	
	/**
	 * The value of key in a build.prop-style file of key=value lines; null when the file or the key
	 * is missing.
	 */
	public static String getParameterContent(String fileName, String key){
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(key);
	}

}
