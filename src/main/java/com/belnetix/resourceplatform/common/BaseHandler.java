/*
 * Runs UI work on the thread of the Looper this handler is bound to: each public send method wraps
 * a request in a pooled Message with a private what code, and handleMessage routes that code to a
 * toast or to an overridable hook. Handler's no-argument constructor binds to the constructing
 * thread's Looper, so an instance built on the main thread lets background threads trigger toasts
 * and list callbacks that then run on the main thread.
 */
package com.belnetix.resourceplatform.common;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnetix.resourceplatform.application.ResourcePlatformApplication;

public class BaseHandler extends Handler {
    /**
     * What codes run from 2 to 6 and are private, so other code reaches these cases only through
     * the send methods; any other what value falls through the switch and nothing happens.
     */
    private static final int WHAT_BASE                  = 1;
    private static final int WHAT_TOAST_MESSAGE         = WHAT_BASE + 1;
    private static final int WHAT_PULL_UP               = WHAT_BASE + 2;
    private static final int WHAT_PULL_DOWN             = WHAT_BASE + 3;
    private static final int WHAT_PULL_COMPLETE         = WHAT_BASE + 4;
    private static final int WHAT_UPDATE_DATA           = WHAT_BASE + 5;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case  WHAT_TOAST_MESSAGE:
                toastMessage(msg.obj);
                break;
            case  WHAT_PULL_UP:
                pullUp();
                break;
            case  WHAT_PULL_DOWN:
                pullDown();
                break;
            case WHAT_PULL_COMPLETE:
                pullComplete();
                break;
            case WHAT_UPDATE_DATA:
                updateData(msg.obj);
                break;
        }
    }

    public void sendMessageToastMessage(String s){
        Message message = obtainMessage(WHAT_TOAST_MESSAGE,s);
        message.sendToTarget();
    }

    public void sendMessagePullUp(){
        Message message = obtainMessage(WHAT_PULL_UP);
        message.sendToTarget();
    }

    public void sendMessagePullDown(){
        Message message = obtainMessage(WHAT_PULL_DOWN);
        message.sendToTarget();
    }

    public void sendMessagePullComplete(){
        Message message = obtainMessage(WHAT_PULL_COMPLETE);
        message.sendToTarget();
    }

    public void sendMessageUpdateDate(Object obj){
        Message message = obtainMessage(WHAT_UPDATE_DATA,obj);
        message.sendToTarget();
    }


    /**
     * obj must not be null because toString() is called on it; the application context is used so
     * the toast does not depend on any Activity still being alive.
     */
    private void toastMessage(Object obj){
        String s = obj.toString();
        Toast.makeText(ResourcePlatformApplication.getAppContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The hooks are empty by default, and subclasses override only the ones they need; each runs
     * on the handler's thread once the matching send method's message is dequeued.
     */
    protected void pullUp(){}

    protected void pullDown() {}

    protected void pullComplete(){}

    protected void updateData(Object obj) {}
}
