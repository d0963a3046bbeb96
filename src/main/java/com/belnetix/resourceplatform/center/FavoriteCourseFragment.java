/*
 * Shows the collection list for request type C: the constructor sets that type, GetSpeaker labels
 * each item with its found_name, and a tap opens CoursePlayerActivity with the item's guid.
 */
package com.belnetix.resourceplatform.center;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteCourseFragment extends FavoriteBaseFragment {

    public FavoriteCourseFragment() {
        fragmentRequestType="C";
    }

    @Override
    protected String GetSpeaker(JSONObject jO_data1) {
        String course_speaker;
        try {
            course_speaker = appContext.getString(R.string.create_person)
                    + jO_data1.getString("found_name");
            return course_speaker;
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
                CoursePlayerActivity.start(getActivity(), guid);
            }
        }
    }
}
