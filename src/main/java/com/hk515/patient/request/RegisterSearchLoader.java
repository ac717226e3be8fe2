package com.hk515.patient.request;

import android.content.Context;
import android.os.Handler;

import com.hk515.entity.RequestInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.net.RequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The registration search: doctors of a city whose name, hospital or department holds the keyword. */
public class RegisterSearchLoader {

    /**
     * A page (StartIndex..EndIndex) of matches: the first page (StartIndex 1) goes into doctors, a
     * later one into more (the caller appends it). The handler gets what = the flag, arg1 = 1 on
     * success (RequestHelper.post).
     */
    public static NetworkRequest searchDoctors(Context context, final List<DoctorInfo> doctors,
                                               final List<DoctorInfo> more, final RequestInfo info, Handler handler,
                                               String keyword) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CityID", info.getCityID());
        params.put("KeyWord", keyword);
        params.put("StartIndex", info.getStartIndex());
        params.put("EndIndex", info.getEndIndex());
        return RequestHelper.post(context, "QuickRegister/SearchDoctors", params, info.getHandler_flag(), handler,
                new RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject data) {
                        JSONArray list = data.optJSONArray("ReturnData");
                        // Only a later page (StartIndex above 1) goes into more, and only when
                        // more is given; when more is null every page replaces doctors. For
                        // example, StartIndex 1 goes into doctors and StartIndex 11 into more.
                        List<DoctorInfo> target = info.getStartIndex() > 1 && more != null ? more : doctors;
                        // The target is cleared even when ReturnData is missing, so an empty or
                        // missing page leaves it empty.
                        target.clear();
                        if (list != null) {
                            target.addAll(RequestHelper.parseDoctors(list));
                        }
                    }
                });
    }
}
