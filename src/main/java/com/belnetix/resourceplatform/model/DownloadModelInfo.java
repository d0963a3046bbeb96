/*
 * Holds one download entry's metadata, progress counters and state code, and owns the DownLoadTask
 * thread that fills them in. DownloadTaskManager reads the state to decide when to call StartTask,
 * while DownLoadTask writes the state and counters from its own thread. Speed and percentage are
 * computed on demand from those counters, and getDownloadStateString maps each state code to its
 * display label.
 */
package com.belnetix.resourceplatform.model;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.CourseConfig;

import java.io.File;

public class DownloadModelInfo {
	//等待下载
	public static final int DOWNLOAD_STATE_WAITING=0;
	//正在下载
	public static final int DOWNLOAD_STATE_DOWNLOADING=1;
	//暂停下载
	public static final int DOWNLOAD_STATE_PAUSE=2;
	//停止下载
	public static final int DOWNLOAD_STATE_STOP=3;
	//网络异常停止下载
	public static final int DOWNLOAD_STATE_NETWORK_ERROR=4;
	//下载异常    如写入文件等出现异常
	public static final int DOWNLOAD_STATE_ERROR=5;
	//下载完成
	public static final int DOWNLOAD_STATE_FINISHED=6;
	
	/**
	 * Assigned from a static counter, so ids are unique only within one process run.
	 */
	private int uniqueId;//唯一标识下载项
	private boolean checkBoxChecked;//在后台下载管理界面中用来多选 用于批量删除用
	
	private String guid;//关联DownloadItem中的guid
	private String courseDirectory;//保存课程目录
	private String localUrl;// 下载到本地的视频地址
	private String downloadUrl;// 视频的文件地址
	private long downloadFileTotalSize;// 文件总的带下载大小
	private long currentDownloadSize;// 当前下载大小
	/**
	 * Bytes of the whole file held so far, including bytes kept from an earlier run;
	 * currentDownloadSize counts only the current run.
	 */
	private long currentDownloadTotalSize;
	private String coursePictureUrl;//当前课程的封面图片url
	private String courseName;//课程名称
	private int downloadState;//当前下载状态  等待中 正在下载 停止下载等等 此状态主要用于下载管理任务的管理
	/**
	 * In seconds, because resetStartDonwloadTime divides currentTimeMillis by 1000.
	 */
	private long startDonwloadTime=0;//刚开始下载的时间戳
	private long offset=0;//每次下载需要偏移的字节数     以便断点续传
	private String teacher="";
	/**
	 * Static, so this lock guards the shared counter across all instances.
	 */
	private static Object uniqueIdInnerGeneratorLock = new Object();//下载项唯一Id生成器锁
	private static int uniqueIdInnerGenerator=0;
	private DownLoadTask task=null;
	
	private boolean coursePictureDownloadFinished=false;
	
	/**
	 * A new entry starts in the waiting state with zero counters, so DownloadTaskManager can pick
	 * it up; teacher stays an empty string until set.
	 */
	public DownloadModelInfo(String url,String courseName,String guid)
	{
		this.downloadUrl=url;
		this.uniqueId=GenerateUniqueId();
		this.downloadFileTotalSize=0;
		this.currentDownloadSize=0;
		this.offset=0;
		this.courseName=courseName;
		this.downloadState=DownloadModelInfo.DOWNLOAD_STATE_WAITING;
		this.guid=guid;
	}
	
	/**
	 * Post-increment under the lock: the first entry gets 0, the next 1, and two threads never
	 * receive the same value.
	 */
	private static int GenerateUniqueId(){
		synchronized (uniqueIdInnerGeneratorLock) {
			return uniqueIdInnerGenerator++;
		}
	}
	
	/**
	 * 生成课程相关信息到本地配置文件中
	 */
	public void GenerateCourseConfig(){
			// Writes course.cfg in the user-level directory, not the per-file subdirectory
			// DownLoadTask uses.
			String saveDirectory = com.belnetix.utils.Define.COURSE_DOWNLOAD_SAVE_DIRECTORY + SharedPrefsHelper.getLoginUser(ResourcePlatformApplication.getApplication()) + "/";
			CourseConfig courseConfig=new CourseConfig(saveDirectory+"course.cfg");
			
			File saveDirecotoryFile = new File(saveDirectory);

			if (!saveDirecotoryFile.exists() && !saveDirecotoryFile.mkdirs()) {
				return;
			}
			
			
			 courseConfig.getProperties().put("course_name", this.getCourseName());
			 courseConfig.getProperties().put("guid", this.getGuid());
			 courseConfig.getProperties().put("teacher", this.getTeacher());
			 courseConfig.getProperties().put("download_url", this.getDownloadUrl());
			 courseConfig.getProperties().put("download_state", "downloading");
			 courseConfig.getProperties().put("course_picture_url", this.getCoursePictureUrl());
			 courseConfig.getProperties().put("login_user", SharedPrefsHelper.getLoginUser(ResourcePlatformApplication.getApplication()));
			
			courseConfig.saveConfig();
	}
	
	public long getCurrentDownloadTotalSize() {
		return currentDownloadTotalSize;
	}

	public void setCurrentDownloadTotalSize(long currentDownloadTotalSize) {
		this.currentDownloadTotalSize = currentDownloadTotalSize;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getCourseDirectory() {
		return courseDirectory;
	}

	public void setCourseDirectory(String courseDirectory) {
		this.courseDirectory = courseDirectory;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public boolean isCheckBoxChecked() {
		return checkBoxChecked;
	}

	public void setCheckBoxChecked(boolean checkBoxChecked) {
		this.checkBoxChecked = checkBoxChecked;
	}

	/**
	 * Only pause (2) and error (5) go back to waiting; stop (3), network error (4) and finished
	 * (6) keep their state, so DownloadTaskManager does not restart those entries.
	 */
	public void Waiting(){
		if(this.downloadState==DownloadModelInfo.DOWNLOAD_STATE_PAUSE || this.downloadState==DownloadModelInfo.DOWNLOAD_STATE_ERROR){
			this.downloadState=DownloadModelInfo.DOWNLOAD_STATE_WAITING;
		}
	}
	
	/**
	 * Creates a fresh thread on each call unless the state is already downloading. The task sets
	 * the downloading state itself once it runs, and it resumes from the partial file on disk.
	 */
	public void StartTask(){
		if(this.downloadState!=DownloadModelInfo.DOWNLOAD_STATE_DOWNLOADING){
			task = new DownLoadTask(this);
			task.start();
		}
	}
	
	/**
	 * Does something only while the entry is in the downloading state and has a task; otherwise
	 * the call does nothing.
	 */
	public void StopTask(){
		if(this.task != null && this.downloadState==DownloadModelInfo.DOWNLOAD_STATE_DOWNLOADING){
			task.StopTask();
		}
	}
	
	/**
	 * Requires that StartTask has created a task; run then keeps the partial file and reports
	 * state 2.
	 */
	public void PauseTask(){
		task.PauseTask();
	}	

	public Thread getTask() {
		return task;
	}

	public void setTask(DownLoadTask task) {
		this.task = task;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public boolean getCoursePictureDownloadFinished() {
		return coursePictureDownloadFinished;
	}

	public void setCoursePictureDownloadFinished(boolean coursePictureDownloadFinished) {
		this.coursePictureDownloadFinished = coursePictureDownloadFinished;
	}

	public String getDownloadStateString() {
		String result;
		switch(this.downloadState){
			//等待下载
			case DownloadModelInfo.DOWNLOAD_STATE_WAITING:
				result="连接等待";
				break;
			//正在下载
			case DownloadModelInfo.DOWNLOAD_STATE_DOWNLOADING:
				result="正在下载";
				break;
			//暂停下载
			case DownloadModelInfo.DOWNLOAD_STATE_PAUSE:
				result="暂停下载";
				break;
			//停止下载
			case DownloadModelInfo.DOWNLOAD_STATE_STOP:
				result="已停止";
				break;
			//网络异常停止下载
			case DownloadModelInfo.DOWNLOAD_STATE_NETWORK_ERROR:
				result="连接失败";
				break;
			//下载异常    如写入文件等出现异常
			case DownloadModelInfo.DOWNLOAD_STATE_ERROR:
				result="下载异常";
				break;
			//下载完成
			case DownloadModelInfo.DOWNLOAD_STATE_FINISHED:
				result="已完成";
				break;
			// Unknown state codes fall back to the waiting label.
			default:
				result="连接等待";
				break;
		}
		return result;
	}

	public String getCoursePictureUrl() {
		return coursePictureUrl;
	}

	public void setCoursePictureUrl(String coursePictureUrl) {
		this.coursePictureUrl = coursePictureUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		// A null teacher is ignored, so getTeacher never returns null and the config receives a
		// string.
		if(teacher!=null) this.teacher = teacher;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void resetStartDonwloadTime(){
		startDonwloadTime=System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Kilobytes per second for the current run only: 2,048,000 bytes after 10 seconds gives
	 * 2,048,000 / 1024 / 10 = 200. Returns 0 in any state other than downloading and during the
	 * first second, which also avoids dividing by zero.
	 */
	public int getSpeed() {
		if(this.downloadState==DOWNLOAD_STATE_DOWNLOADING) {
			long currentTime=System.currentTimeMillis() / 1000;
			if((currentTime - startDonwloadTime)==0) return 0;
			return (int) (currentDownloadSize / 1024 / (currentTime - startDonwloadTime));
		}else{
			return 0;
		}
	}
	
	/**
	 * Integer percentage of the whole file: 1,500 of 6,000 bytes gives 25. Stays 0 until
	 * DownLoadTask has set a total.
	 */
	public int getDownloadPercent() {
		if (downloadFileTotalSize != 0) {
			
			return (int) (currentDownloadTotalSize * 100 / downloadFileTotalSize);
		} else {
			return 0;
		}
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getDownloadFileTotalSize() {
		return downloadFileTotalSize;
	}

	public void setDownloadFileTotalSize(long downloadFileTotalSize) {
		this.downloadFileTotalSize = downloadFileTotalSize;
	}

	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	public int getUniqueId() {
		return uniqueId;
	}
}
