/*
 * Shows the collection list for request type V: the constructor sets that type, GetSpeaker labels
 * each item with its speaker field, and a tap opens VodPlayerActivity with the item's guid.
 */
package com.belnetix.resourceplatform.center;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteVideoFragment extends FavoriteBaseFragment {
    private List<VideoBaseFragment.VideoAdapterContent> vodInfoList = new ArrayList<>();

    public FavoriteVideoFragment() {
        fragmentRequestType = "V";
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
                VodPlayerActivity.start(getActivity(), guid);
            }
        }
    }
}
