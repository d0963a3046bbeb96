package com.belnetix.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belnetix.resourceplatform.R;

/**
 * Turns a Volley failure into a message for the user. Connection failures and timeouts give
 * exactly R.string.network_error, which LoginActivity recognises.
 */
public class VolleyErrorUtils {

    public static String getMessage(VolleyError error, Context context) {
        // NoConnectionError is a NetworkError.
        if (error instanceof NetworkError || error instanceof TimeoutError) {
            return context.getResources().getString(R.string.network_error);
        }
        if (error instanceof ServerError || error instanceof AuthFailureError || error instanceof ParseError) {
            return context.getResources().getString(R.string.error_server);
        }
        return context.getResources().getString(R.string.error_response);
    }
}
