/*
 * Turns bill-detail data objects into Android views and adds them to containers the caller
 * supplies. A caller creates one instance with a context and the access token, app id, plugin id
 * and head style id, then calls addBasicInfo for the header and bindItems for a list of BillBase
 * items. bindItems picks a create method by each item's runtime type and sends display rows to the
 * content container and buttons to the bottom container. Each create method inflates a layout
 * unattached, fills it and returns it, or returns null when there is nothing to show.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvabex.pluginboard.downLoadImage.ImageLoader;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.widget.MarkerViewHorizontal;
import com.valvabex.zhifu.wallet.activity.modules.bill.BillDetailHelper;
import com.valvabex.zhifu.wallet.activity.modules.bill.BillRefundDetailActivity;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillBase;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillSummary;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderLink;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillType;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillAction;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.CommodityOrder;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.CommodityItem;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillMarkerInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillLinkInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillMarker;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderPartner;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderDetail;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.RefundInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.RefundDetailItem;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillSection;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillRow;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillCard;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillBlank;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-item state, so one instance can build every view of a screen; only the constructor
 * arguments are shared by all the click handlers it creates.
 */
public class BillDetailViewBuilder {

	/**
	 * Used for resources, colours and strings, and for clipboard access and starting activities;
	 * it also receives button clicks when it implements OnClickListener.
	 */
	private Context context;
	/**
	 * Created once from the context so every inflateLayout call reuses it.
	 */
	private final LayoutInflater inflater;
	/**
	 * Passed unchanged into every web page opened from a row or button, and into the refund detail
	 * activity.
	 */
	private String billAccessToken;
	private String billAppId;
	private String billPluginId;
	/**
	 * Only read when the refund detail activity is started; web page opens do not use it.
	 */
	private String headStyleId;
	
	public BillDetailViewBuilder(Context c, String billAccessToken, String billAppId, String billPluginId, String headStyleId){
		this.context = c;
		this.billAccessToken = billAccessToken;
		this.billAppId = billAppId;
		this.billPluginId = billPluginId;
		this.headStyleId = headStyleId;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns quietly when the container, the bill info or the context is missing, so callers need
	 * not check first; otherwise the header view is appended to the end of the container.
	 */
	public void addBasicInfo(final BillInfo billInfo, LinearLayout container){
		if(container == null || billInfo == null || context == null){
			return;
		}
		
		View infoView = createBasicInfoView(billInfo, container);
		if(infoView != null){
			container.addView(infoView);
		}
	}
	
	/**
	 * Fills the header from one BillInfo and returns it unattached, or null when billInfo is null.
	 * Amount fields are in cents and go through centsToYuan before formatting; points are shown as
	 * raw integers. direction and the other fields are read directly, so direction must be
	 * non-null.
	 */
	public View createBasicInfoView(final BillInfo billInfo,
			LinearLayout container) {

		View infoView = null;
		if(billInfo == null){
			return infoView;
		}
		infoView = inflateLayout(R.layout.paf_billdetail_basic_layout, container);
		final TextView statusDesText = (TextView) infoView.findViewById(R.id.billdetail_result_text);
		TextView innerText = (TextView) infoView.findViewById(R.id.billdetail_amount);
		TextView exText =  (TextView) infoView.findViewById(R.id.billdetail_integral);
		TextView modTradeText =  (TextView) infoView.findViewById(R.id.billdetail_facttradeamount);
		TextView modIntegralText =  (TextView) infoView.findViewById(R.id.billdetail_facttradeintegral);
		TextView modActionText =  (TextView) infoView.findViewById(R.id.billdetail_offeramount);
		TextView modFeeText =  (TextView) infoView.findViewById(R.id.billdetail_feeamount);
		
		View innerLayout =  infoView.findViewById(R.id.billdetail_amount_layout);
		View exLayout =  infoView.findViewById(R.id.billdetail_integral_layout);
		View modTradeLayout =  infoView.findViewById(R.id.billdetail_facttradeamount_layout);
		View modActionLayout =  infoView.findViewById(R.id.billdetail_offeramount_layout);
		View modFeeLayout =  infoView.findViewById(R.id.billdetail_feeamount_layout);
		
		ImageView commodIconImage = (ImageView) infoView.findViewById(R.id.billdetail_commod_icon);
		final TextView commodNameText = (TextView) infoView.findViewById(R.id.billdetail_commod_name);
		
		statusDesText.setText(billInfo.statusDesc);
		// Statuses W, R and P get the ff6c2b colour; any other status, and an empty or null
		// status, gets the 999999 colour.
		String _status = billInfo.billStatus;
		if(!TextUtils.isEmpty(_status)){
			if(_status.equals("W") || _status.equals("R") || _status.equals("P")){
				statusDesText.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
			}else{
				statusDesText.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
			}
		}else{
			statusDesText.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
		}
		//金额
		DecimalFormat df = new DecimalFormat(",##0.00");
		// With ",##0.00", an orderAmount of 123456 cents becomes 1234.56 and is shown as
		// "1,234.56"; direction "I" prefixes "+", every other direction prefixes "-".
		String _amount = df.format(centsToYuan(billInfo.orderAmount));
		innerText.setText(billInfo.direction.equals("I")?("+"+_amount):("-"+_amount));
		if(billInfo.orderAmount > 0l){
			innerLayout.setVisibility(View.VISIBLE);
		}else{
			innerLayout.setVisibility(View.GONE);
		}
		//积分
		if(billInfo.orderPoint > 0l){
			exLayout.setVisibility(View.VISIBLE);
			exText.setText(billInfo.direction.equals("I")?("+"+billInfo.orderPoint):("-"+billInfo.orderPoint));
		}else{
			exLayout.setVisibility(View.GONE);
		}
		// When neither an amount nor points are positive, the amount row is forced visible, so a
		// zero bill still shows "+0.00" or "-0.00" rather than an empty header.
		if(billInfo.orderAmount<=0 && billInfo.orderPoint <=0){
			innerLayout.setVisibility(View.VISIBLE);
		}
		//字体大小控制
		if(billInfo.orderAmount > 0l && billInfo.orderPoint >0l){
			if(billInfo.orderAmount > 90000000l){
				innerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			}else{
				innerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 47);
			}
			if(billInfo.orderPoint > 90000000l){
				exText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
			}else{
				exText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 47);
			}
		}else{
			if(billInfo.orderAmount > 0l){
				if(billInfo.orderAmount > 90000000l){
					innerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
				}else{
					innerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 52);
				}
			}else{
				if(billInfo.orderPoint >0l){
					if(billInfo.orderPoint > 90000000l){
						exText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
					}else{
						exText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 52);
					}
				}
			}
		}
		//实际支付
		final DecimalFormat modDf = new DecimalFormat(",##0.00元");
		// The paid row appears only when the payment is positive and differs from the order
		// amount; an order of 10000 cents paid with 8000 shows "80.00元", while a payment equal to
		// the order hides the row.
		if(billInfo.paymentAmount > 0 && billInfo.paymentAmount != billInfo.orderAmount){
			modTradeLayout.setVisibility(View.VISIBLE);
			modTradeText.setText(modDf.format(centsToYuan(billInfo.paymentAmount)));
		}else{
			modTradeLayout.setVisibility(View.GONE);
		}
		if(billInfo.paymentPoint > 0l){
			// Visibility is toggled on the text itself rather than on a surrounding layout, unlike
			// the other rows here.
			modIntegralText.setVisibility(View.VISIBLE);
			modIntegralText.setText(billInfo.paymentPoint+"积分");
		}else{
			modIntegralText.setVisibility(View.GONE);
		}
		//优惠金额
		if(billInfo.discountAmount > 0){
			modActionLayout.setVisibility(View.VISIBLE);
			modActionText.setText(modDf.format(centsToYuan(billInfo.discountAmount)));
		}else{
			modActionLayout.setVisibility(View.GONE);
		}
		//手续费
		if(billInfo.fee > 0){
			modFeeLayout.setVisibility(View.VISIBLE);
			modFeeText.setText(modDf.format(centsToYuan(billInfo.fee)));
		}else{
			modFeeLayout.setVisibility(View.GONE);
		}
		
		String url = billInfo.targetAvatarUrl;
		// The icon is only loaded when a URL is present; with a null URL the image view keeps
		// whatever the layout gives it.
		if(url != null){
			ImageLoader.getInstance().display(5, context, url, commodIconImage);
		}
		commodNameText.setText(billInfo.targetName);
		return infoView;
	}
	
	/**
	 * Each non-null item is tested once against the content types and once against the button
	 * types, and any view produced is appended in list order. In each chain the first matching
	 * instanceof branch wins. A null container skips that half of the work, and null results
	 * (unsupported or empty items) are simply not added.
	 */
	public void bindItems(List<BillBase> items, ViewGroup contentContainer, ViewGroup bottomButtonContainer){

		// 验证基本参数
		if (items == null || items.size() == 0 || context == null)
			return;

		int len = items.size();
		for (int i = 0; i < len; i++) {

			BillBase item = items.get(i);
			if(item == null) continue;
			if(contentContainer != null){
				View child = null;
				if(item instanceof BillMarkerInfo){
					child = createHBarView((BillMarkerInfo)item, contentContainer);
				}else if(item instanceof BillBlank){
					// BillBlank and BillType items are recognised but produce no view.
					child = null;// 暂不支持
				}else if(item instanceof BillType){
					child = null;// 暂不支持
				}else if(item instanceof BillRow){
					child = createTextView((BillRow) item, contentContainer);
				}else if(item instanceof BillSection){
			    	child = createRichTextView((BillSection) item, contentContainer);
			    }else if(item instanceof BillLinkInfo){
					child = createJumpView((BillLinkInfo) item, contentContainer);
				}else if(item instanceof RefundInfo){
					child = createRefundView((RefundInfo)item, contentContainer);
				}else if(item instanceof CommodityOrder){
					child = createCommodityInfoView((CommodityOrder)item, contentContainer);
				}else if(item instanceof BillCard){
					child = createTitleTextView((BillCard) item, contentContainer);
				}else if(item instanceof BillSummary){
					child = createBlankLineView((BillSummary)item, contentContainer);
				}
				if(child != null){
					contentContainer.addView(child);
				}
			}
			
			if(bottomButtonContainer != null){
				View child = null;
				if(item instanceof OrderDetail){
					child = createPrimaryButtonView((OrderDetail) item, bottomButtonContainer);
				}else if(item instanceof OrderLink){
					child = createActionButtonView((OrderLink) item,bottomButtonContainer);
				}else if(item instanceof OrderPartner){
					child = createSecondaryButtonView((OrderPartner) item,bottomButtonContainer);
				}
				if(child != null){
					bottomButtonContainer.addView(child);
				}
			}
			
		}
	
	}
	
	/**
	 * Stores the item as the button's tag so a shared listener can tell which item was pressed;
	 * when the context is not an OnClickListener the button gets no click handling at all.
	 */
	public View createPrimaryButtonView(final OrderDetail item, ViewGroup container){
		
		// 验证基本参数
		if(item == null)
			return null;
		
		Button btn = (Button)inflateLayout(R.layout.paf_billdetail_button_layout, container);
		btn.setText(item.name);
		applyButtonStyle(item.main, btn);
		
		// 添加监听
		if(context instanceof OnClickListener){
			btn.setTag(item);
			btn.setOnClickListener((OnClickListener)context);
		}
        
        return btn;
		
	}
	
	
	/**
	 * Works the same way as createPrimaryButtonView for an OrderLink; createRefundDetailView also
	 * calls it to build the action button of a refund step.
	 */
	public View createActionButtonView(final OrderLink item, ViewGroup container){
		
		// 验证基本参数
		if(item == null)
			return null;
		
		Button btn = (Button)inflateLayout(R.layout.paf_billdetail_button_layout, container);
		btn.setText(item.name);
		applyButtonStyle(item.main, btn);
		
		
		// 添加监听
		if(context instanceof OnClickListener){
			btn.setTag(item);
			btn.setOnClickListener((OnClickListener)context);
		}
        
        return btn;
		
	}
	
	/**
	 * Same steps as the other two button builders, for an OrderPartner item.
	 */
	public View createSecondaryButtonView(final OrderPartner item, ViewGroup container){
		
		// 验证基本参数
		if(item == null)
			return null;
		
		Button btn = (Button)inflateLayout(R.layout.paf_billdetail_button_layout, container);
		btn.setText(item.name);
		applyButtonStyle(item.main, btn);
		
		
		// 添加监听
		if(context instanceof OnClickListener){
			btn.setTag(item);
			btn.setOnClickListener((OnClickListener)context);
		}
        
        return btn;
		
	}
	
	
	/**
	 * Returns null, so the row is skipped, when either the name or the text is empty. align is
	 * compared directly, so it must be non-null; only "right" changes gravity and any other value
	 * keeps the layout's default.
	 */
	public View createTextView(final BillRow item, ViewGroup container){

		if (item == null || TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.text)){
			return null;
		}
		
		View child = inflateLayout(R.layout.paf_billdetail_text_layout, container);
		TextView textName = (TextView)child.findViewById(R.id.billdetail_text_name);
		TextView textContent = (TextView)child.findViewById(R.id.billdetail_text_content);
		Button textCopy = (Button) child.findViewById(R.id.billdetail_text_copy);
		textName.setText(item.name);
		textContent.setText(item.text);
		//字体颜色
		if(item.highlight){
			textContent.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
		}else{
			textContent.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
		}
		//对齐方式
		if(item.align.equals("right")){
			textContent.setGravity(Gravity.RIGHT);
		}
		// The copy button is shown and wired only when copy is set; pressing it puts item.text on
		// the clipboard as plain text with an empty label and shows a short toast.
		if(item.copy){
			textCopy.setVisibility(View.VISIBLE);
			textCopy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("", item.text);
                    cmb.setPrimaryClip(mClipData);
                    Toast.makeText(context, context.getString(R.string.paf_billdetail_copy_succ), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return child;
	
	}
	
	/**
	 * Builds a section with its name on the left and one name/text line per non-null row stacked
	 * on the right; a null or empty row list leaves the right side empty but still returns the
	 * view.
	 */
	public View createRichTextView(final BillSection item, ViewGroup container) {
		
		if(item == null){
			return null;
		}
		View child = inflateLayout(R.layout.paf_billdetail_richtext_layout, container);
		TextView  richTextLeft = (TextView) child.findViewById(R.id.billdetail_richtext_name);
		ViewGroup  richTextRight = (ViewGroup) child.findViewById(R.id.billdetail_richtext_right);
		
		richTextLeft.setText(item.name);
		List<BillRow> rights = item.rows;
		if(rights != null && rights.size() > 0){
			for(BillRow e : rights){
				if(e != null){
					// Inflated against richTextRight so it gets that container's layout params,
					// then added explicitly below.
					View itemView = inflateLayout(R.layout.paf_billdetail_richtext_itemlayout, richTextRight);
					TextView textName = (TextView)itemView.findViewById(R.id.billdetail_richtext_right_name);
					TextView textContent = (TextView)itemView.findViewById(R.id.billdetail_richtext_right_content);
					textName.setText(e.name);
					textContent.setText(e.text);
					if(e.highlight){
						textContent.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
					}else{
						textContent.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
					}
					//对齐方式
					if(e.align.equals("right")){
						textContent.setGravity(Gravity.RIGHT);
					}
					richTextRight.addView(itemView);
				}
			}
		}
		return child;
	
	}
	
	/**
	 * Builds a titled card whose rows use the same highlight and alignment rules as
	 * createRichTextView, with an optional jump label in the header.
	 */
	public View createTitleTextView(final BillCard item, ViewGroup container){

		if(item == null){
			return null;
		}
		View child = inflateLayout(R.layout.paf_billdetail_titletext_layout, container);
		TextView title = (TextView) child.findViewById(R.id.billdetail_titletext_name);
		final TextView jumpText = (TextView) child.findViewById(R.id.billdetail_titletext_jump);
		ViewGroup  cardItem = (ViewGroup) child.findViewById(R.id.billdetail_titletext_item);
		title.setText(item.title);
		// The jump label is made visible only when both its text and its URL are non-empty.
		if(!TextUtils.isEmpty(item.jumpText) && !TextUtils.isEmpty(item.jumpUrl)){
			jumpText.setText(item.jumpText);
			jumpText.setVisibility(View.VISIBLE);
		}
		// The listener is attached whether or not the label was made visible above; pressing it
		// opens the card's jumpUrl with this builder's credentials.
		jumpText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openBillPage(context, item.jumpUrl,item.contentClass, item.tokenType, billAccessToken, billAppId, billPluginId);
			}
		});
		List<BillRow> lists = item.rows;
		if(lists != null && lists.size()>0){
			for(BillRow e : lists){
				if(e != null){
					View itemView = inflateLayout(R.layout.paf_billdetail_titletext_itemlayout, cardItem);
					TextView textName = (TextView)itemView.findViewById(R.id.billdetail_titletext_item_name);
					TextView textContent = (TextView)itemView.findViewById(R.id.billdetail_titletext_item_content);
					textName.setText(e.name);
					textContent.setText(e.text);
					if(e.highlight){
						textContent.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
					}else{
						textContent.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
					}
					//对齐方式
					if(e.align.equals("right")){
						textContent.setGravity(Gravity.RIGHT);
					}
					cardItem.addView(itemView);
				}
			}
		}
		return child;
	
	}
	
	
	/**
	 * The status text always uses the ff6c2b colour; tapping the whole row opens the refund detail
	 * screen.
	 */
	public View createRefundView(final RefundInfo item, ViewGroup container){
		
		if(item == null){
			return null;
		}
		
		View child = inflateLayout(R.layout.paf_billdetail_refund_layout, container);
		TextView name = (TextView) child.findViewById(R.id.billdetail_refund_name);
		TextView content = (TextView) child.findViewById(R.id.billdetail_refund_content);
		TextView status = (TextView) child.findViewById(R.id.billdetail_refund_status);
		name.setText(item.name);
		content.setText(item.text);
		status.setText(item.state);
		status.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
		//进入详情
		child.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras carry the total amount, the stored credentials and the head style id,
				// plus the refund steps; the receiving activity reads these keys exactly as
				// spelled here.
				Intent intent = new Intent(context, BillRefundDetailActivity.class);
				intent.putExtra("total_amount", item.amount);
				intent.putExtra("billRefoundAccessToken", billAccessToken);
				intent.putExtra("billReoundAppId", billAppId);
				intent.putExtra("billPluginId", billPluginId);
				intent.putExtra("headStyleId",headStyleId);
				List<RefundDetailItem> detail = item.refundDetails;
				// The cast requires refundDetails to be an ArrayList of the Parcelable
				// RefundDetailItem type at click time.
				intent.putParcelableArrayListExtra("detail_list", (ArrayList<RefundDetailItem>) detail);
				context.startActivity(intent);
			}
		});
		
		
		return child;
	
	}
	
	/**
	 * Builds one refund step with its name, amount and time. isLast tells whether this is the
	 * final step.
	 */
	public View createRefundDetailView(final RefundDetailItem item, ViewGroup container,boolean isLast){
		
		if(item == null){
			return null;
		}
		ViewGroup child = (ViewGroup)inflateLayout(R.layout.paf_billdetail_refund_detail_itemlayout, container);
		TextView name = (TextView) child.findViewById(R.id.refund_detail_item_name);
		TextView content = (TextView) child.findViewById(R.id.refund_detail_item_amount);
		TextView status = (TextView) child.findViewById(R.id.refund_detail_item_time);
		View line = child.findViewById(R.id.refund_detail_item_line);
		name.setText(item.name);
		content.setText(item.amount);
		status.setText(item.time);
		// When the step has an action, its button replaces the divider line; a step without an
		// action shows the divider instead.
		View btnView = createActionButtonView(item.action, child);
		if(btnView != null){
			line.setVisibility(View.GONE);
			// For the last step the margin of the part found inside the button is set to zero
			// pixels through dpToPx.
			if(isLast){
				//按钮左间距设置为0
				View part = btnView.findViewById(R.id.billdetail_hbar_line);
				MarginLayoutParams les = (MarginLayoutParams)part.getLayoutParams();
				les.leftMargin = (int)dpToPx(0F);
			}
			child.addView(btnView);
		}else{
			line.setVisibility(View.VISIBLE);
		}
		return child;
	
	}
	
	/**
	 * Builds a name/text row whose text follows the same highlight colours as the other rows;
	 * tapping anywhere on the row opens the item's url with this builder's credentials.
	 */
	public View createJumpView(final BillLinkInfo item, ViewGroup container){
		
		if(item == null){
			return null;
		}
		View child = inflateLayout(R.layout.paf_billdetail_jump_layout, container);
		TextView jumpName = (TextView) child.findViewById(R.id.billdetail_jump_name);
		TextView jumpCon = (TextView) child.findViewById(R.id.billdetail_jump_content);
		jumpName.setText(item.name);
		jumpCon.setText(item.text);
		if(item.highlight){
			jumpCon.setTextColor(context.getResources().getColor(R.color.paf_color_ff6c2b));
		}else{
			jumpCon.setTextColor(context.getResources().getColor(R.color.paf_color_999999));
		}
		//跳转功能
		child.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openBillPage(context, item.url, item.tokenType, item.contentClass, billAccessToken, billAppId, billPluginId);
			}
		});
		return child;
		
	}
	
	/**
	 * Builds a horizontal progress bar with one marker per non-null BillMarker, plus an optional
	 * reason line above it. Returns null when the marker list is null or empty, so bindItems adds
	 * nothing for that item.
	 */
	public View createHBarView(final BillMarkerInfo item, ViewGroup container){
		
		if(item == null){
			return null;
		}
		
		View child = inflateLayout(R.layout.paf_billdetail_hbar_layout, container);
		TextView reasonTextView = (TextView) child.findViewById(R.id.billdetail_hbar_reason);
		ViewGroup barContainer = (ViewGroup) child.findViewById(R.id.billdetail_hbar_list);
		
		String reason = item.reason;
		if(!TextUtils.isEmpty(reason)){
			reasonTextView.setText(reason);
			reasonTextView.setVisibility(View.VISIBLE);
		}else{
			reasonTextView.setVisibility(View.GONE);
		}
		
		List<BillMarker> items = item.markers;
		if(items != null && items.size() > 0){
			
			// Markers at or before this index count as reached and use the 0087E3 colour; later
			// ones use b0b0b0.
			int latestIndex = item.index;
			Resources res = context.getResources();
			int len = items.size();
			for(int i = 0; i < len; i++){
				
				BillMarker detail = items.get(i);
				if(detail == null) continue;
				
				View itemView = inflateLayout(R.layout.paf_billdetail_hbar_itemlayout, barContainer);
				MarkerViewHorizontal marker = (MarkerViewHorizontal) itemView.findViewById(R.id.billdetail_hbaritem_marker);
				TextView status = (TextView) itemView.findViewById(R.id.billdetail_hbaritem_status);
				TextView time = (TextView) itemView.findViewById(R.id.billdetail_hbaritem_time);
				if(i <= latestIndex){
					marker.setLineColor(res.getColor(R.color.paf_color_0087E3));
					marker.setCircleColor(res.getColor(R.color.paf_color_0087E3));
					marker.setLineRoundDirection(0);
					// Among reached markers the first gets lines type 1, the last type 0 and the
					// rest type 2. With four markers and index 1: marker 0 gets type 1, marker 1
					// type 2 with the filled circle, marker 2 type 2 and marker 3 type 0, both in
					// the b0b0b0 colour.
					int linesType = (i == 0) ? 1 : (i == len - 1) ? 0 : 2;
					marker.setLinesType(linesType);
					// Every reached marker starts with circle type 0; only the one at the index is
					// switched to type 1 below.
					marker.setCircleType(0);
					if(i == latestIndex){
						marker.setCircleType(1);
						// 圈内图标
						String typeLabel = detail.type;
						if(!TextUtils.isEmpty(typeLabel)){
							Drawable drawable = null;
							if(typeLabel.equals("succ")){
								drawable = res.getDrawable(R.drawable.paf_bill_marker_succ);
							}else if(typeLabel.equals("fail")){
								drawable = res.getDrawable(R.drawable.paf_bill_marker_fail);
							}else if(typeLabel.equals("estimate")){
								drawable = res.getDrawable(R.drawable.paf_bill_marker_estimate);
							}else if(typeLabel.equals("other")){
								drawable = res.getDrawable(R.drawable.paf_bill_marker_fail);	
							}
							marker.setCircleDrawable(drawable);
						}

					}
				}else{
					marker.setLineColor(res.getColor(R.color.paf_color_b0b0b0));
					marker.setCircleColor(res.getColor(R.color.paf_color_b0b0b0));
					marker.setLineRoundDirection(0);
					int linesType = (i == len - 1) ? 0 : 2;
					marker.setLinesType(linesType);
					marker.setCircleType(0);
				}
				
				status.setText(detail.text);
				String timeText = detail.time;
				// Hidden first and shown only when a time is present, so steps without a time take
				// no space.
				time.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(timeText)){
					time.setText(timeText);
					time.setVisibility(View.VISIBLE);
				}
				barContainer.addView(itemView);
			}
			
			
		}else{
			child = null;
		}
		
		return child;
	
	}
	
	
	/**
	 * Only checks the item for null; none of its fields are read, and the result is always the
	 * same blank-line layout.
	 */
	public View createBlankLineView(final BillSummary item, ViewGroup container){
		
		if(item == null){
			return null;
		}
		
		return inflateLayout(R.layout.paf_billdetail_blankline_layout, container);
	
	}
	
	/**
	 * Builds one block per order with a row for each commodity, followed by an evaluation button
	 * when an evaluation URL is present. A null or empty commodity list still returns the
	 * container, holding at most the evaluation button.
	 */
	public View createCommodityInfoView(final CommodityOrder item, ViewGroup container){

		if(item == null){
			return null;
		}

		ViewGroup child = (ViewGroup) inflateLayout(R.layout.paf_billdetail_commodityinfo_layout, container);

		if(item.commodityItems != null && item.commodityItems.size() > 0){
			// Read once per order and appended to each price and point count, so the unit text
			// follows the app's string resources.
			String yuanStr = context.getResources().getString(R.string.paf_billdetail_yuan);
			String pointStr = context.getResources().getString(R.string.paf_billdetail_point);
			for(CommodityItem e : (List<CommodityItem>) item.commodityItems){
				View children = inflateLayout(R.layout.paf_billdetail_commodityinfo_itemlayout, child);
				ImageView targetImage = (ImageView) children.findViewById(R.id.billdetail_commitem_imageview_traget);
				TextView targetText = (TextView) children.findViewById(R.id.billdetail_commitem_textview_traget_name);
				TextView amountText = (TextView) children.findViewById(R.id.billdetail_commitem_textview_amount);
				TextView pointText = (TextView) children.findViewById(R.id.billdetail_commitem_textview_point);
				TextView numText = (TextView) children.findViewById(R.id.billdetail_commitem_textview_count);

				//商品标签
				ViewGroup  itemNav = (ViewGroup) children.findViewById(R.id.billdetail_commitem_label_layout);

				//右侧按钮
				ViewGroup itemBtn = (ViewGroup)children.findViewById(R.id.billdetail_commitem_action_layout);

				String url = e.logo;
				if(url != null){
					ImageLoader.getInstance().display(0, context, url, targetImage);
				}
				targetText.setText(e.name);
				// The yuan string becomes a literal suffix in the pattern, so a unit price of 1999
				// cents is shown as "19.99" followed by that suffix.
				DecimalFormat df = new DecimalFormat(",##0.00"+yuanStr);
				amountText.setText(df.format(centsToYuan(e.unitPrice)));
				pointText.setText(e.unitPoint + pointStr);
				numText.setText("x" + e.num);

				//商品标签赋值
				if(e.commodityLabels != null && e.commodityLabels.length >0){
					String[] labelLists = e.commodityLabels;
					for(String ele : labelLists){
						TextView labelName = (TextView) inflateLayout(R.layout.paf_billdetail_commoditylabel_layout, itemNav);
						labelName.setText(ele);
						itemNav.addView(labelName);
					}
				}

				//右侧按钮赋值
				if(e.actions != null && e.actions.size() > 0){
					List<BillAction> actions = e.actions;
					// ele is final so each button's click handler captures its own action;
					// pressing it opens that action's url with the stored credentials.
					for(final BillAction ele :actions){
						Button itemName =  (Button) inflateLayout(R.layout.paf_billdetail_commodityaction_layout, itemBtn);
						itemName.setText(ele.name);
						itemName.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								openBillPage(context, ele.url, ele.tokenType, ele.contentClass, billAccessToken, billAppId, billPluginId);
							}
						});
						itemBtn.addView(itemName);
					}
				}

				child.addView(children);
			}

		}

		//评价跳转
		if(!TextUtils.isEmpty(item.evaluationUrl)){
			View evaluationView = inflateLayout(R.layout.paf_billdetail_commodityinfo_pjlayout, child);
			Button pjBtn = (Button) evaluationView.findViewById(R.id.billdetail_commodityinfo_pj_btn);
			pjBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openBillPage(context, item.evaluationUrl, item.tokenType, item.contentClass, billAccessToken, billAppId, billPluginId);
				}
			});
			child.addView(evaluationView);
		}


		return child;

	}
	
	/**
	 * A main button gets the major text style and background, any other button the minor pair;
	 * both are applied each time because the inflated button layout is shared.
	 */
	private void applyButtonStyle(boolean main, Button btn){
		if(main){
			btn.setTextAppearance(context, R.style.paf_button_bottom_major_style);
			btn.setBackgroundResource(R.drawable.paf_button_bottom_major_background);
		}else{
			btn.setTextAppearance(context, R.style.paf_button_bottom_minor_style);
			btn.setBackgroundResource(R.drawable.paf_button_bottom_minor_background);
		}
	}
	
	/**
	 * 创建指定的布局
	 */
	private View inflateLayout(int layoutId, ViewGroup container){
		// Passing the container with attachToRoot false gives the view that container's layout
		// params without adding it, which is why callers can cast the result to Button or TextView
		// and add it themselves; with true, inflate would return the container instead.
		return inflater.inflate(layoutId, container, false);
	}
	
	private float dpToPx(float dp){
		// Scales by the current display density; 0dp is 0 pixels on every screen.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	private double centsToYuan(long cents){
		// Dividing a whole number of cents by 100 always ends within two decimal places, so
		// BigDecimal never throws here; 123456 cents gives 1234.56, and negative cents give a
		// negative value.
		return new BigDecimal(cents).divide(new BigDecimal(100)).doubleValue();
	}
	
	/**
	 * Forwards every argument unchanged to BillDetailHelper.openBillWebPage in the order url,
	 * contentClass, tokenType, then the token, the app id and the plugin id.
	 */
	private void openBillPage(Context context, String url,String contentClass, String tokenType, String accessToken,String appId, String pluginId){
		BillDetailHelper.openBillWebPage(context, url,  contentClass, tokenType, accessToken, appId, pluginId);
	} 
	

}
