/*
 * Collects the platform IP, user name and password, validates them locally and signs in through
 * HttpLogin, saving the credentials and profile fields with SharedPrefsHelper on success before
 * opening MainActivity. When a stored login flag is already set, onCreate forwards straight to
 * MainActivity. It also pre-fills the form from saved preferences, requests runtime permissions
 * not yet granted, and hides the soft keyboard on touch. HttpPostThread posts to a fixed
 * configuration URL from getUrI and only checks the reply for an integer "ret".
 */
package com.belnetix.resourceplatform.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpLogin;
import com.belnetix.utils.CommonMethod;
import com.belnetix.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private EditText loginIp;
    private EditText loginUser;
    private EditText loginPasswd;
    private Button loginButton;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION){
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED)
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The in-memory login state is cleared on every start; only a successful request sets it
        // to true again.
        ResourcePlatformApplication.getApplication().setLoginState(false);
        // finish() does not return from onCreate, so the view setup below still runs for the
        // activity that is closing.
        if(SharedPrefsHelper.getLogin(getApplicationContext())){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
        loginIp = (EditText)findViewById(R.id.editText1);
        loginUser = (EditText)findViewById(R.id.editText2);
        loginPasswd = (EditText)findViewById(R.id.editText3);
        loginPasswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on an Enter key event, or on an IME action button (event null, actionId
                // other than IME_NULL); anything else returns false so default handling continues.
                if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event == null && actionId != EditorInfo.IME_NULL)){
                    checkLoginInfo();
                    return true;
                }
                return false;
            }
        });
        loginButton = (Button)findViewById(R.id.button1);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginInfo();
            }
        });
        initViewData();
        reqPermissions();
    }

    /**
     * Builds the list of the four permissions still missing and requests them together; when all
     * are granted no request is made.
     */
    private void reqPermissions() {
        List<String> permissions = new ArrayList<String>();
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);
        addPermission(permissions, Manifest.permission.CAMERA);
        addPermission(permissions, Manifest.permission.RECORD_AUDIO);
        if(permissions.size() != 0){
            // toArray with a presized array yields a String[] directly.
            ActivityCompat.requestPermissions(LoginActivity.this, (String[]) permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION);
        }

    }

    private void addPermission(List<String> pers, String permission){
        if(ContextCompat.checkSelfPermission(LoginActivity.this, permission) != PackageManager.PERMISSION_GRANTED)
            pers.add(permission);
    }

    private void checkLoginInfo(){
        String ip = loginIp.getText().toString();
        String username = loginUser.getText().toString();
        String password = loginPasswd.getText().toString();
        Resources res = getApplicationContext().getResources();
        // Checks run in the order IP, user name, password, and the first empty field shows its own
        // toast and stops; the IP format is checked only once all three are filled.
        if(ip.isEmpty()){
            Toast.makeText(getApplicationContext(), res.getString(R.string.ip_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if(username.isEmpty()){
            Toast.makeText(getApplicationContext(), res.getString(R.string.username_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if(password.isEmpty()){
            Toast.makeText(getApplicationContext(), res.getString(R.string.password_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is sent only when CommonMethod.checkIp accepts the IP text; otherwise a
        // wrong-IP toast appears.
        if(CommonMethod.checkIp(ip))
            httpRequest(ip, username, password);
        else
            Toast.makeText(getApplicationContext(), R.string.wrong_ip, Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard on a touch down that reaches the activity, meaning one no child view
        // consumed; the focus check avoids calling without a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Get URI.
     */
    private String getUrI() {
        // Builds an http URL from a fixed host and API path; the IP typed by the user is not used
        // here.
        String platformIp = "172.16.3.20";
        platformIp = platformIp + "/lrvp/api/public/system/Config/getPlatformmessage";
        String url = "http://" + platformIp;
        return url;
    }

    private void httpRequest(final String ip, String username, String passwd){
        final HttpLogin volley = new HttpLogin(LoginActivity.this.getApplicationContext(), ip);
        volley.setParam(username, passwd);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                String uid = volley.getUserUid();
                String nickName = volley.getNickName();
                String userPhoto = volley.getUserPhoto();
                String realName = volley.getRealName();
                // Only a response with a role type sets the persistent login flag, and that role
                // type must be numeric or Integer.valueOf throws; without it -1 is passed so
                // saveLoginInfo skips the role, and the next launch shows this form again.
                if(volley.getRoleType() != null) {
                    saveLoginInfo(uid, userPhoto, nickName, realName, Integer.valueOf(volley.getRoleType()));
                    SharedPrefsHelper.setLogin(LoginActivity.this.getApplicationContext(), true);
                } else {
                    saveLoginInfo(uid, userPhoto, nickName, realName, -1);
                }
                Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
                ResourcePlatformApplication.getApplication().setLoginState(true);
                Intent intent = new Intent(LoginActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
            @Override
            public void error(String errorInfo) {
                // The generic network error text from the request layer is swapped for the
                // network_error1 message; any other error text is shown as received.
                if(errorInfo.equals(getResources().getString(R.string.network_error))) {
                    Toast.makeText(LoginActivity.this.getApplicationContext(),
                            getResources().getString(R.string.network_error1), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this.getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
        volley.start();
    }

    private void initViewData(){
        // Each field is filled only when a non-empty value was saved, leaving the layout's default
        // otherwise.
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        if(ip != null && !ip.isEmpty())
            loginIp.setText(ip);
        String userName = SharedPrefsHelper.getLoginUser(getApplicationContext());
        if(userName != null && !userName.isEmpty())
            loginUser.setText(userName);
        String passWd = SharedPrefsHelper.getLoginPasswd(getApplicationContext());
        if(passWd != null && !passWd.isEmpty())
            loginPasswd.setText(passWd);
    }

    private void saveLoginInfo(String userUid, String userPhoto, String userNickName, String userRealName, int roleType){
        // Values are read from the fields when the reply arrives, so edits made while the request
        // is pending are what gets stored.
        String ip = loginIp.getText().toString();
        String username = loginUser.getText().toString();
        String password = loginPasswd.getText().toString();
        SharedPrefsHelper.setPlatformIp(getApplicationContext(), ip);
        SharedPrefsHelper.setLoginUser(getApplicationContext(), username);
        SharedPrefsHelper.setLoginPasswd(getApplicationContext(), password);
        SharedPrefsHelper.setUserId(getApplicationContext(), userUid);
        SharedPrefsHelper.setUserPhoto(getApplicationContext(), userPhoto);
        SharedPrefsHelper.setNickName(getApplicationContext(), userNickName);
        SharedPrefsHelper.setRealName(getApplicationContext(), userRealName);
        // -1 means no role type, so any previously saved role is kept.
        if (roleType != -1) {
            SharedPrefsHelper.setRoleType(getApplicationContext(), roleType);
        }
    }

    public class HttpPostThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Sends an empty parameter string to the getUrI address.
            String param = "";
            String url = getUrI();
            LogHelper.d(TAG, "url:" + url);
            Log.i("tracer", "url:" + url);
            LogHelper.d(TAG, "param:" + param);
            String result = HttpRequest.sendPost(getApplicationContext(), url, param);
            // The reply is parsed only to log it with an indent of 6; an empty or non-JSON reply
            // is caught here, and the empty check below then returns.
            try {
                JSONObject resultJson = new JSONObject(result);
                LogHelper.v(TAG, "response: " + resultJson.toString(6));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result.isEmpty()) {
                return;
            }
            Log.i("tracer1", result);

            parseData(result);
        }

        /**
         * Returns 1 when the reply is a JSON object whose "ret" reads as an int, else 0; the value
         * itself is not kept.
         */
        private synchronized int parseData(String result) {
            Log.i("tracer", result);
            try {
                // first obtain the main json info
                JSONObject jsonObj = new JSONObject(result);

                jsonObj.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }
    }
}
