/*
 * Downloads one course file on its own thread and mirrors progress into its DownloadModelInfo and
 * a course.cfg properties file. The file is saved under the download directory, then the login
 * user, then a folder named after the file. If a partial file exists, the transfer resumes with an
 * HTTP Range request. StopTask and PauseTask set volatile flags that are checked after each buffer
 * is written, and the final state code and config are recorded when the loop ends.
 */
package com.belnetix.resourceplatform.model;

import android.util.Log;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.CourseConfig;
import com.belnetix.utils.SystemTool;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadTask extends Thread {
	private volatile boolean runFlag = true;
	private volatile boolean pauseFlag=false;
	private DownloadModelInfo downloadModelInfo;

	public DownLoadTask(DownloadModelInfo downloadModelInfos) {
		this.downloadModelInfo = downloadModelInfos;
	}

	/**
	 * Seen after the next buffer write; run then deletes the whole course directory and sets state
	 * 3.
	 */
	public void StopTask() {
		this.runFlag = false;
	}
	
	/**
	 * run keeps the partial file and sets state 2, so a later run resumes from that file's length.
	 */
	public void PauseTask(){
		this.pauseFlag=true;
	}

	@Override
	public void run() {
		this.runFlag = true;
		this.pauseFlag=false;
		// The downloading state is set first, so DownloadTaskManager sees a running download and
		// starts no other entry.
		this.downloadModelInfo.setDownloadState(1);//下载中
		
		CourseConfig courseConfig=null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		HttpURLConnection connection = null;

		try {
			URL downloadUrl = new URL(this.downloadModelInfo.getDownloadUrl());
			// Backslashes become slashes before the last path segment is taken, so a URL ending in
			// videos\lesson.mp4 gives lesson.mp4. That name is used for both the course directory
			// and the file inside it.
			String newURL = downloadModelInfo.getDownloadUrl().replace('\\', '/');
			String fileName = newURL.substring(newURL.lastIndexOf("/") + 1);

			String saveDirectory = com.belnetix.utils.Define.COURSE_DOWNLOAD_SAVE_DIRECTORY + SharedPrefsHelper.getLoginUser(ResourcePlatformApplication.getApplication()) + "/" + fileName + "/";

			courseConfig=new CourseConfig(saveDirectory+"course.cfg");
			
			File saveDirecotoryFile = new File(saveDirectory);

			// If the directory cannot be created, run returns with state 5 and the config is never
			// saved, because saveConfig comes after the try block.
			if (!saveDirecotoryFile.exists() && !saveDirecotoryFile.mkdirs()) {
				this.downloadModelInfo.setDownloadState(5);//写入文件出错
				Log.e("examplecorp_debug", String.format("mkdirs %s fail!", saveDirecotoryFile));
				return;
			}
			
			// courseDirectory is recorded before any bytes arrive, so the stop path and
			// DeleteCourseThread can remove the folder even for a download that later fails.
			this.downloadModelInfo.setCourseDirectory(saveDirectory);

			File saveFile = new File(saveDirectory + fileName);
			//首次下载此文件 需要生成相关配置文件
			 courseConfig.getProperties().put("course_name", this.downloadModelInfo.getCourseName());
			 courseConfig.getProperties().put("guid", this.downloadModelInfo.getGuid());
			 courseConfig.getProperties().put("teacher", this.downloadModelInfo.getTeacher());
			 courseConfig.getProperties().put("download_url", this.downloadModelInfo.getDownloadUrl());
			 courseConfig.getProperties().put("download_state", "downloading");
			 courseConfig.getProperties().put("course_picture_url", this.downloadModelInfo.getCoursePictureUrl());
			 courseConfig.getProperties().put("login_user", SharedPrefsHelper.getLoginUser(ResourcePlatformApplication.getApplication()));
			
			long offset = 0;
			
			if (saveFile.exists() && saveFile.isFile() )
				offset = saveFile.length();
			
				
			randomAccessFile = new RandomAccessFile(saveFile, "rwd");
			
			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
						
			// A resume backs up two bytes: with 1000 bytes on disk it requests bytes=998- and
			// seeks to 998, so the last two saved bytes are fetched and written again. With fewer
			// than 2 bytes, the whole file is requested and written from position 0.
			if (offset>=2) {
				connection.setRequestProperty("Range", "bytes=" + String.valueOf(offset - 2) + "-");
				randomAccessFile.seek(offset-2);
			}
			
			inputStream = connection.getInputStream();
			// A server that ignores the Range header sends the whole file, so write it from the start.
			if (offset>=2 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				offset = 0;
				randomAccessFile.seek(0);
			}
			// For a partial response, the total is the remaining length plus the bytes kept: 5000
			// remaining after resuming at 998 gives 5998.
			this.downloadModelInfo.setDownloadFileTotalSize(connection.getContentLength()+ (offset>=2? offset-2:0));
			courseConfig.getProperties().put("file_total_size", String.valueOf(this.downloadModelInfo.getDownloadFileTotalSize()));

			byte[] buffer = new byte[1024];
			int read_len;
			// read_total counts the whole file, including the resumed part, and drives
			// getDownloadPercent; current_read_total counts only this run and drives getSpeed.
			long read_total=offset>=2? offset-2:0;
			long current_read_total=0;
			this.downloadModelInfo.resetStartDonwloadTime();
			
			// The flags were reset when the task started, so an earlier pause or stop is kept.

			while ((read_len=inputStream.read(buffer)) != -1) {
				read_total += read_len;
				current_read_total+=read_len;
				this.downloadModelInfo.setCurrentDownloadSize(current_read_total);
				this.downloadModelInfo.setCurrentDownloadTotalSize(read_total);
				courseConfig.getProperties().put("current_download_size", String.valueOf(read_total));
				randomAccessFile.write(buffer, 0, read_len);
				// The flags are checked only after a buffer has been written, so a stop or pause
				// takes effect after at most one more 1024-byte write.
				if(!this.runFlag || this.pauseFlag)break;
			}

			randomAccessFile.close();
			inputStream.close();

			// When both flags are set, stop wins over pause.
			if(!this.runFlag)
			{
				SystemTool.deleteDir(new File(this.downloadModelInfo.getCourseDirectory()));
				this.downloadModelInfo.setDownloadState(3);//删除操作停止
			}
			else if(this.pauseFlag) 
			{
				this.downloadModelInfo.setDownloadState(2);//暂停
				 courseConfig.getProperties().put("download_state", "pause");
			}
			else {
				this.downloadModelInfo.setDownloadState(6);//完成下载			
				this.downloadModelInfo.setLocalUrl(saveDirectory + fileName);
				courseConfig.getProperties().put("download_state", "finished");
			}

		} catch (Exception e) {
			// Any exception lands here as state 4, including URL, connection and file write
			// failures.
			this.downloadModelInfo.setDownloadState(4);//网络连接出错
			if (courseConfig != null)
				courseConfig.getProperties().put("download_state", "error");
			Log.v("examplecorp_debug", Log.getStackTraceString(e));
		} finally {
			try { if (randomAccessFile != null) randomAccessFile.close(); } catch (Exception ignored) {}
			try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) {}
			if (connection != null) connection.disconnect();
		}
		
		// Persists the properties gathered above for finished, paused, stopped and failed runs
		// once the streams are closed.
		if (courseConfig != null)
			courseConfig.saveConfig();
	}
}
