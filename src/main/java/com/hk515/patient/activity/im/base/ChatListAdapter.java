/*
 * Turns a list of ChatMessage objects into chat rows, choosing one of seven row layouts from each
 * message's content type and its left or right side. getView inflates a row or reuses a recycled
 * one, fills the shared time, avatar and send-state parts through setBase, then fills the text,
 * image or voice content. A list of image URLs, and a map from list position to index in that
 * list, are rebuilt from the data in the constructor and in notifyDataSetChanged, so a tapped
 * image opens the pager at the matching index. Voice playback state is shared by the click
 * listener, getView and stopMediaPlayer: one MediaPlayer, the playing row's holder and position,
 * and isMediaPlaying.
 */
package com.hk515.patient.activity.im.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.network.call.CallWrapper;
import com.hk515.response.Response;
import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.DefaultHttpCallback;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.imagePager.ImagePagerActivity;
import com.hk515.patient.common.view.uiView.TextViewFixTouchConsume;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：聊天列表Adapter
 */
public class ChatListAdapter extends BaseAdapter
{
	/**
	 * Row view types. getViewTypeCount returns ITEM_LAYOUT_TYPE_COUNT, so every value here must
	 * stay between 0 and 6, because the list keeps its recycled views per type.
	 */
	private static final int TYPE_TEXT_LEFT = 0;
	private static final int TYPE_TEXT_RIGHT = 1;
	private static final int TYPE_IMAGE_LEFT = 2;
	private static final int TYPE_IMAGE_RIGHT = 3;
	private static final int TYPE_VOICE_LEFT = 4;
	private static final int TYPE_VOICE_RIGHT = 5;
	private static final int TYPE_TEXT_HINT = 6;
	private static final int ITEM_LAYOUT_TYPE_COUNT = 7;

	/**
	 * 外部回调处理单击事件
	 */
	private View.OnClickListener outsideClickListener = null;
	/**
	 * 外部回调处理长按事件
	 */
	private View.OnLongClickListener outsideLongClickListener = null;
	/**
	 * 外部回调处理Url点击事件
	 */
	private TextViewFixTouchConsume.OnUrlClickListener urlClickListener = null;

	private Activity activity;
	/**
	 * The caller's list is kept as given, not copied. After changing it, call notifyDataSetChanged
	 * so imageUrls and imagePosMap match the new positions.
	 */
	private List<ChatMessage> data;

	//时间状态map，加快时间加载速度
	private HashMap<String, String> timeMap = new HashMap<>();
	//图片url集合，用于图片浏览中
	//数据更新前，数据和url集合同步，避免问题
	private ArrayList<String> imageUrls = new ArrayList<>();
	//聊天list pos和图片集合pos对照表
	private HashMap<Integer, Integer> imagePosMap = new HashMap<>();

	/**
	 * Created fresh for each clip in playMediaInCurrentItem, then released and set to null in
	 * stopMediaPlayer. It is non-null only while a clip is set up as playing.
	 */
	private MediaPlayer mediaPlayer;
	//当前正在播放的语音动画View
	private VoiceHolder playingMediaVoiceHolder;
	//当前正在播放的语音消息item位置
	private int playingMediaPos = 0;
	//当前是否有播放
	public boolean isMediaPlaying = false;
	//是否可点击
	private boolean itemClickable = true;

	/**
	 * Avatar URL for messages whose layout type is 1. Rows already on screen pick up a new value
	 * only when they are bound again.
	 */
	private String myPhotoUrl = "";
	//联系人头像
	private int oppositePhotoRes = 0;

	//下划线去掉Span
	private UnderlineSpan whitoutUnderlineSpan = new UnderlineSpan()
	{
		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Only clears the underline flag. setHtmlText stretches this one shared instance
			// across the whole text of each converted HTML message.
			ds.setUnderlineText(false);
		}
	};
	//Html转换Span存储map，避免频繁Html转换
	private HashMap<String, Spannable> spannableMap = new HashMap<>();

	//透明背景色
	private int colorless = 0;
	//图片最大宽高
	private float imageMaxWidthOrHeight = 0;

	//这里使用主线程创建的Handler，减少下载回调时的handler创建
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private HttpHandler<File> voiceFileDownloadHandler = null;

	/**
	 * 内部代理点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// While itemClickable is false, taps on images and voice rows are ignored. Avatar and
			// send-state taps go to the outside listener and are not affected.
			if(itemClickable)
			{
				// The list position that getView stored on the tapped view with setTag(R.id.t,
				// position).
				Object tagPosition = v.getTag(R.id.t);
				switch(v.getId())
				{
					// R.id.bf is the id of ImageHolder.imageView. The tagged position is turned
					// into an index in imageUrls through imagePosMap.
					case R.id.bf:
						if(tagPosition != null)
						{
							Intent i = new Intent(activity, ImagePagerActivity.class);
							i.putStringArrayListExtra("image_urls", imageUrls);
							i.putExtra("image_index", imagePosMap.get(tagPosition));
							i.putExtra("can_save", true);
							activity.startActivity(i);
						}
						break;

					// R.id.wi is the id of VoiceHolder.voiceLayout, which getView also tags with
					// its VoiceHolder under R.id.v.
					case R.id.wi:
						if(tagPosition != null)
						{
							//voice动画播放状态，如果已经开始播放那么再点停止
							if(isMediaPlaying)
							{
								// Tapping the row that is playing only stops it. Tapping another
								// row stops the current clip first, so only one clip plays at a
								// time.
								if(playingMediaPos == (Integer)tagPosition)
								{
									stopMediaPlayer();
								}
								else
								{
									stopMediaPlayer();
									Object tag = v.getTag(R.id.v);
									if(tag != null)
									{
										VoiceHolder holder = (VoiceHolder)tag;
										// The new clip starts from the holder tagged on the tapped
										// view, so its icon is the one that gets animated.
										playMediaInCurrentItem(holder, data.get((Integer)tagPosition), (Integer)tagPosition);
									}
									else
									{
										ToastUtils.show("语音播放错误");
									}
								}
							}
							else
							{
								Object tag = v.getTag(R.id.v);
								if(tag != null)
								{
									VoiceHolder holder = (VoiceHolder)tag;
									playMediaInCurrentItem(holder, data.get((Integer)tagPosition), (Integer)tagPosition);
								}
								else
								{
									ToastUtils.show("语音播放错误");
								}
							}
						}
						break;
				}
			}
		}
	};

	/**
	 * Sets up colours and the image size limit, then builds the image index from the data passed
	 * in. The data list must be non-null here.
	 */
	public ChatListAdapter(Activity activity
			, List<ChatMessage> data
			, View.OnClickListener outsideClickListener
			, View.OnLongClickListener outsideLongClickListener)
	{
		this.activity = activity;
		this.data = data;
		this.outsideClickListener = outsideClickListener;
		this.outsideLongClickListener = outsideLongClickListener;

		// Used as the link highlight colour, so tapping a link shows no coloured highlight.
		colorless = ContextCompat.getColor(activity, android.R.color.transparent);
		// Longest side allowed for an image bubble: two thirds of the screen width. For example, a
		// 1080 px wide screen gives 720.
		imageMaxWidthOrHeight = UiUtil.getScreenSize(activity).width * 2.0F / 3.0F;

		imageDataInit();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Rebuilds the image index after the super call. Callers must change data only through
		// this method, or a tap could open the pager at an index that no longer matches.
		imageDataInit();
	}

	/**
	 * 刷新图片浏览集合
	 */
	private void imageDataInit()
	{
		// Example: content types [1, 3, 2, 3] give imagePosMap {1→0, 3→1} and two URLs. Tapping
		// the image at position 3 opens the pager at index 1.
		imageUrls.clear();
		imagePosMap.clear();
		for(int i = 0; i < data.size(); i++)
		{
			ChatMessage message = data.get(i);
			//处理图片消息
			if(message.getMessageContentType() == 3)
			{
				imagePosMap.put(i, imageUrls.size());
				// A non-empty local path is preferred over the remote URL. getView uses the same
				// rule when it shows the image.
				imageUrls.add(StringUtils.isEmpty(message.getMaxPictureLocalPath()) ? message.getMaxPictureUrl() : message.getMaxPictureLocalPath());
			}
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		ChatMessage item = data.get(position);
		int type;
		// Content type 1 is text, 2 voice, 3 image and 4 hint. Layout type 0 gives the left
		// variant and any other value the right one. For example, voice with layout 1 gives 5.
		// Unknown content types fall back to TYPE_TEXT_LEFT and are drawn as text.
		switch(item.getMessageContentType())
		{
			case 3:
				type = item.getLayoutType() == 0 ? TYPE_IMAGE_LEFT : TYPE_IMAGE_RIGHT;
				break;
			case 1:
				type = item.getLayoutType() == 0 ? TYPE_TEXT_LEFT : TYPE_TEXT_RIGHT;
				break;
			case 2:
				type = item.getLayoutType() == 0 ? TYPE_VOICE_LEFT : TYPE_VOICE_RIGHT;
				break;
			case 4:
				type = TYPE_TEXT_HINT;
				break;
			default:
				type = 0;
		}
		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		return ITEM_LAYOUT_TYPE_COUNT;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextHolder textHolder = null;
		ImageHolder imageHolder = null;
		VoiceHolder voiceHolder = null;
		HintHolder hintHolder = null;

		// A reused convertView carries the holder of its own view type, because the list recycles
		// views per type. So each tag can be cast by the type of the current position.
		boolean convertViewCanNotReuse = false;
		int type = getItemViewType(position);
		ChatMessage item = (ChatMessage)getItem(position);

		if(convertView == null)
		{
			convertViewCanNotReuse = true;
		}
		else
		{
			switch(type)
			{
				case TYPE_TEXT_LEFT:
				case TYPE_TEXT_RIGHT:
					textHolder = (TextHolder)convertView.getTag();
					break;
				case TYPE_IMAGE_LEFT:
				case TYPE_IMAGE_RIGHT:
					imageHolder = (ImageHolder)convertView.getTag();
					break;
				case TYPE_VOICE_LEFT:
				case TYPE_VOICE_RIGHT:
					voiceHolder = (VoiceHolder)convertView.getTag();
					break;
				case TYPE_TEXT_HINT:
					hintHolder = (HintHolder)convertView.getTag();
					break;
			}
		}

		switch(type)
		{
			case TYPE_TEXT_LEFT:
			case TYPE_TEXT_RIGHT:
			case TYPE_TEXT_HINT:
				if(convertViewCanNotReuse)
				{
					if(type == TYPE_TEXT_LEFT)
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.d0, null);
					}
					else if(type == TYPE_TEXT_RIGHT)
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.d1, null);
					}
					else
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.cz, null);
					}

					if(type == TYPE_TEXT_HINT)
					{
						hintHolder = new HintHolder(convertView);
						// The URL listener is read when the row is inflated. setUrlClickListener
						// must therefore be called before rows are created, or those rows keep the
						// old listener.
						hintHolder.textView.setMovementMethod(TextViewFixTouchConsume.UrlLinkMovementMethod.getInstance());
						hintHolder.textView.setmUrlClickListener(urlClickListener);
						convertView.setTag(hintHolder);
					}
					else
					{
						textHolder = new TextHolder(convertView);
						textHolder.textView.setMovementMethod(TextViewFixTouchConsume.UrlLinkMovementMethod.getInstance());
						textHolder.textView.setmUrlClickListener(urlClickListener);
						convertView.setTag(textHolder);
					}
				}

				// HintHolder never fills the time, avatar or send-state views, so setBase, which
				// needs all three, is skipped for hint rows.
				if(type != TYPE_TEXT_HINT)
				{
					setBase(item, textHolder, position);
				}

				//显示内容部分支持Html文本转换
				TextViewFixTouchConsume textView;
				if(type == TYPE_TEXT_HINT)
				{
					textView = hintHolder.textView;
				}
				else
				{
					textView = textHolder.textView;
				}
				// Text containing "href=" is treated as HTML. Other text is linkified for web
				// URLs.
				if(item.getTextContent().contains("href="))
				{
					setHtmlText(textView, item.getTextContent());
				}
				else
				{
					//刷新后内容
					textView.setAutoLinkMask(Linkify.WEB_URLS);
					textView.setText(item.getTextContent());
					CharSequence text = textView.getText();
					// On right-hand text rows, each link found by linkify also gets a foreground
					// colour span over the same range.
					if(type == TYPE_TEXT_RIGHT && text instanceof Spannable)
					{
						Spannable sp = (Spannable)textView.getText();
						URLSpan[] urlSpans = sp.getSpans(0, text.length(), URLSpan.class);
						if(urlSpans.length > 0)
						{
							for(URLSpan urlSpan : urlSpans)
							{
								sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.c7)), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
						// Clears the mask before setting the edited text again, so no new linkify
						// pass runs over the coloured spans.
						textView.setAutoLinkMask(0);
						textView.setText(sp);
						textView.setHighlightColor(colorless);
					}
				}

				if(type != TYPE_TEXT_HINT)
				{
					textView.setTag(R.id.t, position);
					textView.setOnLongClickListener(outsideLongClickListener);
				}
				else
				{
					// Hint rows get no long-press handler and no position tag.
					textView.setOnLongClickListener(null);
				}
				break;
			case TYPE_IMAGE_LEFT:
			case TYPE_IMAGE_RIGHT:
				if(convertViewCanNotReuse)
				{
					if(type == TYPE_IMAGE_LEFT)
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.cw, null);
					}
					else
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.cx, null);
					}
					imageHolder = new ImageHolder(convertView);
					// Background shown behind the image until the bitmap loads.
					imageHolder.imageView.setBackgroundColor(ContextCompat.getColor(activity, R.color.r));
					convertView.setTag(imageHolder);
				}

				setBase(item, imageHolder, position);

				// The size is set before loading starts, so the bubble already has its bounded
				// size while the image loads.
				setImageSize(imageHolder.imageView, item.getPictureSize());
				ImageLoaderHelper.displayImage(StringUtils.isEmpty(item.getMaxPictureLocalPath()) ? item.getMaxPictureUrl() : item.getMaxPictureLocalPath(), imageHolder.imageView
						, R.drawable.n0, R.drawable.n1);

				// The position tag lets the internal listener find the image index, and lets the
				// outside long-press listener find the message.
				imageHolder.imageView.setTag(R.id.t, position);
				imageHolder.imageView.setOnClickListener(onClickListener);
				imageHolder.imageView.setOnLongClickListener(outsideLongClickListener);
				break;
			case TYPE_VOICE_LEFT:
			case TYPE_VOICE_RIGHT:
				if(convertViewCanNotReuse)
				{
					if(type == TYPE_VOICE_LEFT)
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.d2, null);
					}
					else
					{
						convertView = LayoutInflater.from(activity).inflate(R.layout.d3, null);
					}

					voiceHolder = new VoiceHolder(convertView);
					convertView.setTag(voiceHolder);
				}

				setBase(item, voiceHolder, position);

				// The duration is shown followed by two apostrophes.
				voiceHolder.durationView.setText(item.getVoiceDuration() + "''");
				voiceHolder.voiceContainer.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams rl = voiceHolder.voiceContainer.getLayoutParams();
				//10dp为系统控件间存在偏移
				rl.width = UiUtil.dpToPx(10) + item.getVoiceDuration() * 3;
				voiceHolder.voiceContainer.setLayoutParams(rl);

				voiceHolder.voiceLayout.setTag(R.id.t, position);
				voiceHolder.voiceLayout.setTag(R.id.v, voiceHolder);
				voiceHolder.voiceLayout.setOnClickListener(onClickListener);
				voiceHolder.voiceLayout.setOnLongClickListener(outsideLongClickListener);

				//voice状态初始化
				if(isMediaPlaying && playingMediaPos == position)
				{
					playingMediaVoiceHolder = voiceHolder;
					setMediaAnimationDrawableDirection(item, voiceHolder.voiceIcon);
				}
				else
				{
					//初始化时语音消息图标
					if(item.getLayoutType() == 1)
					{
						voiceHolder.voiceIcon.setImageResource(R.drawable.lk);
					}
					else
					{
						voiceHolder.voiceIcon.setImageResource(R.drawable.ln);
					}
				}
				break;
		}

		return convertView;
	}

	/**
	 * 设置Html的文本内容
	 */
	private void setHtmlText(TextViewFixTouchConsume textView, String html)
	{
		// Clears autolinking so the spans from the HTML are not replaced when the text is set.
		textView.setAutoLinkMask(0);
		// Cache keyed by the raw HTML string. Rows with the same content share one Spannable, and
		// this class never removes entries.
		Spannable spanned = spannableMap.get(html);
		//使用Span缓冲避免重复进行html转换
		if(spanned != null)
		{
			textView.setText(spanned);
		}
		else
		{
			textView.setTextViewHTML(html);
			if(textView.getText() instanceof Spannable)
			{
				Spannable sp = (Spannable)textView.getText();
				// SPAN_MARK_MARK over the whole range lets the no-underline span cover the full
				// text.
				sp.setSpan(whitoutUnderlineSpan, 0, sp.length(), Spanned.SPAN_MARK_MARK);
				spannableMap.put(html, sp);
			}
		}

		textView.setHighlightColor(colorless);
	}

	/**
	 * 设置公共的布局内容
	 *
	 * @param position   标志位置
	 */
	private void setBase(ChatMessage c, BaseHolder baseHolder, int position)
	{
		// Expects a holder whose time, avatar and send-state views all exist, which holds for the
		// text, image and voice holders.
		setTime(c, baseHolder, position);
		setPhoto(c, baseHolder, position);
		setSendState(c, baseHolder, position);
	}

	/**
	 * 初始化发送者头像状态
	 */
	private void setPhoto(ChatMessage c, final BaseHolder holder, final int position)
	{
		//头像为空时使用默认头像
		if(c.getLayoutType() == 1)
		{
			// Own messages use myPhotoUrl with a placeholder chosen by sex code 1 or any other
			// value. Other messages use the sender's avatar URL, with oppositePhotoRes as the
			// placeholder, or a default when that is 0.
			ImageLoaderHelper.displayImage(myPhotoUrl, holder.avatarView, (c.getFormUserSex() == 1) ? R.drawable.o5 : R.drawable.o7);
		}
		else
		{
			ImageLoaderHelper.displayImage(c.getFromUserAvatarUrl(), holder.avatarView, (oppositePhotoRes == 0) ? R.drawable.n2 : oppositePhotoRes);
		}

		// The avatar click goes to the outside listener. The position tag lets it find the
		// message.
		holder.avatarView.setOnClickListener(outsideClickListener);
		holder.avatarView.setTag(R.id.t, position);
	}

	/**
	 * 初始化发送时间状态
	 */
	private void setTime(ChatMessage c, final BaseHolder holder, final int position)
	{
		// The time is shown on the first row and on any message flagged to carry a timestamp.
		// Otherwise it is hidden, so a recycled row does not keep an old time.
		if(position == 0 || c.isTimeStampFlag())
		{
			try
			{
				// Cache of formatted text keyed by the trimmed timestamp. It is filled by reading
				// back whatever DateUtils.displayTime wrote into the view.
				String timeStr = timeMap.get(c.getTimestamp().trim());
				if(StringUtils.isEmpty(timeStr))
				{
					DateUtils.displayTime(c.getTimestamp().trim(), holder.timeView, 0);
					timeMap.put(c.getTimestamp().trim(), holder.timeView.getText().toString());
				}
				else
				{
					holder.timeView.setText(timeStr);
				}
			}
			catch(Exception e)
			{
				// If formatting fails, the raw trimmed timestamp is shown instead.
				LogUtils.AppLogger.error("Chat Show Time Error", e);
				holder.timeView.setText(c.getTimestamp().trim());
			}
			holder.timeView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.timeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化发送状态
	 */
	protected void setSendState(ChatMessage c, final BaseHolder holder, final int position)
	{
		// Cleared first because holders are reused. Only state 2 attaches the listener again.
		holder.sendStateView.setOnClickListener(null);

		switch(c.getSendState())
		{
			// State 0 hides the indicator, 1 shows an animated drawable, and 2 shows a static icon
			// that passes taps to the outside listener. Other values leave the view as it was.
			case 0:
				holder.sendStateView.setVisibility(View.GONE);
				break;
			case 1:
				holder.sendStateView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.a2));
				// The cast needs drawable a2 to be an AnimationDrawable. A fresh drawable is
				// fetched on each bind before it is started.
				AnimationDrawable sendStateDrawable = (AnimationDrawable)holder.sendStateView.getDrawable();
				sendStateDrawable.start();
				holder.sendStateView.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.sendStateView.setImageResource(R.drawable.ie);
				holder.sendStateView.setVisibility(View.VISIBLE);
				holder.sendStateView.setOnClickListener(outsideClickListener);
				holder.sendStateView.setTag(R.id.t, position);
				break;

		}

	}


	private void setImageSize(ImageView mImageView, String pictureSize)
	{
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		//重置大小
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Resets the size to wrap_content first, so a recycled view does not keep the size of the
		// previous image.
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		//imageview内容被加载之后会自动根据bitmap大小进行调整
		if(!StringUtils.isEmpty(pictureSize) && imageMaxWidthOrHeight != 0)
		{
			int imageWidth = 0;
			int imageHeight = 0;
			try
			{
				// pictureSize is expected as "width,height". Parse errors and a missing part end
				// up in the catch, which leaves wrap_content.
				String[] wh = pictureSize.split(",");
				imageWidth = Integer.parseInt(wh[0]);
				imageHeight = Integer.parseInt(wh[1]);

				if(imageHeight != 0 && imageWidth != 0)
				{
					// The longer side is set to the limit and the other side is scaled to match.
					// Example with a 720 limit and "300,600": height becomes 720, and width
					// becomes (int)(300 × 720) / 600 = 360.
					if(imageHeight > imageWidth)
					{
						//长图
						params.height = (int)imageMaxWidthOrHeight;
						float width = (float)imageWidth * imageMaxWidthOrHeight;
						// The cast applies before the division, so the division is done on
						// integers.
						params.width = (int)width / imageHeight;
					}
					else
					{
						//宽图
						params.width = (int)imageMaxWidthOrHeight;
						float width = (float)imageHeight * imageMaxWidthOrHeight;
						params.height = (int)width / imageWidth;
					}
				}
			}
			catch(Exception e)
			{
				//读取异常则忽略
			}
		}

		mImageView.setLayoutParams(params);
	}


	protected void setMediaAnimationDrawableDirection(ChatMessage c, ImageView voiceImage)
	{
		//voice动画初始化
		if(c.getLayoutType() == 1)
		{
			// Layout type 1 gets one animation drawable and any other value gets the other. Both
			// must be AnimationDrawables for the cast below.
			voiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.a0));
		}
		else
		{
			voiceImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.a1));
		}
		AnimationDrawable animationDrawable = (AnimationDrawable)voiceImage.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Does nothing unless a clip is marked as playing and has a holder. Otherwise it stops the
	 * icon animation, sets the still icon for that message's side, clears the state and releases
	 * the player.
	 */
	public void stopMediaPlayer()
	{
		//停止语音播放
		if(isMediaPlaying && playingMediaVoiceHolder != null)
		{
			Drawable drawable = playingMediaVoiceHolder.voiceIcon.getDrawable();
			//找到之前的
			if(drawable != null && drawable instanceof AnimationDrawable)
			{
				AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
				animationDrawable.stop();
			}
			// Reads the message at playingMediaPos to choose which side's still icon to show.
			if(data.get(playingMediaPos).getLayoutType() == 1)
			{
				playingMediaVoiceHolder.voiceIcon.setImageResource(R.drawable.lk);
			}
			else
			{
				playingMediaVoiceHolder.voiceIcon.setImageResource(R.drawable.ln);
			}
			isMediaPlaying = false;
			playingMediaVoiceHolder = null;
			// Releases the player and sets it to null, so the next clip builds a new MediaPlayer.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 开始语音播放
	 */
	private void playMediaInCurrentItem(final VoiceHolder holder, final ChatMessage message, final int position)
	{
		// Three cases. If there is no local path but there is a URL, use the cached file or
		// download it, then call this method again. If there is a local path and a holder, play
		// the clip. Otherwise show a toast.
		File file;
		//声音本地Path是否存在
		String mediaPath = message.getVoiceDataLocalPath();
		//如果本地文件不存在
		if(StringUtils.isEmpty(mediaPath) && !StringUtils.isEmpty(message.getVoiceDataUrl()))
		{
			try
			{
				String url = message.getVoiceDataUrl();
				final String fileName = ChatImManager.getAmrFileName(url);

				final String filePath = ChatImManager.buildChatFilePath(message.getFromUserType(), message.getChatType(), message.getOppositeId());

				//本地是否有该文件则直接使用
				file = new File(filePath, fileName);
				// When the file is not on disk yet, it is downloaded. Callbacks post to the
				// main-thread handler because they touch views and playback state.
				if(!file.exists())
				{
					DefaultHttpCallback callback = new DefaultHttpCallback(filePath, fileName)
					{
						@Override
						protected void onDownloadComplete(Response response)
						{
							super.onDownloadComplete(response);
							//需要在UI线程
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Records the local path, stops whatever is playing, and calls
									// this method again, which now takes the playback branch.
									message.setVoiceDataLocalPath(filePath + fileName);
									stopMediaPlayer();
									playMediaInCurrentItem(holder, message, position);
								}
							});

						}

						@Override
						public void onFailure(CallWrapper call, Response response)
						{
							super.onFailure(call, response);
							//需要在UI线程
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									ToastUtils.show("语音文件下载失败");
								}
							});
						}

						@Override
						public void onError(CallWrapper call, Response response, Exception e)
						{
							super.onError(call, response, e);
							//需要在UI线程
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									ToastUtils.show("语音文件下载失败");
								}
							});
						}
					};
					RequestConfig requestConfig = new RequestConfig();
					requestConfig.setSilent(false);
					requestConfig.setActivity(activity);
					requestConfig.setCacheEnabled(true);
					requestConfig.setUrl(message.getVoiceDataUrl());
					requestConfig.setListener(callback);
					HttpManager.getInstance(activity).fetchDefault(requestConfig);

					// Returns right away. Playback starts later from the download callback.
					return;
				}
				else
				{
					// The file is already on disk, so only the path is recorded before calling
					// again.
					message.setVoiceDataLocalPath(filePath + fileName);
					playMediaInCurrentItem(holder, message, position);
				}
			}
			catch(Exception e)
			{
				ToastUtils.show("语音文件下载失败");
			}

		}
		else if(holder != null && !StringUtils.isEmpty(mediaPath))
		{
			mediaPlayer = new MediaPlayer();
			//播放动画处理
			setMediaAnimationDrawableDirection(message, holder.voiceIcon);

			/**
			 * 设置为播放中
			 */
			isMediaPlaying = true;
			playingMediaVoiceHolder = holder;
			playingMediaPos = position;

			try
			{
				file = new File(mediaPath);
				FileInputStream fis = new FileInputStream(file);

				//本地使用
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
				// Prepares synchronously on the calling thread before starting.
				mediaPlayer.prepare();
				mediaPlayer.start();

				// When the clip ends, the icon and player are reset the same way as a manual stop.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						stopMediaPlayer();
					}
				});
			}
			catch(Exception e)
			{
				LogUtils.AppLogger.error("Voice Playing Error", e);
				ToastUtils.show("语音播放错误");
				stopMediaPlayer();
			}
		}
		else
		{
			ToastUtils.show("语音文件路径不存在");
		}
	}

	public boolean isItemClickable()
	{
		return itemClickable;
	}

	/**
	 * Switches the internal image and voice tap handling on or off.
	 */
	public void setItemClickable(boolean itemClickable)
	{
		this.itemClickable = itemClickable;
	}

	public TextViewFixTouchConsume.OnUrlClickListener getUrlClickListener()
	{
		return urlClickListener;
	}

	public void setUrlClickListener(TextViewFixTouchConsume.OnUrlClickListener urlClickListener)
	{
		this.urlClickListener = urlClickListener;
	}

	public String getMyPhotoUrl()
	{
		return myPhotoUrl;
	}

	public void setMyPhotoUrl(String myPhotoUrl)
	{
		this.myPhotoUrl = myPhotoUrl;
	}

	public int getOppositePhoto()
	{
		return oppositePhotoRes;
	}

	/**
	 * Resource id used as the other party's avatar placeholder. 0 selects the default one.
	 */
	public void setOppositePhoto(int oppositePhoto)
	{
		this.oppositePhotoRes = oppositePhoto;
	}

	/**
	 * Holder for left and right text rows: the shared base views plus the link-aware text view.
	 */
	static class TextHolder extends BaseHolder
	{
		TextViewFixTouchConsume textView;

		public TextHolder(View v)
		{
			this.timeView = (TextView)v.findViewById(R.id.wc);
			this.avatarView = (ImageView)v.findViewById(R.id.wd);
			this.sendStateView = (ImageView)v.findViewById(R.id.wf);
			this.textView = (TextViewFixTouchConsume)v.findViewById(R.id.sj);
		}
	}

	static class ImageHolder extends BaseHolder
	{
		ImageView imageView;

		public ImageHolder(View v)
		{
			this.timeView = (TextView)v.findViewById(R.id.wc);
			this.avatarView = (ImageView)v.findViewById(R.id.wd);
			this.sendStateView = (ImageView)v.findViewById(R.id.wf);
			this.imageView = (ImageView)v.findViewById(R.id.bf);
		}
	}

	static class VoiceHolder extends BaseHolder
	{
		View voiceContainer;
		ImageView voiceIcon;
		TextView durationView;
		View voiceLayout;

		public VoiceHolder(View v)
		{
			this.timeView = (TextView)v.findViewById(R.id.wc);
			this.avatarView = (ImageView)v.findViewById(R.id.wd);
			this.sendStateView = (ImageView)v.findViewById(R.id.wf);

			this.voiceContainer = v.findViewById(R.id.wk);
			this.voiceIcon = (ImageView)v.findViewById(R.id.wj);
			this.durationView = (TextView)v.findViewById(R.id.wl);
			this.voiceLayout = v.findViewById(R.id.wi);
		}
	}

	/**
	 * Only the text view is looked up. The base fields stay null, which is why setBase is never
	 * called with this holder.
	 */
	static class HintHolder extends BaseHolder
	{
		TextViewFixTouchConsume textView;

		public HintHolder(View v)
		{
			this.textView = (TextViewFixTouchConsume)v.findViewById(R.id.e2);
		}
	}

	/**
	 * The time, avatar and send-state views that setBase fills for text, image and voice rows.
	 */
	public static class BaseHolder
	{
		TextView timeView;
		ImageView avatarView;
		ImageView sendStateView;
	}
}
