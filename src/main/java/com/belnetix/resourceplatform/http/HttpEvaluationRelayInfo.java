/*
 * Requests evaluation replay info with the same parameters, parsing and getters as
 * HttpEvaluationInfo; only the request path differs.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

public class HttpEvaluationRelayInfo extends HttpEvaluationInfo {

    public HttpEvaluationRelayInfo(Context context, String httpIp) {
        super(context, httpIp);
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/replay";
    }
}
