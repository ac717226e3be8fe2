/*
 * Shows a list of bill records in a RecyclerView, with month group headers, a swipe-to-reveal
 * delete button per row and a tap that opens the bill's detail screen. The constructor marks month
 * headers, and bindItem recomputes them and then fills each recycled row from its BillRecord. Rows
 * report swipes back through the SlideListener callbacks, which share openedView and slidingActive
 * so that at most one row stays open and a tap on an open row only closes it. Delete taps go to an
 * external ItemActionListener, and a trailing record with no bill id becomes a "read more" row
 * unless the footer is enabled.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvabex.pluginboard.downLoadImage.ImageLoader;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.widget.SlidingButtonView;
import com.valvabex.zhifu.wallet.activity.session.model.BillRecord;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 账单适配器
 */
public class BillAdapter extends RecyclerView.Adapter implements SlidingButtonView.SlideListener {

    /**
     * 为 false 时，列表末尾无账单号的条目显示为“阅读更多”
     */
    private boolean footerEnabled;

    /**
     * Raw list whose elements are cast to BillRecord; markMonthHeaders writes the monthHeader flag
     * into these records, so the caller's records are changed too.
     */
    List bills;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Screen density read in the constructor; it stays 0 when no activity is given, which makes
     * bindItem pick the low-density icon URL.
     */
    private float density;
    /**
     * Only the value "1" shows the banner above the first row's month header.
     */
    private String firstHeaderFlag;

    /**
     * The row whose menu is currently open; together with slidingActive it lets a tap close that
     * row instead of opening a detail page.
     */
    private SlidingButtonView openedView;
    private boolean slidingActive;
    
    /**
     * Set to the tapped row's position just before the detail activity starts.
     */
    public int selectedPosition = -1;
    /**
     * Request code passed to startActivityForResult, so the activity's result handler can
     * recognise the return from the detail page.
     */
    public int requestCode = 10;
    
    private String accessToken;
    private String appId;
    private String pluginId;
    private String mid;
    private String backBills;
    private String headStyleId;

    /**
     * 选中的记录可查看详情View
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the adapter position that bindItem stored on contentLayout.
            if (view.getTag() instanceof Integer) {
                // While a menu is open, the first tap only closes it, and a second tap is needed
                // to open the details.
                if (slidingActive) {
                    closeSlidingView();
                    return;
                }
                int position = (int) view.getTag();
                selectedPosition = position;
                
                // The detail page gets the bill id plus all session values that were given to the
                // constructor.
                Intent detailIntent = new Intent(activity, NewBillDetailActivity.class);
                String billId = ((BillRecord) bills.get(position)).billId;
                detailIntent.putExtra("str_billid", billId);
                detailIntent.putExtra("accessToken", accessToken);
                detailIntent.putExtra("appId", appId);
                detailIntent.putExtra("pluginId", pluginId);
                detailIntent.putExtra("mid", mid);
                detailIntent.putExtra("backBills", backBills);
                detailIntent.putExtra("headStyleId", headStyleId);
                activity.startActivityForResult(detailIntent, requestCode);
            }
        }
    };

    /**
     * “阅读更多”的点击事件，当前不做处理
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * 删除事件监听接口
     */
    public interface ItemActionListener {
        /**
         * Receives the currently opened sliding row and the row's layout position at click time.
         */
        void onItemAction(SlidingButtonView slidingView, int position);
    }

    private ItemActionListener itemActionListener;

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Keeps the holder rather than a fixed position, so the position is read when the click
     * happens and still matches the row after items move.
     */
    private class DeleteClickListener implements View.OnClickListener {

        private RecyclerView.ViewHolder holder;

        public DeleteClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof Integer) {
                if (itemActionListener != null && holder != null) {
                    // Passes openedView, meaning the row most recently reported by onSlideOpened,
                    // not necessarily the holder's own sliding view.
                    itemActionListener.onItemAction(openedView, holder.getLayoutPosition());
                }
            }
        }
    }

    /**
     * The id is the position itself, so it changes whenever items are inserted or removed above a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same layout.
        return createBillViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BillViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.bills == null ? 0 : this.bills.size();
    }

    /**
     * Stores the session values that are later forwarded to the detail page. The display density
     * and the initial month headers are computed only when an activity is given.
     */
    public BillAdapter(Activity activity, List builds, String accessToken, String appId, String pluginId, String flag, String mid, String backBills, String headStyleId) {
        this.accessToken = accessToken;
        this.pluginId = pluginId;
        this.appId = appId;
        this.activity = activity;
        this.firstHeaderFlag = flag;
        this.bills = builds;
        this.mid = mid;
        this.backBills = backBills;
        this.headStyleId = headStyleId;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            density = metrics.density;
            
            markMonthHeaders();
        }
    }
    
    /**
     * Inflates without attaching to the parent; RecyclerView attaches the row itself.
     */
    public BillViewHolder createBillViewHolder(ViewGroup parent, int viewType) {
        return new BillViewHolder(inflater.inflate(R.layout.paf_bills_listitem_v4, parent, false));
    }
    
    /**
     * Rows are recycled, so visibility, tags and the menu state are reset first, before any early
     * return, to avoid showing state left over from a previous record.
     */
    public void bindItem(BillViewHolder holder, int position) {

        holder.targetNameView.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.contentLayout.setTag(position);
        holder.deleteView.setTag(position);
        // Closes any menu left open by the record previously shown in this holder.
        holder.slidingView.closeMenu();

        int count = getItemCount();
        BillRecord billInfo = (BillRecord) bills.get(position);
        if (billInfo == null) {
            return;
        }

        // Example: with 21 records, the last is at position 20; if its billId is empty and the
        // footer is off, only the read-more view is shown.
        if (!footerEnabled && (position == count - 1) && TextUtils.isEmpty(billInfo.billId)) {

            // 显示阅读更多view
            holder.readMoreView.setVisibility(View.VISIBLE);
            holder.readMoreView.setOnClickListener(emptyClickListener);
            holder.monthLayout.setVisibility(View.GONE);
            holder.slidingView.setVisibility(View.GONE);
            return;
        }
        
        holder.slidingView.setVisibility(View.VISIBLE);

        // 账单Item操作区
        holder.readMoreView.setVisibility(View.GONE);
        if (position < count) {
            // Recomputed on every bind so records added to the list after construction get correct
            // header flags; this costs one pass over the list per bind.
            markMonthHeaders();

            if (billInfo.monthHeader) {
                holder.monthView.setText(billInfo.monthDesc);
                holder.monthLayout.setVisibility(View.VISIBLE);
                holder.bannerView.setVisibility(View.GONE);
                // The first row gets no divider above its header, and is the only row that can
                // show the banner.
                if (position == 0) {
                    holder.monthLineView.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(firstHeaderFlag) && firstHeaderFlag.equals("1")) {
                        holder.bannerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.monthLineView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.monthLayout.setVisibility(View.GONE);
            }

            // The bottom separator is hidden when the next row opens a new month, so a line is not
            // drawn right above a header.
            if (position + 1 < count) {
                BillRecord nextBillInfo = (BillRecord) bills.get(position + 1);
                if (nextBillInfo != null && nextBillInfo.monthHeader) {
                    holder.lineView.setVisibility(View.GONE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            } else {
                // && binds tighter than ||. This branch is reached only for the last position, so
                // position == count - 1 holds and the separator is always hidden here.
                if (count >= 2 && !footerEnabled && position == count - 2 || position == count - 1) {
                    holder.lineView.setVisibility(View.GONE);
                }
            }
        }

        // 格式化金额正确在账单显示出来
        String amountText = new DecimalFormat(",##0.00").format(new BigDecimal(billInfo.amount).divide(new BigDecimal(100)).doubleValue())
                + "元";

        // Points and amount are each shown only when positive.
        if (billInfo.point > 0) {
            holder.pointView.setVisibility(View.VISIBLE);
        } else {
            holder.pointView.setVisibility(View.GONE);
        }

        if (billInfo.amount > 0) {
            holder.amountView.setVisibility(View.VISIBLE);
        } else {
            holder.amountView.setVisibility(View.GONE);
        }

        // When both are zero or negative the amount view is still shown, so the row is never left
        // without a figure.
        if (billInfo.point <= 0 && billInfo.amount <= 0) {
            holder.amountView.setVisibility(View.VISIBLE);
        }

        String pointTxt = billInfo.point + "积分";

        // "I" gets a plus sign and any other non-empty value gets a minus. If the direction is
        // empty, both texts keep whatever they held before.
        String direction = billInfo.direction;
        if (!TextUtils.isEmpty(direction)) {
            holder.amountView.setText(direction.equals("I") ? "+" + amountText : "-" + amountText);
            holder.pointView.setText(direction.equals("I") ? "+" + pointTxt : "-" + pointTxt);
        }

        // 加载账单icon
        String targetImageUrl = billInfo.iconUrl;
        // Example: a density of 2.0 is below 3 and uses lowDensityIconUrl; 3.0 or more uses
        // iconUrl.
        if (density < 3) {
            targetImageUrl = billInfo.lowDensityIconUrl;
        }

        int defaultImgId = R.drawable.paf_bills_default_notype;
        if (targetImageUrl != null) {
            ImageLoader.getInstance().display(5, activity, targetImageUrl, holder.avatarView);
        }
        // 定义账单名
        String targetname = billInfo.targetName;
        // 加载是否收打赏，本地资源
        holder.targetNameView.setText(targetname);
        // The right-hand drawable shows which rewards apply: both, cash only, points only, or
        // none. Clearing it matters because recycled views may still carry an icon.
        if (billInfo.rewarded && billInfo.pointRewarded) {
            holder.targetNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.paf_bill_item_reward_both,
                    0);
        } else if (billInfo.rewarded) {
            holder.targetNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.paf_bill_item_reward_one, 0);
        } else if (billInfo.pointRewarded) {
            holder.targetNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.paf_bill_item_reward_point_one, 0);
        } else {
            holder.targetNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // 账单状态
        String statusText = billInfo.statusDesc;
        holder.statusView.setText(statusText);
        holder.statusView.setVisibility(View.VISIBLE);
        String status = billInfo.billStatus;
        // W, R and P are shown in orange, S hides the status entirely, and anything else,
        // including empty, is shown in grey.
        if (!TextUtils.isEmpty(status) && (status.equals("W") || status.equals("R") || status.equals("P"))) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.paf_color_ff6c2b));

        } else if (!TextUtils.isEmpty(status) && status.equals("S")) {
            holder.statusView.setVisibility(View.GONE);

        } else {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.paf_color_999999));
        }

        //账单日期时间的备注
        String datetime = billInfo.dateTime;
        // The literal text "null", in any letter case, is shown as an empty date.
        if(TextUtils.isEmpty(datetime) || datetime.equalsIgnoreCase("null")) {
            datetime = "";
        }

        holder.dateTimeView.setVisibility(View.VISIBLE);
        holder.dateTimeView.setText(datetime);

        // 点击显示详情页
        holder.contentLayout.getLayoutParams().width = getScreenWidth(activity);
        holder.contentLayout.setOnClickListener(itemClickListener);
        // A new listener is made on each bind so it refers to this holder.
        holder.deleteView.setOnClickListener(new DeleteClickListener(holder));

    }

    /**
     * Looks up every child view once, when the holder is created, so binding does not search the
     * layout again.
     */
    class BillViewHolder extends RecyclerView.ViewHolder {

        public TextView amountView;
        public TextView pointView;
        public TextView statusView;
        public TextView dateTimeView;
        public TextView targetNameView;
        public TextView monthView;
        public TextView bannerView;
        public ImageView avatarView;
        public View readMoreView;
        public View contentLayout;
        public View monthLayout;
        public View lineView;
        public View monthLineView;
        public View deleteView;
        public SlidingButtonView slidingView;

        public BillViewHolder(View item) {
            super(item);
            contentLayout = item.findViewById(R.id.bills_hyk_listitem_content_ll);
            dateTimeView = (TextView) item.findViewById(R.id.transactioninfo_listitem_head__date_time);
            amountView = (TextView) item.findViewById(R.id.transactioninfo_listitem_textview_amount);
            pointView = (TextView) item.findViewById(R.id.transactioninfo_listitem_textview_point);

            statusView = (TextView) item.findViewById(R.id.transactioninfo_listitem_textview_status);
            targetNameView = (TextView) item.findViewById(R.id.transactioninfo_listitem_textview_traget_name);
            avatarView = (ImageView) item.findViewById(R.id.transactioninfo_listitem_imageview_traget);
            readMoreView = item.findViewById(R.id.transactioninfo_listitem_readmore);

            monthView = (TextView)item.findViewById(R.id.bills_hyk_listitem_month_tv);
            bannerView = (TextView)item.findViewById(R.id.showBanner_tv_top);
            monthLayout = item.findViewById(R.id.bills_hyk_listitem_month_ll);
            lineView =  item.findViewById(R.id.transactioninfo_listitem_line);
            monthLineView = item.findViewById(R.id.bills_hyk_listitem_month_line);
            deleteView = item.findViewById(R.id.bills_hyk_listitem_delete);
            slidingView = (SlidingButtonView)item.findViewById(R.id.bills_hyk_listitem_sliding);
            // Links the delete view to the sliding row and registers the adapter for its slide
            // callbacks.
            slidingView.bind(deleteView, BillAdapter.this);
        }

    }

    @Override
    public void onSlideOpened(SlidingButtonView valve) {
        // Records which row is open; the next tap on any row will close it.
        openedView = valve;
        slidingActive = true;
    }

    @Override
    public void onSlideStart(SlidingButtonView valve) {
        // Starting to swipe a different row closes the open one, so only one menu is open at a
        // time.
        if (openedView != null && openedView != valve) {
            closeSlidingView();
        }
    }

    private void closeSlidingView() {
        if (openedView != null) {
            // Closes the menu and then clears both fields together, so slidingActive is never true
            // without an open view.
            openedView.closeMenu();
            openedView = null;
            slidingActive = false;
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // Returns the display width in pixels; it is used to size each row's content area.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 标注月份与首个记录
     */
    private void markMonthHeaders() {
        // The first record, and any record whose month differs from the one before, starts a month
        // group. Flags are set or cleared on every pass.
        if (bills != null && bills.size() > 0) {
            int size = bills.size();
            for (int i = 0; i < size; i++) {
                BillRecord billInfo = (BillRecord) bills.get(i);
                // Example: months A, A, B give flags true, false, true. TextUtils.equals treats
                // two null months as equal.
                billInfo.monthHeader = i == 0 || !TextUtils.equals(billInfo.monthDesc, ((BillRecord) bills.get(i - 1)).monthDesc);
            }
        }
    }

    /**
     * Does not refresh the list itself; the change shows when rows are bound again.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public void setSlidingActive(boolean active) {
        // Changes only the flag; openedView is left as it is.
        slidingActive = active;
    }
}
