/*
 * Runs a scheduler thread that checks the shared list once a second while holding the
 * application's list lock. When no entry is in the downloading state, it starts the first waiting
 * entry in list order.
 */
package com.belnetix.resourceplatform.model;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;

import java.util.List;

public class DownloadTaskManager extends Thread {
	List<DownloadModelInfo> downloadModelInfoList;
	
	public DownloadTaskManager(List<DownloadModelInfo> downloadModelInfoList) {
		this.downloadModelInfoList=downloadModelInfoList;
	}

	@Override
	public void run() {
		// The loop never ends; an interrupt during the sleep is printed and the loop continues.
		while (true) {
			synchronized (ResourcePlatformApplication.downloadModelInfoListLockObject) {
				if(downloadModelInfoList.size()>0){
					boolean has_downloading=false;
					for(int i=0;i<downloadModelInfoList.size();i++){
						if(downloadModelInfoList.get(i).getDownloadState()==DownloadModelInfo.DOWNLOAD_STATE_DOWNLOADING){
							has_downloading=true;
							break;
						}
					}
					if(!has_downloading){
						for(int i=0;i<downloadModelInfoList.size();i++){
							if(downloadModelInfoList.get(i).getDownloadState()==DownloadModelInfo.DOWNLOAD_STATE_WAITING){
								downloadModelInfoList.get(i).StartTask();
								break;
							}
						}
					}
				}
				
			}
			
			try
			{
				 Thread.sleep(1000);
				
			}catch(InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
}
