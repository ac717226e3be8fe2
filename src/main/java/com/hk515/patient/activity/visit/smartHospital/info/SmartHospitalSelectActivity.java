/*
 * Lets the user choose the hospital for a treatment card from an alphabetical list with pinned
 * letter headers and a letter slide bar. initData requests the hospital list. On success the JSON
 * is parsed into specialHospitals, GetEntity groups them into hospitalGroups, and a PYProcessDone
 * event is posted. The EventBus handler then builds the adapter and hides the status view. Tapping
 * a hospital opens AddCardActivity with the incoming extras plus HOSPITAL_ID, and an AddCardEvent
 * closes this screen.
 */
package com.hk515.patient.activity.visit.smartHospital.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.uiView.PinnedSectionListView;
import com.hk515.patient.common.view.uiView.SlideBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.SpecialHospital;
import com.hk515.patient.entity.event.AddCardEvent;
import com.hk515.patient.entity.event.PYProcessDone;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择就诊卡所在医院
 */

public class SmartHospitalSelectActivity extends BaseActivity implements SlideBar.OnTouchLetterChangeListener {

    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * list
     */
    private PinnedSectionListView hospitalList;
    /**
     * 字母列表
     */
    private SlideBar indexBar;
    /**
     * 字母显示背景
     */
    private TextView letterHint;

    private String[] indexLetters;

    private List<SpecialHospital> specialHospitals;

    /**
     * This same map instance is filled in place by GetEntity.getSpecialHospitalDic and later
     * copied by the adapter, so it must exist before loadHospitals runs.
     */
    private Map<String, List<SpecialHospital>> hospitalGroups;

    private SmartHospitalSelectActivity.HospitalAdapter adapter;

    /**
     * Request code for the search screen started by searchClickListener (0x1001 is 4097).
     */
    private final int SEARCH_REQUEST_CODE = 0x1001;


    @Override
    protected void initView() {
        setContentView(R.layout.fp);
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle(getResources().getString(R.string.jn));

        hospitalList = (PinnedSectionListView) findViewById(R.id.gy);
        indexBar = (SlideBar) findViewById(R.id.gz);
        letterHint = (TextView) findViewById(R.id.h0);
        findViewById(R.id.gx).setVisibility(View.GONE);
        indexBar.setOnTouchLetterChangeListener(this);
        hospitalList.setShadowVisible(false);
        hospitalList.setOnItemClickListener(itemClickListener);

        indexLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

        // Must stay paired with the unregister in onDestroy; PYProcessDone and AddCardEvent are
        // delivered to the onEventMainThread methods below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        hospitalGroups = new HashMap<String, List<SpecialHospital>>();
        loadHospitals(hospitalGroups);
    }

    /**
     * Only onSuccessWithData fills the list. If the request fails, no adapter is ever created, so
     * onLetterChanged keeps hiding the hint.
     */
    private void loadHospitals(final Map<String, List<SpecialHospital>> groups) {
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(JSONObject response, String msg) {
            }

            @Override
            public void onSuccessWithData(JSONObject response, final JSONObject data, String msg) {
                // optJSONArray returns null instead of throwing when "data" is missing or is not
                // an array.
                JSONArray contentData = data.optJSONArray("data");
                specialHospitals = new ArrayList<>();
                GetEntity.getSpecialHospitals(contentData, specialHospitals);

                // Grouping finishes and PYProcessDone is posted from inside this callback; the
                // adapter itself is created only by the event handler.
                new Thread() {
                    @Override
                    public void run() {
                        GetEntity.getSpecialHospitalDic(specialHospitals, groups);
                        EventBus.getDefault().post(new PYProcessDone());
                    }
                }.run();

            }
        };

        RequestConfig config = new RequestConfig();
        config.setCallback(jsonCallback);
        config.setActivity(this);
        config.setShowLoading(false);
        HttpManager.getInstance(this).querySpecialHospitals(config);
    }

    @Override
    public void onLetterChanged(boolean isChanged, String letter) {
        // The hint is hidden when the touch ends, before the request has succeeded, or before the
        // adapter exists, so no lookup runs on missing data.
        if (!isChanged || !isRequestSuccess || adapter == null) {
            letterHint.setVisibility(View.GONE);
            return;
        }

        letterHint.setVisibility(View.VISIBLE);
        letterHint.setText(letter);

        // -1 means no hospital group uses this letter, and the list stays where it is.
        int position = adapter.getPositionForLetter(letter);
        if (position != -1) {
            hospitalList.setSelection(position);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(PYProcessDone event) {
        // The adapter copies hospitalGroups into its own TreeMap, so later changes to the map show
        // only after a new adapter is built.
        adapter = new SmartHospitalSelectActivity.HospitalAdapter(getApplicationContext(), hospitalGroups);
        hospitalList.setAdapter(adapter);
        StatusViewUtils.hideStatusView(this);
    }

    /**
     * Adding a card elsewhere closes this picker.
     */
    public void onEventMainThread(AddCardEvent event) {
        finish();
    }

    /**
     * 搜索按钮的点击事件
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // SEARCH_TYPE 4 is passed to SearchActivity, and its result comes back under
            // SEARCH_REQUEST_CODE.
            Intent intent = new Intent(SmartHospitalSelectActivity.this, SearchActivity.class);
            intent.putExtra("SEARCH_TYPE", 4);
            startActivityForResult(intent, SEARCH_REQUEST_CODE);
        }
    };
    /**
     * List中item项的点击事件，跳转到添加就诊卡界面
     */
    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                long id) {
            // Header rows are String letters and fail this test, so tapping a header does nothing.
            if (hospitalList.getItemAtPosition(position) instanceof HospitalInfo) {
                HospitalInfo hospitalInfo = (HospitalInfo) hospitalList.getItemAtPosition(position);
                LogUtils.AppLogger.debug("------点击城市名称：" + hospitalInfo.getHospitalName());
                // Reuses the launching intent's own extras bundle and adds HOSPITAL_ID to it, so
                // this activity must be started with extras.
                Bundle bundle = SmartHospitalSelectActivity.this.getIntent().getExtras();
                bundle.putSerializable("HOSPITAL_ID", hospitalInfo.getHospitalId());
                ActivityNavigator.startActivity((Activity) SmartHospitalSelectActivity.this, AddCardActivity.class, bundle);
            }
        }
    };

    /**
     * Flattens the groups into one list in which each key appears as a String header followed by
     * that key's hospitals. letterPositions maps each key to a list index for the slide bar.
     */
    private class HospitalAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        /**
         * TreeMap orders keys by natural String order, so a "#" key would sort before "A".
         */
        private TreeMap<String, List<SpecialHospital>> sortedGroups = new TreeMap<>();
        private List<Object> items;
        private Context context;
        private Map<String, Integer> letterPositions;

        public HospitalAdapter(Context context, Map<String, List<SpecialHospital>> groups) {
            sortedGroups.putAll(groups);
            this.context = context;
            buildItems();
        }

        public int getPositionForLetter(String letter) {
            Integer pos = letterPositions.get(letter);
            return pos == null ? -1 : pos;
        }

        /**
         * For example, with {"A":[a1,a2], "B":[]} the list becomes "A"(0), a1(1), a2(2). For "B",
         * the header is added at 3 and position is 4, but nothing follows, so the header is
         * removed. letterPositions is then {"A":1}, which points at the first hospital rather than
         * the header.
         */
        private void buildItems() {
            letterPositions = new HashMap<>();
            items = new ArrayList<>();
            for (Map.Entry<String, List<SpecialHospital>> entry : sortedGroups.entrySet()) {
                items.add(entry.getKey());
                int position = items.size();
                items.addAll(entry.getValue());
                if (position == items.size()) { // 没有东西增加进去
                    items.remove(items.size() - 1);
                } else {
                    letterPositions.put(entry.getKey(), position);
                }
            }
        }

        /**
         * The pinned-section list passes a view type here, not a row index.
         */
        @Override
        public boolean isItemViewTypePinned(int position) {
            // The argument is a view type (see getItemViewType): type 0, the letter header, is pinned.
            return position == 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both view types use the same TextView layout, so any recycled view can be reused for
            // either kind of row.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) View.inflate(SmartHospitalSelectActivity.this, R.layout.d5, null);
            }
            if (getItemViewType(position) == 0) { // Pinned header
                view.setText((String) items.get(position));
                view.setBackgroundResource(R.color.l);
            } else {
                HospitalInfo hospitalInfo = (HospitalInfo) items.get(position);
                view.setText(hospitalInfo.getHospitalName());
                view.setTextColor(getResources().getColor(R.color.c1));
                view.setBackgroundResource(R.drawable.cn);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Any item that is not a HospitalInfo, which means the String headers, reports type 0.
         * This matches the two types declared by getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof HospitalInfo ? 1 : 0;
        }
    }


}
