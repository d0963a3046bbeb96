/*
 * Shows the collection list for request type K: the constructor sets that type after the base
 * constructor has set V, GetSpeaker labels each item with its speaker field, and a tap opens
 * WeikePlayActivity with the item's guid.
 */
package com.belnetix.resourceplatform.center;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.utils.info.WeikeInfo;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteWeiKeFragment extends FavoriteBaseFragment {
    List<WeikeInfo> weikeInfoList = new ArrayList<>();

    public FavoriteWeiKeFragment() {
        super();
        fragmentRequestType = "K";
    }

    @Override
    protected String GetSpeaker(JSONObject jO_data1) {
        String vedio_speaker;
        try {
            vedio_speaker = appContext.getString(R.string.info_speaker)
                    + jO_data1.getString("speaker");
            return vedio_speaker;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void StartPlay(int position) {
        Map<String, Object> map = dataList.get(position);
        if(map!=null && map.containsKey("guid")) {
            String guid = map.get("guid").toString();
            if (guid != null && !guid.isEmpty()) {
                WeikePlayActivity.start(getActivity(), guid);
            }
        }
    }
}
