/*
 * Builds and styles an activity's title bar by inflating ViewStubs found in the owning activity's
 * layout: a back image, an optional close button, and a title block with an optional filter
 * button. The two-argument constructor sets up a back button that calls the activity's goBack,
 * plus a plain title. The one-argument constructor inflates nothing, so the caller chooses the
 * setup methods. Setup methods store the views they find in fields that setTitle, the filter icon
 * methods and applyStyle read later. Filter clicks alternate between the open and close callbacks
 * through the shared filterOpened flag.
 */
package com.valvabex.zhifu.wallet.activity.control.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.GeneralStructuralActivity;

public class TitleBar {
	private GeneralStructuralActivity activity;
    private RelativeLayout titleLayout;
    private TextView titleTextView;
    private ImageButton filterButton;
    private TextView subTitleView;
    private ImageView titleBackImg;
    private ViewStub backImgViewStub;
    private ViewStub commonTitleStub;
    private ViewStub filterImgViewStub;
    /**
     * Starts closed, so the first filter click reports open; both filter setup methods flip it on
     * each click.
     */
    private boolean filterOpened = false;
    private View bottomLine;

    public enum BarStyle {
        BLUE, BLUE_BACK, RED, TRANSPARENT, PURPLE, DARKER_BLUE, WHITE_BLACK, TRANSPARENT_WHITE, DEFAULT, BILLWHITE,BILLBACK
    };
    
    /**
     * Does nothing until a title setup method or applyStyle has found the title view.
     */
    public void setTitle(String title){
    	if (titleTextView != null) {
			titleTextView.setText(title);		
		}
    }
    public View getBottomLine() {
		if (bottomLine != null) {
			return bottomLine;
		} else {
			return null;
		}
	}
    /**
     * Inflates nothing; run a setup method before setTitle or the filter icon methods need their
     * views.
     */
    public TitleBar(GeneralStructuralActivity activity) {
        this.activity = activity;
    }
    public TitleBar(GeneralStructuralActivity activity, String title) {
        this.activity = activity;
        setupBackButton();
        setupTitleWithFilter(title, null);
    }

    /**
     * The listener and both binders must be non-null, because they are used without checks. An
     * inflated ViewStub leaves the view hierarchy, so a second call finds no stub and fails on
     * inflate; the same holds for every setup method.
     */
    public void setupBackAndClose(final BackClickListener backListener, ImageViewBinder binder, CloseButtonBinder closeBinder) {
        backImgViewStub = (ViewStub) activity.findViewById(R.id.backImg_viewStub);
        backImgViewStub.inflate();

        ViewStub closeImgViewStub = (ViewStub) activity.findViewById(R.id.close_viewStub);
        closeImgViewStub.inflate();
        ImageButton closeButton = (ImageButton) activity.findViewById(R.id.imagebutton_close);
        // The close button gets no click listener here, so the close binder is where any behaviour
        // must be attached.
        closeBinder.bind(closeButton);

        titleBackImg = (ImageView) activity.findViewById(R.id.title_backImg);
        binder.bind(titleBackImg);

        titleBackImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backListener.onBackClick(v);
                    }
                }
        );
    }

    /**
     * Back clicks go to the activity's goBack, so each activity decides what going back means.
     */
    public void setupBackButton() {
        backImgViewStub = (ViewStub) activity.findViewById(R.id.backImg_viewStub);
        backImgViewStub.inflate();
        titleBackImg = (ImageView) activity.findViewById(R.id.title_backImg);
        titleBackImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.goBack();
                    }
                }
        );
    }

    public void setupTitleWithFilter(String title, final FilterClickListener listener) {
        commonTitleStub = (ViewStub) activity.findViewById(R.id.common_title);
        commonTitleStub.inflate();
        
        titleLayout = (RelativeLayout)activity.findViewById(R.id.title_layout);

        titleTextView = (TextView) activity.findViewById(R.id.title_textView);
        bottomLine = activity.findViewById(R.id.title_bottom_line);
        setTitle(title);

        // Without a listener the filter stub stays uninflated and filterButton stays null, so the
        // filter icon methods must not be called.
        if (listener != null) {
            filterImgViewStub = (ViewStub) activity.findViewById(R.id.filterImg_viewStub);
            filterImgViewStub.inflate();
            filterButton = (ImageButton) activity.findViewById(R.id.title_filterImg);
            filterButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!filterOpened) {
                                listener.onFilterOpen(v);
                                // Flips the flag to true before the icon swaps, so the next click
                                // goes to onFilterClose.
                                filterOpened = filterOpened ? false : true;
                                showFilterOpenedIcon();
                            } else {
                                listener.onFilterClose(v);
                                filterOpened = filterOpened ? false : true;
                                showFilterClosedIcon();
                            }
                        }
                    }
            );
        }
    }

    public void setupTitleWithCustomFilter(TitleBinder binder, final FilterClickListener listener) {
        commonTitleStub = (ViewStub)activity.findViewById(R.id.common_title);
        commonTitleStub.inflate();
        
        titleLayout = (RelativeLayout)activity.findViewById(R.id.title_layout);
        titleTextView = (TextView)activity.findViewById(R.id.title_textView);
        binder.bindTitle(titleTextView);
        bottomLine = activity.findViewById(R.id.title_bottom_line);
        
        filterImgViewStub = (ViewStub)activity.findViewById(R.id.filterImg_viewStub);
        filterImgViewStub.inflate();
        filterButton = (ImageButton)activity.findViewById(R.id.title_filterImg);
        // Hidden first; the binder decides whether the button shows and how it looks.
        filterButton.setVisibility(View.GONE);
        binder.bindFilter(filterButton);
        
        // Without a listener the button is still inflated and bound, but it reacts to no clicks.
        if(listener != null){
        	filterButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!filterOpened){
						listener.onFilterOpen(v);
						filterOpened = filterOpened ? false : true;
						showFilterOpenedIcon();
					} else {
						listener.onFilterClose(v);
						filterOpened = filterOpened ? false : true;
						showFilterClosedIcon();
					}
				}
			});
        }
    }

    /**
     * Requires filterButton, which only the two filter setup paths assign.
     */
    public void showFilterOpenedIcon() {
        filterButton.setImageResource(R.drawable.paf_title_filter_close_img);
        filterButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.paf_rotate_half_counterclockwise));
    }

    public void showFilterClosedIcon() {
        filterButton.setImageResource(R.drawable.paf_bill_filter_gray_up);
        filterButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.paf_rotate_half_clockwise));
    }
    
    /**
     * Only BILLWHITE and BILLBACK change anything; every other style stops after the color parse
     * and view lookups. Both styles show the bottom line. The sub-title and back image are
     * recolored only if they were set.
     */
    public void applyStyle(BarStyle style, String headStyleRes){
    	int backgroundColor = parseBackgroundColor(headStyleRes);
    	if (titleLayout == null) {
			// Used when no title setup ran; titleLayout must be found here for the two handled
			// styles, or setBackgroundColor fails.
			titleLayout = (RelativeLayout) activity.findViewById(R.id.billdetail_title);
		}
    	if (titleTextView == null) {
			titleTextView = (TextView) activity.findViewById(R.id.title_textView);
		}
    	switch (style) {
		case BILLWHITE:
			titleLayout.setBackgroundColor(backgroundColor);
			titleTextView.setTextColor(activity.getResources().getColor(R.color.paf_color_333333));
			if (subTitleView != null) {
				subTitleView.setTextColor(activity.getResources().getColor(R.color.paf_color_333333));
			}
			if (titleBackImg != null) {
				titleBackImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.paf_title_back_selector));
			}
			if (bottomLine != null) {
				bottomLine.setVisibility(View.VISIBLE);
			}
			break;
		case BILLBACK:
			titleLayout.setBackgroundColor(backgroundColor);
			titleTextView.setTextColor(activity.getResources().getColor(R.color.paf_color_F7F7F7));
			if (subTitleView != null) {
				subTitleView.setTextColor(activity.getResources().getColor(R.color.paf_color_F7F7F7));
			}
			if (titleBackImg != null) {
				titleBackImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.paf_white_back_icon));
			}
			if (bottomLine != null) {
				bottomLine.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
    }
    /**
     * 根据头部样式返回背景色
     */
    public int parseBackgroundColor(String headStyleRes){
		// headStyleRes must be non-null because equals is called on it. Unknown codes keep the
		// default, and ps_001 and ps_003 map to the same value; for example, "ps_002" yields
		// Color.parseColor("#0087E3").
		String colorNum = "#ffffff";
		if (headStyleRes.equals("ps_000")) {
			colorNum = "#ffffff";
		} else if (headStyleRes.equals("ps_001")) {
			colorNum = "#E84F01";
		} else if (headStyleRes.equals("ps_002")) {
			colorNum = "#0087E3";
		} else if (headStyleRes.equals("ps_003")) {
			colorNum = "#E84F01";
		} else if (headStyleRes.equals("ps_004")) {
			colorNum = "#393939";
		}
		return Color.parseColor(colorNum);
	}


    public interface ImageViewBinder {
        public void bind(View imageView);
    }

    public interface CloseButtonBinder {
        public void bind(View imageView);
    }

    /**
     * Called alternately on each click of the filter button, starting with onFilterOpen.
     */
    public interface FilterClickListener {
        public void onFilterOpen(View filterView);
        public void onFilterClose(View filterView);
    }

    public interface BackClickListener {
        public void onBackClick(View view);
    }

    /**
     * bindTitle runs before bindFilter, and bindFilter receives a button already set to GONE.
     */
    public interface TitleBinder {
        public void bindTitle(View titleView);
        public void bindFilter(View filterView);
    }
}
