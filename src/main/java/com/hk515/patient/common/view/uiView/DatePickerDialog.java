/*
 * Shows a bottom-anchored year, month and day wheel picker for dates from 1900 up to today. The
 * selection lives in year, month and day, while maxMonth and maxDay bound the month and day lists
 * and are recomputed as side effects: getYearIndex resets maxMonth, and getMonthIndex and
 * updateDayCount reset maxDay. onCreate seeds the selection from initialDate or today, builds the
 * lists and adapters in a fixed order, and registers listeners. A year change may shrink the month
 * list or alter February's length, and a month change rebuilds the day list, with the wheel
 * position clamped to the new maximum. Confirm joins the selection with hyphens and passes it to
 * the callback.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.view.widget.OnWheelChangedListener;
import com.hk515.patient.common.view.widget.OnWheelScrollListener;
import com.hk515.patient.common.view.widget.WheelView;
import com.hk515.patient.common.view.widget.adapter.BaseWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends Dialog implements View.OnClickListener {

	private WheelView              yearWheel, monthWheel, dayWheel;
	private TextView               confirmView, cancelView;
	private NumberAdapter		   yearAdapter, monthAdapter, dayAdapter;
	private Context                context;
	private DatePickCallback       listener;

	/**
	 * Number of entries in the month and day lists. The current year caps months at the current
	 * month, and the current month caps days at today's date.
	 */
	private int			           maxMonth;
	private int				       maxDay;
    private ArrayList<String>      years      = new ArrayList<>();
	private ArrayList<String>	   months     = new ArrayList<>();
	private ArrayList<String>	   days       = new ArrayList<>();
	/**
	 * month and day stay at 1 until initSelected replaces them.
	 */
	private int 				   year       = getCurrentYear();
    private int                    month      = 1;
	private int 				   day        = 1;
	private boolean                initialized = false;
	/**
	 * A null initialDate means today; otherwise the string is parsed by DateUtils.parseCalendar.
	 */
	private String                 initialDate;

	public DatePickerDialog(Context context, String initialDate, DatePickCallback listener) {
		super(context, R.style.jy);
		this.context = context;
		this.listener = listener;
		this.initialDate = initialDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		getWindow().setWindowAnimations(R.style.k0);
		setCanceledOnTouchOutside(false);

		yearWheel = (WheelView) findViewById(R.id.a8a);
		monthWheel = (WheelView) findViewById(R.id.a8_);
        dayWheel = (WheelView) findViewById(R.id.a8b);
        confirmView = (TextView) findViewById(R.id.a89);
        cancelView = (TextView) findViewById(R.id.rn);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

		// initialized is set by initSelected, so a date given through setDate before the dialog is
		// created is kept rather than replaced by initialDate or today.
		if (!initialized) {
            initToday();
        }
		// Years run from 1900 up to the current year, so a year's index is year minus 1900; for
		// example, 1990 sits at index 90.
		fillYears();
		// getYearIndex also sets maxMonth, which fillMonths below reads, so this call must come
		// first.
		yearAdapter = new NumberAdapter(context, years, getYearIndex(year));
		yearWheel.setVisibleItems(3);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(getYearIndex(year));

		fillMonths(maxMonth);
		// getMonthIndex calls updateDayCount, which sets the maxDay that fillDays uses next.
		monthAdapter = new NumberAdapter(context, months, getMonthIndex(month));
		monthWheel.setVisibleItems(3);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(getMonthIndex(month));

		fillDays(maxDay);
		dayAdapter = new NumberAdapter(context, days, day - 1);
		dayWheel.setVisibleItems(3);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(day - 1);

		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String newItem = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(newItem, yearAdapter);
				year = Integer.parseInt(newItem);
				// Called only for its side effect of recomputing maxMonth for the new year; the
				// returned index is discarded.
				getYearIndex(year);

				int oldYear = Integer.parseInt(years.get(oldValue));
				int newYear = Integer.parseInt(years.get(newValue));
				// A move to or from the current year changes the month cap, so the month list is
				// rebuilt. Otherwise only February can change length. For example, with month 2,
				// moving from 2019 to 2020 gives maxDay 29 and rebuilds the days.
				if (oldYear == getCurrentYear() || newYear == getCurrentYear()) {
					onYearChanged();
				} else if (month == 2 && (isLeapYear(oldYear) || isLeapYear(newYear))) {
					updateDayCount(year, month);
					onMonthChanged();
				}
			}
		});

		// When a scroll ends, all recorded item views are recoloured by matching their text
		// against the item now at the centre.
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String newItem = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(newItem, yearAdapter);
			}
		});

		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String newItem = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				// getMonthIndex is called for its updateDayCount side effect, so maxDay matches
				// the new month before onMonthChanged rebuilds the days.
				month = Integer.parseInt(newItem);
				highlightSelected(newItem, monthAdapter);
				getMonthIndex(Integer.parseInt(newItem));
				onMonthChanged();
			}
		});

		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String newItem = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(newItem, monthAdapter);
			}
		});

		dayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String newItem = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(newItem, dayAdapter);
				// Only the stored day changes; nothing else depends on it until confirm.
				day = Integer.parseInt(newItem);
			}
		});

		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String newItem = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(newItem, dayAdapter);
			}
		});

	}

    private void onYearChanged() {
		/**
		 * 切换年份会影响到月份的最大值
		 */
		fillMonths(maxMonth);
		// If the old month is past the new cap, the wheel moves to the last allowed month, but
		// this.month keeps its old value. For example, with maxMonth 5 and month 9, the wheel goes
		// to index 4.
		monthAdapter = new NumberAdapter(context, months, month > maxMonth ? maxMonth - 1 : month - 1);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(month > maxMonth ? maxMonth - 1 : month - 1);

		// Days are recomputed only when the stored month is still within range.
		if(month <= maxMonth) {
			updateDayCount(year, month);
			onMonthChanged();
		}

    }

    private void onMonthChanged() {
		/**
		 * 切换月份会影响到日期的最大值
		 */
		fillDays(maxDay);
		// The day wheel is clamped the same way: day 31 moving into a 30-day month lands on index
		// 29, while this.day is left unchanged.
		dayAdapter = new NumberAdapter(context, days, day > maxDay ? maxDay - 1 : day - 1);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(day > maxDay ? maxDay - 1 : day - 1);
    }

    public void fillYears() {
		// Appends without clearing, unlike fillMonths and fillDays.
		for (int i = 1900; i <= getCurrentYear(); i++) {
			years.add(i + "");
		}
	}

	/**
	 * The parameter shadows the month field. The list is cleared and refilled with 1 through the
	 * given count.
	 */
	public void fillMonths(int month) {
		months.clear();
		for (int i = 1; i <= month; i++) {
			months.add(i + "");
		}
	}

	public void fillDays(int day) {
		days.clear();
		for (int i = 1; i <= day; i++) {
			days.add(i + "");
		}
	}

    @Override
    public void onClick(View view) {
        if (view == confirmView) {
            if (listener != null) {
                // Joins the year, month and day with hyphens, passing month and day through
                // DateUtils.padZero. Both buttons then dismiss, with exceptions swallowed.
                String date = year + "-" + DateUtils.padZero(month) + "-" + DateUtils.padZero(day);
                listener.onDateSelected(this, date);
            }
        }
        try {
            dismiss();
        } catch (Exception e) {
        }
    }


	/**
	 * Recolours only the TextViews the adapter has recorded: the matching text is drawn black and
	 * every other one grey.
	 */
	public void highlightSelected(String selected, NumberAdapter adapter) {
		int i = 0;
		ArrayList<View> itemViews = adapter.itemViews;
		final int count = itemViews.size();
		while (i < count) {
			TextView itemView = (TextView) itemViews.get(i);
			if (selected.equals(itemView.getText().toString())) {
				itemView.setTextColor(Color.parseColor("#000000"));
			} else {
				itemView.setTextColor(Color.parseColor("#656565"));
			}
			i++;
		}
	}

	public int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public int getCurrentMonth() {
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 初始日期，默认为今天
	 */
	public void initToday() {
		setDate(initialDate == null ? Calendar.getInstance() : DateUtils.parseCalendar(initialDate));
	}

	public void setDate(Calendar calendar) {
		initSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	private void initSelected(int year, int month, int day) {
		// Setting initialized here stops onCreate from overriding this date. maxMonth and maxDay
		// are then derived from the new year and month.
		initialized = true;
		this.year = year;
		this.month = month;
		this.day = day;
		if (year == getCurrentYear()) {
			this.maxMonth = getCurrentMonth();
		} else {
			this.maxMonth = 12;
		}
		updateDayCount(year, month);
	}

	/**
	 * 返回年份在列表中的位置，并更新最大月份
	 */
	public int getYearIndex(int year) {
		// Recomputes maxMonth as a side effect. It returns year minus 1900 for years from 1900 to
		// the current year, and the total count of years for anything outside that range.
		int index;
		if (year != getCurrentYear()) {
			this.maxMonth = 12;
		} else {
			this.maxMonth = getCurrentMonth();
		}
		index = 0;
		for (int i = 1900; i <= getCurrentYear(); i++) {
			if (i == year) {
				return index;
			}
			index++;
		}
		return index;
	}

	public int getMonthIndex(int month) {
		// Updates maxDay for the stored year. The loop stops below maxMonth, so the result is
		// month minus 1 when month is below maxMonth and maxMonth minus 1 otherwise; for example,
		// month 12 with maxMonth 12 gives 11.
		updateDayCount(this.year, month);
		int index = 0;
		for (int i = 1; i < this.maxMonth; i++) {
			if (month == i) {
				return index;
			}
			index++;
		}
		return index;
	}

	public boolean isLeapYear(int year) {
		// Gregorian rule after 1582 and every fourth year before it. For example, 1900 is not a
		// leap year and 2000 is.
		if (year > gregorianCutoverYear) {
			return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
		} else {
			return (year % 4 == 0);
		}
	}

	private transient int gregorianCutoverYear = 1582;

	/**
	 * 计算该月的最大天数
	 */
	public void updateDayCount(int year, int month) {
		// Any month outside 1 to 12 falls to the default of 31 days.
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12: {
				this.maxDay = 31;
				break;
			}
			case 4:
			case 6:
			case 9:
			case 11: {
				this.maxDay = 30;
				break;
			}
			case 2: {
				if (isLeapYear(year)) {
					this.maxDay = 29;
				} else {
					this.maxDay = 28;
				}
				break;
			}
			default: {
				this.maxDay = 31;
			}
		}
		// In the current month the day list stops at today; on the 15th, maxDay becomes 15.
		if (year == getCurrentYear() && month == getCurrentMonth()) {
			this.maxDay = getCurrentDay();
		}
	}

    /***
     * 日期选择的监听
     *
     */
    public interface DatePickCallback {
        void onDateSelected(DatePickerDialog dialog, String date);
    }

	/**
	 * Unlike the area adapter, this one colours items itself: the index fixed at construction is
	 * drawn black and all others grey. Each TextView it fills is recorded for highlightSelected.
	 */
	private class NumberAdapter extends BaseWheelTextAdapter {

		ArrayList<String> items;
		private ArrayList<View> itemViews = new ArrayList<>();
		int selectedIndex;

		protected NumberAdapter(Context context, ArrayList<String> items, int selectedIndex) {
			super(context, R.layout.gd, R.id.wa);
			this.items = items;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public View getItem(int index, View view, ViewGroup parent) {
			if (index >= 0 && index < getItemsCount()) {
				if (view == null) {
					view = inflateView(itemResourceId, parent);
				}
				TextView textView = getTextView(view, itemTextResourceId);
				if (!itemViews.contains(textView)) {
					itemViews.add(textView);
				}
				if (textView != null) {
					CharSequence text = getItemText(index);
					if (text == null) {
						text = "";
					}
					textView.setText(text);

					if (index == selectedIndex) {
						textView.setTextColor(Color.parseColor("#000000"));
					} else {
						textView.setTextColor(Color.parseColor("#656565"));
					}

					if (itemResourceId == -1) {
						configureTextView(textView);
					}
				}
			} else {
				view = null;
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// A null entry becomes the text "null" because of the concatenation.
			return items.get(index) + "";
		}

	}



}
