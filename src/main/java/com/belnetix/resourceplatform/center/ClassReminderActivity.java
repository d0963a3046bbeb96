/*
 * Lets the user turn class reminders on or off with a switch that is kept in step with the server,
 * a cached preference and ScheduleNotifyService. On create it shows the cached value, then asks
 * the server for the current state and writes the answer into the switch, the cache and isEnable.
 * Each click sends the opposite of isEnable. Only a successful set updates the cache and starts or
 * stops the service, while a failed set puts the switch back.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpClassReminderStateGet;
import com.belnetix.resourceplatform.http.HttpClassReminderStateSet;
import com.belnetix.resourceplatform.service.ScheduleNotifyService;

public class ClassReminderActivity extends Activity {
	private Switch slideSwitch;
	private ImageView ivBack;
	/**
	 * State last confirmed by the server or the cache; right after a click the switch can differ
	 * from it until a callback runs.
	 */
	private boolean isEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classs_reminder);

		initViews();
        loadData();
	}

	private void initViews() {
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		slideSwitch = (Switch)findViewById(R.id.slideSwitch);
		// A Switch flips its own checked state on click before this listener runs, so the change
		// shows at once and the callbacks below settle it.
		slideSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// The cached value is shown until the server answers. isEnable follows it until then, so
		// a toggle before the answer arrives requests the opposite of the cached value.
		isEnable = SharedPrefsHelper.getClassReminder(getApplicationContext());
		slideSwitch.setChecked(isEnable);
	}

    private void loadData() {
        httpRequestReminderStateGet();
    }

	private void toggle() {
        // Example: with isEnable true the request asks for false, while the switch already shows
        // off because of the click.
        if (isEnable) {
            httpRequestReminderStateSet(false);
        } else {
            httpRequestReminderStateSet(true);
        }
	}

    private void httpRequestReminderStateSet(final boolean enable) {
        HttpClassReminderStateSet volley = new HttpClassReminderStateSet(getApplicationContext(),
                SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(enable);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                // On success the switch, the cache and isEnable all take the requested value, then
                // the service is started for true or stopped for false.
                slideSwitch.setChecked(enable);
                SharedPrefsHelper.setClassReminder(getApplicationContext(), enable);
                isEnable = enable;

                if (enable) {
                    startScheduleNotifyService();
                } else {
                    stopScheduleNotifyService();
                }
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                // Setting !enable restores the state from before the click: a failed request for
                // true puts the switch back to unchecked and isEnable back to false, and the cache
                // is not touched.
                slideSwitch.setChecked(!enable);
                isEnable = !enable;
            }
        });
        volley.start();
    }

    private void httpRequestReminderStateGet() {
        // Declared final so the callback can read the parsed state from this same request object.
        final HttpClassReminderStateGet volley = new HttpClassReminderStateGet(getApplicationContext(),
                SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // A refresh updates only the cache, the switch and isEnable; it never starts or
                // stops the notify service.
                SharedPrefsHelper.setClassReminder(getApplicationContext(), volley.isEnable());
                slideSwitch.setChecked(volley.isEnable());
                isEnable = volley.isEnable();
            }

            @Override
            public void error(String result) {
                // On failure the cached value stays on screen and in isEnable.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    private void startScheduleNotifyService() {
        Intent intent = new Intent(this, ScheduleNotifyService.class);
        // Starting a service that is already running creates no second instance, and stopService
        // on a stopped service does nothing, so repeated toggles are harmless here.
        startService(intent);
    }

    private void stopScheduleNotifyService() {
        Intent intent = new Intent(this, ScheduleNotifyService.class);
        stopService(intent);
    }
}
