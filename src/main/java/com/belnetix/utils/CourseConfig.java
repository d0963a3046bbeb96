/*
 * Keeps one course's download record in a java.util.Properties file at a fixed path, keyed by the
 * COURSE_CONFIG_KEY constants, with the download state held as one of the COURSE_STATE values.
 * Callers load the file with initConfig, read or change entries through getProperties, then write
 * them back with saveConfig. Both I/O methods log failures under the etah_debug tag instead of
 * throwing.
 */
package com.belnetix.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CourseConfig {
	
	public static final String COURSE_CONFIG_KEY_COURSE_NAME = "course_name";
	public static final String COURSE_CONFIG_KEY_TEACHER = "teacher";
	public static final String COURSE_CONFIG_KEY_COURSE_PICTURE_URL = "course_picture_url";
	public static final String COURSE_CONFIG_KEY_DOWNLOAD_STATE = "download_state";
	public static final String COURSE_CONFIG_KEY_FILE_TOTAL_SIZE = "file_total_size";
	public static final String COURSE_CONFIG_KEY_CURRENT_DOWNLOAD_SIZE = "current_download_size";
	public static final String COURSE_CONFIG_KEY_LOGIN_USER = "login_user";
	public static final String COURSE_CONFIG_KEY_GUID = "guid";
	public static final String COURSE_CONFIG_KEY_DOWNLOAD_URL = "download_url";
	
	public static final String COURSE_STATE_PAUSE = "pause";
	public static final String COURSE_STATE_DOWNLOADING = "downloading";
	public static final String COURSE_STATE_FINISHED = "finished";
	public static final String COURSE_STATE_ERROR = "error";
	
	private String filePath;
	private Properties properties = new Properties();
	
	public CourseConfig(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Joins a timestamp formatted as yyyyMMddHHmmssSS, an underscore and the epoch milliseconds.
	 * The Date and the millisecond count are read separately, so the two parts can differ
	 * slightly.
	 */
	public static String GenerateNewCourseDirectoryName() {
		Date date = new Date();
		long timeSeconds = System.currentTimeMillis();
		SimpleDateFormat recordTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
		
		String directory = recordTimeFormat.format(date) + "_"
				+ String.valueOf(timeSeconds);
		
		return directory;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Returns false when the file is missing or unreadable. Properties.load adds to the entries
	 * already in memory rather than replacing them.
	 */
	public boolean initConfig() {
		boolean result = true;
		
		try (FileInputStream inputStream = new FileInputStream(filePath)) {
			properties.load(inputStream);
		} catch (Exception e) {
			Log.v("etah_debug", Log.getStackTraceString(e));
			result = false;
		}
		
		return result;
	}
	
	public void saveConfig() {
		// Opening with append false truncates the file, so the whole property set is rewritten
		// each time.
		try (FileOutputStream outputStream = new FileOutputStream(filePath, false)) {
			properties.store(outputStream, "");
		} catch (Exception e) {
			// The error is only logged, so callers cannot tell whether the save succeeded.
			Log.v("etah_debug", Log.getStackTraceString(e));
		}
	}
}
