/*
 * Android service that, once created, takes the download list from the application object, builds
 * a DownloadTaskManager around that list and starts it. After onCreate both fields refer to the
 * same list the application returned, and the manager has already been started.
 */
package com.belnetix.resourceplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.resourceplatform.model.DownloadTaskManager;

import java.util.List;

public class DownloadManagerService extends Service {

    private DownloadTaskManager downloadTaskManager;
    private List<DownloadModelInfo> downloadModelInfoList;

    public DownloadManagerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast requires the manifest's application class to be ResourcePlatformApplication, or
        // this throws ClassCastException. The list must be fetched before the manager is built,
        // because the manager receives it in its constructor.
        ResourcePlatformApplication resourcePlatformApplication = (ResourcePlatformApplication)getApplication();
        downloadModelInfoList = resourcePlatformApplication.getDownloadModelInfoList();
        downloadTaskManager = new DownloadTaskManager(downloadModelInfoList);

        downloadTaskManager.start();
    }

    /**
     * Binder whose getService returns the enclosing running service instance itself, not a copy.
     */
    class ServiceBinder extends Binder {
        public DownloadManagerService getService() {
            return DownloadManagerService.this;
        }
    }


    public void addDownloadTask(String url, String courseName) {

    }
}
