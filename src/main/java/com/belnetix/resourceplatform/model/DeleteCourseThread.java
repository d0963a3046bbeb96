/*
 * Deletes downloaded courses on a background thread. It removes each entry's course directory from
 * disk and takes the entry out of the caller's list, then sends message 0 to the download manager
 * handler.
 */
package com.belnetix.resourceplatform.model;

import com.belnetix.resourceplatform.center.DownloadManagerActivity;
import com.belnetix.utils.SystemTool;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DeleteCourseThread extends Thread{
	private List<DownloadModelInfo> deleteModelList;
	private DownloadManagerActivity.DownloadManagerHandler handler;
	
	public DeleteCourseThread(List<DownloadModelInfo> deleteModeList
								,DownloadManagerActivity.DownloadManagerHandler handler){
		this.deleteModelList=deleteModeList;
		this.handler=handler;
	}
	
	@Override
	public void run(){
		// An empty list returns without sending the handler message.
		if(this.deleteModelList.size()<=0) return;
		
			try
			{
				// Any exception silently ends the loop; handled entries stay removed, the rest
				// stay in the list, and the message is still sent.
				for(Iterator<DownloadModelInfo> iter=this.deleteModelList.iterator();iter.hasNext();){
					DownloadModelInfo d=iter.next();
					if(d.getCourseDirectory()!=null)SystemTool.deleteDir(new File(d.getCourseDirectory()));
					iter.remove();
				}
			}catch(Exception exp){}

		
		handler.obtainMessage(0).sendToTarget(); 
	}
}
