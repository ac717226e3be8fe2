/*
 * Lists the health information push messages stored locally for the current user as a paged feed
 * of cards. loadMessages reads 20 stored messages per page under "203". convertMessages turns each
 * message's JSON remark into a HealthInformation item. The adapter's holder binds those items to
 * card views. Tapping a card opens its link in a web view with its title and share data, and
 * deleteMessage removes the stored message by the id kept on each item.
 */
package com.hk515.patient.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.entity.HealthInformation;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.utils.ImageLoader2;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.DynamicWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInformationActivity extends BasePushMessageListActivity implements View.OnClickListener
{

	@Override
	protected void loadData()
	{
		setPageCode("TWXX1000");

		titleBar.setTextTitle("健康资讯");
		findViewById(R.id.fz).setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<ChatMessage> loadMessages(int pageNumber)
	{
		// Page size is fixed at 20; "203" is the key ChatMessageDao is queried with for these
		// messages.
		return ChatMessageDao.queryMessages(UserManager.getInstance().getCurrentUser().getUserID(), "203", pageNumber, 20);
	}

	@Override
	protected ArrayList convertMessages(ArrayList<ChatMessage> messages)
	{
		ArrayList<HealthInformation> results = new ArrayList<>();
		// A null or empty page yields an empty list, never null.
		if (messages != null && messages.size() > 0)
		{
			JSONObject jsonRemark;
			for (ChatMessage message : messages)
			{
				try
				{
					// A remark that is not valid JSON is logged and that message skipped; missing
					// keys become empty strings through optString.
					jsonRemark = new JSONObject(message.getRemark());
					if (jsonRemark == null)
						continue;

					HealthInformation info = new HealthInformation();
					// The message id is kept so deleteMessage can later remove the stored row.
					info.set_id(message.getMessageId());
					info.setTime(message.getTimestamp());
					info.setTitle(jsonRemark.optString("title"));
					info.setContent(jsonRemark.optString("brief"));
					info.setImageUrl(jsonRemark.optString("picUrl"));
					info.setLinkUrl(jsonRemark.optString("linkUrl"));
					info.setShareTitle(jsonRemark.optString("shareTitle"));
					info.setShareSummary(jsonRemark.optString("shareSummary"));
					info.setShareImage(jsonRemark.optString("shareImage"));

					results.add(info);
				}
				catch (JSONException e)
				{
					LogUtils.logException(e);
				}
			}
		}

		return results;
	}

	@Override
	protected BaseAdapter createAdapter(List list)
	{
		// The raw list from convertMessages holds only HealthInformation items, matching the
		// adapter's type.
		return new HealthInformationAdapter(list);
	}

	@Override
	protected boolean deleteMessage(long _id)
	{
		return ChatMessageDao.deleteMessage(_id);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The clicked card carries its item under tag R.id.t, set in bindData.
			case R.id.t6:		//查看详情
				Object object = v.getTag(R.id.t);
				if (object != null)
				{
					HealthInformation info = (HealthInformation) object;
					//点击查看详情，进入详情界面
					String webViewUrl = info.getLinkUrl();
					Intent intent = new Intent(this, DynamicWebViewActivity.class);
					intent.putExtra("title", info.getTitle());
					intent.putExtra("pageCode", "TWXX1100");
					intent.putExtra("webViewUrl", webViewUrl);
					intent.putExtra("share_summary", info.getShareSummary());
					intent.putExtra("share_image_url", info.getShareImage());
					// The share icon is hidden even though share text and image are passed.
					intent.putExtra("HIDE_SHARE_ICON", true);
					startActivity(intent);
				}
				break;
		}
	}

	private class HealthInformationAdapter extends ListBaseAdapter<HealthInformation>
	{
		public HealthInformationAdapter(List<HealthInformation> data)
		{
			super(data);
		}

		@Override
		public BaseViewHolder<HealthInformation> getHolder()
		{
			return new HealthInformationHolder();
		}
	}

	/**
	 * Holds one card's views; createView looks them up once and bindData fills them for each item.
	 */
	private class HealthInformationHolder extends BaseViewHolder<HealthInformation>
	{

		TextView timeView;
		TextView titleView;
		TextView contentView;
		ImageView coverImageView;
		View clickView;

		@Override
		public void bindData()
		{
			HealthInformation twoPointFiveInformation = getData();
			timeView.setText(twoPointFiveInformation.getTime());
			titleView.setText(twoPointFiveInformation.getTitle());
			contentView.setText(twoPointFiveInformation.getContent());
			ImageLoader2.displayImage(twoPointFiveInformation.getImageUrl(), coverImageView, R.drawable.fm);

			// Each bind overwrites the tag, so a reused card view always points at the item it
			// currently shows.
			clickView.setTag(R.id.t, twoPointFiveInformation);
			clickView.setOnClickListener(HealthInformationActivity.this);
			clickView.setOnLongClickListener(HealthInformationActivity.this);
		}

		@Override
		public View createView()
		{
			View view = View.inflate(HealthInformationActivity.this.getApplicationContext(), R.layout.dp, null);

			timeView = (TextView) view.findViewById(R.id.wc);
			titleView = (TextView) view.findViewById(R.id.sp);
			contentView = (TextView) view.findViewById(R.id.sj);
			coverImageView = (ImageView) view.findViewById(R.id.bf);
			clickView = view.findViewById(R.id.t6);

			adjustCoverHeight(coverImageView);

			return view;
		}

		private void adjustCoverHeight(final ImageView coverView)
		{
			ViewTreeObserver viewTreeObserver = coverView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removed at once so the resize runs only on the first layout of this view.
					coverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverView.getLayoutParams();
					// Keeps a 650:300 shape from the laid-out width, e.g. a 650 px cover becomes
					// 300 px high and a 1080 px one 498 after truncation. The cast requires the
					// cover's parent to be a LinearLayout.
					layoutParams.height = (int) (coverView.getWidth() * 300.0 / 650);

					coverView.setLayoutParams(layoutParams);
				}
			});
		}
	}
}
