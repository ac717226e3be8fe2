/*
 * Lists health-information push messages for the logged-in user as image cards and opens a card's
 * link in an in-app web page. Rows are read through ChatMessageDao by user ID and the string
 * "203", and each row's remark is parsed as JSON into a HealthInformation item. The holder binds
 * each item to a card, stores the item as the card's tag and registers this activity for clicks
 * and long clicks. Clicks open the page here, while long clicks reach the base class's delete
 * flow, which deletes through ChatMessageDao by message ID.
 */
package com.hk515.patient.activity.im.pushMessage;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.entity.HealthInformation;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInformationActivity extends BasePushMessageListActivity implements View.OnClickListener {
    @Override
    protected void setupTitleBar() {
        setPageCode("TWXX1000");
        titleBar.setTextTitle("健康资讯");
        findViewById(R.id.fz).setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<ChatMessage> fetchMessages(int from) {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // With no user info an empty list comes back, which the base treats as no messages: the
        // empty view on first load, or no more history on refresh.
        if (userInfo == null)
            return new ArrayList();
        // from is the base's current item count used as offset; 20 is passed as the last argument.
        return ChatMessageDao.queryMessages(userInfo.getUserID(), "203", from, 20);
    }

    @Override
    protected ArrayList convertMessages(ArrayList<ChatMessage> dbMessages) {
        ArrayList<HealthInformation> healthInformations = new ArrayList<>();

        // Null or empty input gives an empty list, so the base never gets null from here.
        if (dbMessages != null && dbMessages.size() > 0) {
            for (ChatMessage dbMessage : dbMessages) {
                try {
                    // A remark that is not valid JSON throws JSONException, which is logged and
                    // skips only that row, so the result can be shorter than the input.
                    JSONObject jsonObject = new JSONObject(dbMessage.getRemark());
                    if (jsonObject != null) {
                        HealthInformation healthInformation = new HealthInformation();
                        // The message ID becomes _id so the base's long-press delete can pass it
                        // to deleteMessage; items with _id 0 cannot be deleted there.
                        healthInformation.set_id(dbMessage.getMessageId());
                        healthInformation.setTime(dbMessage.getTimestamp());
                        // optString returns an empty string for a missing key, so a partial
                        // payload still yields an item with blank fields.
                        healthInformation.setTitle(jsonObject.optString("title"));
                        healthInformation.setContent(jsonObject.optString("brief"));
                        healthInformation.setImageUrl(jsonObject.optString("picUrl"));
                        healthInformation.setLinkUrl(jsonObject.optString("linkUrl"));
                        healthInformation.setShareTitle(jsonObject.optString("shareTitle"));
                        healthInformation.setShareSummary(jsonObject.optString("shareSummary"));
                        healthInformation.setShareImage(jsonObject.optString("shareImage"));
                        healthInformations.add(healthInformation);
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }

        return healthInformations;
    }

    @Override
    protected BaseAdapter createAdapter(List messages) {
        // The adapter wraps the base's shared messages list, so the base's in-place inserts and
        // removals appear after notifyDataSetChanged.
        return new HealthInformationAdapter(messages);
    }

    @Override
    protected boolean deleteMessage(long messageId) {
        return ChatMessageDao.deleteMessage(messageId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same root view id as the base's long-press case; the tag set in bindView is the
            // HealthInformation.
            case R.id.t6: {
                Object tag = v.getTag(R.id.t);
                if (tag != null) {
                    HealthInformation healthInformation = (HealthInformation) tag;
                    String url = healthInformation.getLinkUrl();
                    Intent intent = new Intent(this, DynamicH5WebViewActivity.class);
                    // The link is passed as stored, which is an empty string when the payload had
                    // no linkUrl.
                    intent.putExtra("url", url);
                    intent.putExtra("shareSummary", healthInformation.getShareSummary());
                    intent.putExtra("shareImageUrl", healthInformation.getShareImage());
                    intent.putExtra("showSharIcon", true);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    private class HealthInformationAdapter extends ListBaseAdapter<HealthInformation> {
        public HealthInformationAdapter(List<HealthInformation> data) {
            super(data);
        }

        @Override
        public ViewHolder<HealthInformation> getHolder() {
            return new HealthInformationHolder();
        }
    }

    private class HealthInformationHolder extends ViewHolder<HealthInformation> {
        /**
         * Filled once in createView and reused by every bindView on this holder.
         */
        TextView timeView;
        TextView titleView;
        TextView summaryView;
        ImageView imageView;
        View rootView;

        @Override
        public void bindView() {
            HealthInformation information = getData();
            timeView.setText(information.getTime());
            titleView.setText(information.getTitle());
            summaryView.setText(information.getContent());

            ImageLoaderHelper.displayImage(information.getImageUrl(), imageView, R.drawable.fm);

            // The tag lets onClick and the base's onLongClick reach the item from the view alone,
            // without a position lookup.
            rootView.setTag(R.id.t, information);
            rootView.setOnClickListener(HealthInformationActivity.this);
            rootView.setOnLongClickListener(HealthInformationActivity.this);
        }

        @Override
        public View createView() {
            View view = View.inflate(getApplicationContext(), R.layout.dp, null);
            timeView = (TextView) view.findViewById(R.id.wc);
            titleView = (TextView) view.findViewById(R.id.sp);
            summaryView = (TextView) view.findViewById(R.id.sj);
            imageView = (ImageView) view.findViewById(R.id.bf);
            rootView = view.findViewById(R.id.t6);

            // Set up once per inflated card, since holders reuse the view for later items.
            adjustImageHeight(imageView);

            return view;
        }

        /**
         * 调整图片高度，使其宽高比是650:300
         */
        private void adjustImageHeight(final ImageView imageView) {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs only once per view; the setLayoutParams
                    // call below triggers another layout pass that would otherwise call it again.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // A width of 650 px gives 300 and 325 gives 150; the int cast truncates, so
                    // 1080 gives 498.
                    lp.height = (int) (imageView.getWidth() * 300.0 / 650.0);
                    imageView.setLayoutParams(lp);
                }
            });
        }
    }
}
