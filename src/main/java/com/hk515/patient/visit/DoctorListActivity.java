/*
 * Shows a hospital's doctors for consultation or registration, one page of 20 at a time, filtered
 * by department, district, sort order and calendar dates. initData reads the intent extras into
 * typeKey and doctorListType, then starts the first doctor page plus the department or area list,
 * the server date and the release-ticket hint. Every filter change leads to loadDoctors with
 * startIndex 0, using the shared fields secondLevelDepId, districtId, doctorSort,
 * selectedDateArray and onlyWithScheduling. A bottom pull sets loadingMore so the response is
 * appended instead. The department list is written to a cache on destroy and read back when its
 * request fails.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.CaptureActivity;
import com.hk515.patient.advice.SearchActivity;
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseDoctorListAdapter;
import com.hk515.patient.base.BaseListAdapter;
import com.hk515.patient.base.SortBaseActivity;
import com.hk515.patient.base.ViewHolder;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.CalenderItem;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalDepartment;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.PopupUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生列表
 */
public class DoctorListActivity extends SortBaseActivity implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener, TitleBar.FunctionClickListener, TitleBar.ImageClickListener {
	/** 挂号预约 */
	private static final int TYPE_FOR_REGISTRATION = 238;
	/** 今日挂号 */
	private static final int TYPE_FOR_TODAY_REGISTRATION = 255;
	/** 远程诊疗 */
	private static final int TYPE_FOR_REMOTE_TREATMENT = 2;

	/**
	 * Parsed from the id of the chosen sort option and sent as orderBy; 0 is the first entry of
	 * the sort list.
	 */
	private int doctorSort = 0;// 默认排序
	/** 医生列表类型 1：咨询 2：挂号 */
	public static int doctorListType;
	/** 医生列表 */
	private List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();
	/** 科室列表（服务器数据） */
	private ArrayList<HospitalDepartment> departments = new ArrayList<HospitalDepartment>();
	/** 专业科室ID */
	private String professionalDepId;
	/** 下属科室ID */
	private String childDepId;
	/** 第二层科室ID */
	private String secondLevelDepId;
	/** 第一层科室ID */
	private String fatherDepId;
	/** 页面标题 */
	private String pageTitle;
	/** 是否正在加载更多，默认为false */
	private boolean loadingMore = false;
	/** 当前日期 */
	private Date currentDate = new Date(System.currentTimeMillis());
	/**
	 * Looked up again from popupView each time the calendar opens.
	 */
	private GridView calendarGrid;
	/** 区域ID */
	private int districtId = 0;
	/** 是否只显示有排班的医生，默认为false */
	private boolean onlyWithScheduling = false;

	/** 选择的日期 */
	private List<String> selectedDates;

	/**
	 * Committed copy of selectedDates, set when the calendar closes; null means no schedulingDates
	 * parameter is sent. For today registration it holds only today, but loadDoctors skips it for
	 * that type.
	 */
	private String[] selectedDateArray;
	/** 页面进入类型 */
	private int typeKey;
	/** 是否需要显示医院等级 */
	private boolean showHospitalLevel;
	/** 是否为今日挂号 */
	private boolean isTodayRegistration = false;

	/**
	 * Read from "HOS_ID"; sent with every request and part of both department cache keys.
	 */
	private String hospitalId;
	/**
	 * Used as the page title instead of pageTitle.
	 */
	private String hospitalName;
	/** 城市ID */
	private int cityId;
	/** ListView头，占位用 */
	private View headerSpacer;
	/**
	 * Inflated once at the end of initData and reused by every calendar popup, so its click
	 * listeners and grid adapter are bound again on each showing.
	 */
	private View popupView;
	/** 底部视图 */
	private View footerView;
	/** 科室列表 */
	private List<ArrayList<OptionItem>> departmentOptions;
	/** 被选中的科室 */
	private int selectedDepIndex;
	/** 是否已经加载了科室信息 */
	private boolean departmentsLoaded;
	/** 标题栏底部在窗口中的位置 */
	private int[] windowLocation;
	/**
	 * Last entry read from the department cache; the area request's failure callbacks also read
	 * it.
	 */
	private CacheObject cachedDepartments;
	/** 科室网络请求是否已失败 */
	private boolean departmentsFetchFailed;
	/** 只影响上次日历弹窗的变化判断，本次弹窗完成后无论怎样都设置为本次结果 */
	private boolean previousOnlyWithScheduling = false;

	/**
	 * Created only by a first-page success; the load-more branch calls notifyDataSetChanged on it,
	 * so appending depends on an earlier first page having arrived.
	 */
	private BaseDoctorListAdapter doctorAdapter;

	/**
	 * Sets up the header spacer and footer view; the option bars, listView and titleBar come from
	 * the base class.
	 */
	@Override
	protected void initView() {
		// Cleared before the base initView runs, so the base call sees false.
		autoInit = false;
		super.initView();
		titleBar.setImageClickListener(this);
		// Zero-height, non-selectable header; initData removes it again when typeKey is 1.
		headerSpacer = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				0);
		headerSpacer.setLayoutParams(params);
		// Passing null data and false keeps the header from being clicked as a list item.
		listView.addHeaderView(headerSpacer, null, false);

		// Empty footer, attached only when a first page comes back empty.
		footerView = new View(this);
	}

	/**
	 * Reads the entry extras, adjusts the title bar and option bars to the page type, starts the
	 * first requests, and wires the sort bar, touch tracking, pull-to-refresh and the title bar
	 * position.
	 */
	@Override
	public void initData() {
		// Without extras none of the fields below are set, yet the first doctor page is still
		// requested with defaults such as a null hospitalId and typeKey 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			hospitalId = extras.getString("HOS_ID");
			hospitalName = extras.getString("HOS_NAME");
			cityId = extras.getInt("CITY_ID");
			typeKey = extras.getInt("TYPE_KEY");
			// NEED_SHOW_HOS_LEVEL defaults to true. When it is false, typeKey is replaced whatever
			// TYPE_KEY held: IS_TODAY_REG true gives 255, otherwise 238.
			showHospitalLevel = extras.getBoolean("NEED_SHOW_HOS_LEVEL", true);
			isTodayRegistration = extras.getBoolean("IS_TODAY_REG", false);
			if(!showHospitalLevel) {
				// 不显示医院等级时，根据是否今日挂号确定类型
				if(isTodayRegistration) {
					typeKey = TYPE_FOR_TODAY_REGISTRATION;
				} else {
					typeKey = TYPE_FOR_REGISTRATION;
				}
			}
			// Type 1 hides every filter and sort control and forces showHospitalLevel off, so the
			// sort list below never gets the hospital-level entry.
			if (typeKey == 1) {
				showHospitalLevel = false;
				firstOptionBar.setVisibility(View.GONE);
				secondOptionBar.setVisibility(View.GONE);
				thirdOptionBar.setVisibility(View.GONE);
				filterContainer.setVisibility(View.GONE);
				sortContainer.setVisibility(View.GONE);
				listView.removeHeaderView(headerSpacer);
			}

			// 2 selects the registration page code; any other value selects the consultation one.
			doctorListType = extras.getInt("DOCTOR_LIST_TYPE");
			setPageCode(doctorListType == 2 ? "YSLB1100" : "YSLB1200");
			// Created only when extras exist; the calendar adapter and its dismiss handler read
			// and write this list.
			selectedDates = new LinkedList<String>();
			pageTitle = "";
			// Consultation lists show the two title icons. All other lists get a "日期" function
			// text with this activity as its listener, and request the release-ticket hint.
			if (doctorListType == 1) {
				pageTitle = "咨询医生列表";
				titleBar.showRightIcon();
				titleBar.showSecondIcon();
			} else {
				titleBar.setFunctionText("日期");
				titleBar.setFunctionClickListener(this);
				pageTitle = "挂号医生列表";
				fetchReleaseTicketHint();
			}

			// 今日挂号时，设置时间为系统当天
			if (isTodayRegistration) {
				// Today registration fixes the date to today in yyyy-MM-dd, blanks and detaches
				// the date button so the calendar cannot open, and turns the scheduling-only
				// filter off.
				currentDate = new Date(System.currentTimeMillis());
				selectedDateArray = new String[]{new SimpleDateFormat("yyyy-MM-dd").format(currentDate)};
				titleBar.setFunctionTextEnable(false);
				titleBar.setFunctionText("");
				titleBar.setFunctionClickListener(null);
				onlyWithScheduling = false;
			}

			titleBar.setTextTitle(hospitalName);
			// Both ids are reset to empty before an extra may supply the second-level id.
			secondLevelDepId = "";
			fatherDepId = "";

			// Types 1 and 2 take their department from the extras and never fetch the department
			// list; type 2 also loads the districts of the current city. Every other type asks the
			// server for departments.
			if (typeKey == 1 || typeKey == 2) {
				secondLevelDepId = extras.getString("SECOND_LEVEL_DEP_ID", "");
				if (typeKey == 2) {
					loadAreaOptions(Integer.parseInt(CityUtils.getCityId(DensityUtils.getContext())));
				}
			} else {
				fetchDepartments();
			}
			// 获取服务器当前日期，供日历使用
			fetchServerDate();
		}
		// First request: page 0 of 20 with the loading view, under the filters set above.
		DialogUtils.showLoading(this);
		loadDoctors(0, 20, true, secondLevelDepId, fatherDepId, districtId, doctorSort/* 排序 */);
		// 埋点
		firstOptionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These touch listeners only log an event on ACTION_DOWN and return false, so the
				// option bars still handle the touch themselves.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (TYPE_FOR_REMOTE_TREATMENT == typeKey) {
						EventTracker.getInstance().onEvent("JZ180011");
					} else if (TYPE_FOR_REGISTRATION == typeKey) {
						EventTracker.getInstance().onEvent("HM120021");
					} else if (TYPE_FOR_TODAY_REGISTRATION == typeKey) {
						EventTracker.getInstance().onEvent("HM110011");
					}
				}
				return false;
			}
		});
		// 埋点
		secondOptionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (TYPE_FOR_REMOTE_TREATMENT == typeKey) {
						EventTracker.getInstance().onEvent("JZ180021");
					} else if (TYPE_FOR_REGISTRATION == typeKey) {
						EventTracker.getInstance().onEvent("HM120031");
					} else if (TYPE_FOR_TODAY_REGISTRATION == typeKey) {
						EventTracker.getInstance().onEvent("HM110021");
					}
				}
				return false;
			}
		});
		// Ids 0 and 1 are always offered; 2 only for consultation lists, 3 only when hospital
		// level is shown. sortItems is a shared field that the department and area builders later
		// replace.
		sortItems = new ArrayList<OptionItem>();
		sortItems.add(new OptionItem("0", "智能排序"));
		sortItems.add(new OptionItem("1", "职称最高"));
		if (doctorListType == 1) {
			sortItems.add(new OptionItem("2", "评价最高"));
		}
		if (showHospitalLevel) {
			sortItems.add(new OptionItem("3", "医院等级"));
		}
		// The sort bar is wired for every type except 1, whose bars were hidden above.
		if (typeKey != 1) {
			secondOptionBar.setSingleOptions(sortItems, bottomView,
					new TopOptionBar.ItemSelectListener() {

						@Override
						public void onItemSelected(String value) {
							if (TYPE_FOR_REMOTE_TREATMENT == typeKey) {
								EventTracker.getInstance().onEvent("JZ180022");
							} else if (TYPE_FOR_REGISTRATION == typeKey) {
								EventTracker.getInstance().onEvent("HM120032");
							} else if (TYPE_FOR_TODAY_REGISTRATION == typeKey) {
								EventTracker.getInstance().onEvent("HM110022");
							}
							// Cancelling the pending request and clearing loadingMore makes the
							// new response replace the list instead of appending to it.
							doctorSort = Integer.parseInt(value);
							cancelRequest();
							loadingMore = false;
							DialogUtils.showLoading(DoctorListActivity.this);
							loadDoctors(0, 20, true, secondLevelDepId,
									fatherDepId, districtId, doctorSort);
						}
					});
		}

		// This activity receives both the top and the bottom pulls in onRefresh.
		refreshLayout.setOnRefreshListener(this);
		// 搜索标题栏坐标用于弹出日历偏移
		windowLocation = new int[2];
		titleBar.getLocationInWindow(windowLocation);
		titleBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed on the first call, so the position is computed only once.
						titleBar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int titleHeight = titleBar.getHeight();
						titleBar.getLocationInWindow(windowLocation);
						windowLocation[1] += titleHeight;
					}
				});

		// Single popup layout shared by all calendar showings.
		popupView = getLayoutInflater().inflate(R.layout.ex, null);
	}

	/**
	 * Asks the server for its date so that the calendar starts from server time. Failures and
	 * errors are ignored, which keeps the local time set when the field was created.
	 */
	private void fetchServerDate() {
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onFailure(JSONObject object, String status) {
				// doNothing
			}

			@Override
			public void onError(String status) {
				// doNothing
			}

			@Override
			public void onSuccess(JSONObject object, JSONObject json, String status) {
				// Only the text before the first space is parsed, as yyyy-MM-dd; any parse failure
				// falls back to the device clock.
				String[] strings = object.optString("currentDate").split(" ");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					currentDate = formatter.parse(strings[0]);
				} catch (ParseException e) {
					// 若服务器返回非正常日期，采用本地时间
					e.printStackTrace();
					currentDate =  new Date(System.currentTimeMillis());
				}
			}
		};
		RequestBuilder request = new RequestBuilder();
		request.setCallback(callback).setContext(this);
		RequestManager.getInstance(this).getCurrentDate(request);
	}

	/**
	 * Requests the ticket-release hint for every type except remote treatment.
	 */
	private void fetchReleaseTicketHint() {
		// 今日挂号放号提示
		if (typeKey != TYPE_FOR_REMOTE_TREATMENT) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("hospitalId", hospitalId);
			// The two registration types send schedulingType 1 for booking or 2 for today; other
			// types send the key with a null value.
			if (typeKey == TYPE_FOR_TODAY_REGISTRATION || typeKey == TYPE_FOR_REGISTRATION) {
				//schedulingType - 1:挂号预约,2.今日挂号
				final int schedulingType = !isTodayRegistration ? 1 : 2;
				params.put("schedulingType", schedulingType);
			} else {
				params.put("schedulingType", null);
			}
			ResponseCallback responseCallback = new ResponseCallback() {

				@Override
				public void onFailure(JSONObject object, String status) {

				}

				@Override
				public void onError(String status) {

				}

				@Override
				public void onSuccess(JSONObject object, JSONObject json, String status) {
					// countText is shown only when the server sets isShowNextHaoYuan and gives
					// non-empty release text; nothing here hides it again.
					if (object != null && object.optBoolean("isShowNextHaoYuan")) {
						String str = object.optString("releaseTicketDateTime");
						if (!StringUtils.isEmpty(str)) {
							countText.setVisibility(View.VISIBLE);
							countText.setText(str);
						}
					}
				}
			};
			RequestBuilder requestBuilder = new RequestBuilder();
			requestBuilder.setContext(this).setCallback(responseCallback).setParams(params);
			RequestManager.getInstance(this).getReleaseTicketInfo(requestBuilder);
		}
	}

	/**
	 * Fallback for the department list: reads the cache entry under the key for the current list
	 * type and builds the filter from it when it is still valid.
	 */
	private void loadCachedDepartments() {
		if (doctorListType == 2) {
			cachedDepartments = CacheManager.getInstance(DensityUtils.getContext()).getCache(
					CacheKeyUtils.getKey("", hospitalId + "REG_DOC_KEY", false));
		} else if (doctorListType == 1) {
			cachedDepartments = CacheManager.getInstance(DensityUtils.getContext())
					.getCache(CacheKeyUtils.getKey("", hospitalId + "HK_DOC_KEY", false));
		}
		// buildDepartmentOptions always adds the "全部科室" entry, so the size check that follows
		// passes after a cache hit.
		if (cachedDepartments != null) {
			if (!cachedDepartments.isOutOfDate()) {
				departments = (ArrayList<HospitalDepartment>) cachedDepartments.getObject();
				buildDepartmentOptions();
				if (sortItems.size() > 0) {
					setupDepartmentFilter();
				}
			} else if (!departmentsFetchFailed) {
				fetchDepartments();
			}
		} else if (!departmentsFetchFailed) {
			fetchDepartments();
		}
	}

	/**
	 * Loads the districts under the given parent code into the first option bar; each selection
	 * reloads the list for that district.
	 */
	private void loadAreaOptions(int districtCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", districtCode);
		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onFailure(JSONObject object, String status) {
				if (cachedDepartments != null) {
					firstOptionBar.setVisibility(View.VISIBLE);
					sortItems = (ArrayList<OptionItem>) cachedDepartments.getObject();
					firstOptionBar.setSingleOptions(sortItems, bottomView,
							new TopOptionBar.ItemSelectListener() {

								@Override
								public void onItemSelected(String value) {
									districtId = Integer.parseInt(value);
									refreshList();
								}
							});
				}
			}

			@Override
			public void onError(String status) {
				if (cachedDepartments != null) {
					firstOptionBar.setVisibility(View.VISIBLE);
					sortItems = (ArrayList<OptionItem>) cachedDepartments.getObject();
					firstOptionBar.setSingleOptions(sortItems, bottomView,
							new TopOptionBar.ItemSelectListener() {

								@Override
								public void onItemSelected(String value) {
									districtId = Integer.parseInt(value);
									refreshList();
								}
							});
				}
			}

			@Override
			public void onSuccess(JSONObject object, JSONObject json, String status) {
				// Set even though this fills areas, not departments; onDestroy still saves only a
				// non-empty departments list.
				departmentsLoaded = true;
				JSONArray array = json.optJSONArray("data");
				if (array != null) {
					firstOptionBar.setVisibility(View.VISIBLE);
					sortItems = new ArrayList<OptionItem>();
					// The leading "全城" entry has id 0, which loadDoctors sends as an empty
					// districtId.
					sortItems.add(new OptionItem("0", "全城"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						sortItems.add(new OptionItem(jsonObject
								.optString("areaId"), jsonObject
								.optString("areaName")));
					}
					firstOptionBar.setSingleOptions(sortItems, bottomView,
							new TopOptionBar.ItemSelectListener() {

								@Override
								public void onItemSelected(String value) {
									if (TYPE_FOR_REMOTE_TREATMENT == typeKey) {
										EventTracker.getInstance().onEvent("JZ180012");
									}
									// The area id is parsed as an int, so a non-numeric areaId
									// would throw here.
									districtId = Integer.parseInt(value);
									refreshList();
								}
							});
				}
			}

		};
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setContext(this).setParams(params).setCallback(responseCallback);
		RequestManager.getInstance(this).getAreaList(requestBuilder);
	}

	/**
	 * Opens the search screen with search type 2 and the current list type.
	 */
	@Override
	public void openSearch() {
		Bundle bundle = new Bundle();
		bundle.putInt("SEARCH_TYPE", 2);
		bundle.putInt("DOC_TYPE", doctorListType);
		IntentUtils.startWithBundle((Activity) this, SearchActivity.class, bundle);
	}

	@Override
	public void openCapture() {
		IntentUtils.start(this, CaptureActivity.class);
	}

	/**
	 * Resets to page 0 for a new district; both pull directions are enabled again because the new
	 * filter may have more pages.
	 */
	private void refreshList() {
		DialogUtils.showLoading(this);
		cancelRequest();
		loadDoctors(0, 20, true, secondLevelDepId, fatherDepId, districtId,
				doctorSort);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		loadingMore = false;
	}

	/**
	 * Requests the hospital's departments; the endpoint and the response parser both depend on
	 * doctorListType, and types other than 1 or 2 send nothing.
	 */
	private void fetchDepartments() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalId", hospitalId);
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public void onFailure(JSONObject object, String status) {
				// Failures set the flag first, so loadCachedDepartments will not start another
				// fetch.
				departmentsFetchFailed = true;
				loadCachedDepartments();
			}

			@Override
			public void onError(String status) {
				departmentsFetchFailed = true;
				loadCachedDepartments();
			}

			// Options are built only when the parser yields departments. Otherwise
			// departmentOptions stays null, and setupDepartmentFilter just shows the bar without
			// any choices.
			@Override
			public void onSuccess(JSONObject object, JSONObject json, String status) {
				departmentsLoaded = true;
				if (doctorListType == 2) {
					GetEntity.getDepartmentList(json, departments);
				} else if (doctorListType == 1) {
					GetEntity.getAdviceDepList(json, departments);
				}
				if (departments.size() > 0) {
					buildDepartmentOptions();
				}
				// If no departments were built, sortItems may still hold the sort list from
				// initData.
				if (sortItems.size() > 0) {
					setupDepartmentFilter();
				}
			}
		};
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setParams(params).setContext(this).setCallback(callback);
		RequestManager requestManager = RequestManager.getInstance(this);
		if (doctorListType == 2) {
			requestManager.getDepartmentList(requestBuilder);
		} else if (doctorListType == 1) {
			requestManager.getAdviceDepartmentList(requestBuilder);
		}
	}

	/**
	 * Fills the first option bar with a two-level department picker; nothing happens for type 1.
	 */
	private void setupDepartmentFilter() {
		if (typeKey != 1) {
			firstOptionBar.setVisibility(View.VISIBLE);
			if ((sortItems != null) && (sortItems.size() > 0)
					&& (departmentOptions != null)
					&& (departmentOptions.size() > 0)) {
				// The first level shows the department names in sortItems, and the second shows
				// the departmentOptions list at the same index; the title starts at the first
				// name.
				firstOptionBar.setDoubleOptions(bottomView,
						sortItems, departmentOptions.get(0), sortItems.get(0).getItemName(),
						new TopOptionBar.ListSelectListener() {

							@Override
							public void onFirstLevelSelected(TopOptionBar.DoubleListPopAdapter doubleListPopAdapter, int firstIndex) {
								// Switching the first level swaps in that department's children.
								doubleListPopAdapter.setData(departmentOptions.get(firstIndex));
							}

							@Override
							public void onSecondLevelSelected(int firstIndex, int secondIndex, TextView textTitle) {
								if (TYPE_FOR_REGISTRATION == typeKey) {
									EventTracker.getInstance().onEvent("HM120022");
								} else if (TYPE_FOR_TODAY_REGISTRATION == typeKey) {
									EventTracker.getInstance().onEvent("HM110012");
								}
								selectedDepIndex = firstIndex;
								ArrayList<OptionItem> depts = departmentOptions.get(firstIndex);
								// Picking child j of department i stores its child id and father
								// id; index 0 gives the all-departments item with empty ids.
								secondLevelDepId = depts.get(secondIndex).getChildDepId();
								fatherDepId = depts.get(secondIndex).getFatherDepId();
								// The list reloads only while the shared RefreshPage flag is set;
								// otherwise only the ids change and take effect on the next load.
								if (BaseActivity.RefreshPage) {
									cancelRequest();
									loadingMore = false;
									DialogUtils.showLoading(DoctorListActivity.this);
									loadDoctors(0, 20, true,
											secondLevelDepId, fatherDepId, districtId, doctorSort);
								}
							}

							@Override
							public void onPopupShow(TopOptionBar.DoubleListPopAdapter doubleListPopAdapter) {
								// Reopening the popup shows the children of the last confirmed
								// department, not the last one browsed.
								doubleListPopAdapter.setData(departmentOptions.get(selectedDepIndex));
							}
						});
			}
		}
	}

	/**
	 * Builds two parallel lists in which entry k of sortItems names the department whose children
	 * are entry k of departmentOptions; entry 0 is "全部科室". For departments A with 3 children and B
	 * with none, sortItems has 3 entries and the child lists have sizes 1, 3 and 0.
	 */
	private void buildDepartmentOptions() {
		departmentOptions = new ArrayList<ArrayList<OptionItem>>();
		sortItems = new ArrayList<OptionItem>();

		// "全部科室"对应的二级列表
		filterItems = new ArrayList<OptionItem>();
		// 添加最开始的"全部科室"
		sortItems.add(new OptionItem("", "全部科室"));

		// The all-departments choice uses empty ids for both levels.
		OptionItem firstItem = new OptionItem();
		firstItem.setItemId("");
		firstItem.setFatherDepId("");
		firstItem.setChildDepId("");
		firstItem.setItemName("全部科室");
		filterItems.add(firstItem);
		departmentOptions.add(filterItems);

		for (int i = 0; i < departments.size(); i++) {
			HospitalDepartment department = departments.get(i);
			// professionalDepId and childDepId are fields used here as scratch values.
			professionalDepId = department.getProfessionalDepartmentId();
			String professionalDepartmentName = department
					.getProfessionalDepartmentName();
			List<HospitalDepartment.ChildHospitalDepartment> childList = department
					.getChildList();

			filterItems = new ArrayList<OptionItem>();

			if (childList != null && childList.size() > 0) {
				for (int j = 0; j < childList.size(); j++) {
					HospitalDepartment.ChildHospitalDepartment child = childList
							.get(j);
					childDepId = child.getChildHospitalDepartmentId();
					String itemName = child.getChildHospitalDepartmentName();
					String ticketPoolName = child.getTicketPoolName();
					// Overwritten by each child's father id, so a department with children gets
					// its first-level id from its last child rather than from the department.
					professionalDepId = child
							.getFatherProfessionalDepartmentId();

					OptionItem filterItem = new OptionItem();
					filterItem.setItemId(childDepId);
					filterItem.setFatherDepId(professionalDepId);
					filterItem.setChildDepId(childDepId);
					filterItem.setItemName(itemName);
					filterItems.add(filterItem);
				}
			}
			// Added even when empty, so the index stays aligned with sortItems.
			departmentOptions.add(filterItems);
			sortItems.add(new OptionItem(professionalDepId, professionalDepartmentName));
		}
	}

	/**
	 * Requests one page of doctors under the current filters; the response replaces the list,
	 * appends to it, or shows the empty state, depending on loadingMore.
	 */
	private void loadDoctors(final int startIndex, int pageSize,
							 final boolean withLoading, String secondLevelDepId, String fatherDepId,
							 int districtId, int orderBy) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalId", hospitalId);
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		params.put("orderBy", orderBy);
		params.put("doctorType", doctorListType);
		// The department id goes under professionDepartmentId for remote treatment or
		// consultation, and under hospitalDepartmentId otherwise.
		if (TYPE_FOR_REMOTE_TREATMENT == typeKey || doctorListType == 1) {
			params.put("professionDepartmentId", secondLevelDepId);
		} else {
			params.put("hospitalDepartmentId", secondLevelDepId);
		}
		params.put("cityId", cityId);
		// Committed calendar dates are sent as a JSON array unless this is today registration.
		if (selectedDateArray != null && TYPE_FOR_TODAY_REGISTRATION != typeKey) {
			JSONArray jsonArray = new JSONArray();
			for (String str : selectedDateArray) {
				jsonArray.put(str);
			}
			params.put("schedulingDates", jsonArray);
		}
		params.put("districtId", districtId);
		// District 0, the "全城" choice, is sent as an empty string.
		if (districtId == 0) {
			params.put("districtId", "");
		}
		params.put("isHaveSchedulingOnly", onlyWithScheduling);
		//schedulingType - 1:挂号预约,2:今日挂号
		if (TYPE_FOR_TODAY_REGISTRATION == typeKey) {
			params.put("schedulingType", 2);
		} else if(TYPE_FOR_REGISTRATION == typeKey) {
			params.put("schedulingType", 1);
		}
		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onFailure(JSONObject object, String status) {
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String status) {
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(JSONObject object, JSONObject json, String status) {
				// The response counts as empty when either array is missing or both together have
				// no entries.
				JSONArray doctorArray = object.optJSONArray("doctorUserEs");
				JSONArray appointmentDoctorArray = object
						.optJSONArray("appointmentDoctorEs");
				if ((doctorArray == null) || (appointmentDoctorArray == null)
						|| (doctorArray.length() + appointmentDoctorArray.length() <= 0)) {
					// An empty load-more only shows a toast. An empty first page clears the list
					// and shows the empty state. Both then allow only the top pull.
					if (loadingMore) {
						ToastUtils.show("没有更多数据了");
						loadingMore = false;
					} else {
						listView.addFooterView(footerView, null, false);
						if (doctors != null) {
							doctors.clear();
						}
						DialogUtils.showEmpty(DoctorListActivity.this);
					}
					// 没有数据时不能再加载更多
					refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
				} else if (!loadingMore) {
					doctors.clear();
					GetEntity.getDocList(json, doctors, doctorListType);

					int pageType = 0;
					if (typeKey == TYPE_FOR_TODAY_REGISTRATION) {
						// 今日挂号
						pageType = 2;
					} else if (typeKey == TYPE_FOR_REGISTRATION) {
						// 挂号预约
						pageType = 1;
					}

					doctorAdapter = new BaseDoctorListAdapter(doctors,
							DoctorListActivity.this, doctorListType, showHospitalLevel, pageType);
					listView.setAdapter(doctorAdapter);
					if (doctors.size() < 20) {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					} else {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
					}
				} else {
					// 判断加载出来的数量是否小于20，是则不能再加载更多
					int preSize = doctors.size();
					GetEntity.getDocList(json, doctors, doctorListType);
					int nowSize = doctors.size();
					if (nowSize - preSize < 20) {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					}
					doctorAdapter.notifyDataSetChanged();
				}

				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// All three callbacks stop the refresh spinner, so a pull never stays spinning.
				refreshLayout.setRefreshing(false);
			}
		};
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setCallback(responseCallback);
		requestBuilder.setParams(params);
		requestBuilder.setContext(this);
		// Only bottom loads pass false, so appending shows no full loading view.
		if (withLoading) {
			requestBuilder.setLoadingView(findViewById(R.id.a2c));
		}
		RequestManager.getInstance(this).getDoctorList(requestBuilder, loadingMore);
	}

	/**
	 * After the base teardown, saves a non-empty department list loaded during this visit under
	 * the same per-hospital, per-type key that loadCachedDepartments reads, with a lifetime of 60
	 * * 60.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (departmentsLoaded && null != departments && departments.size() > 0) {
			if (doctorListType == 2) {
				CacheManager.getInstance(DensityUtils.getContext()).putCache(
						CacheKeyUtils.getKey("", hospitalId + "REG_DOC_KEY", false),
						departments, 60 * 60);
			} else if (doctorListType == 1) {
				CacheManager.getInstance(DensityUtils.getContext()).putCache(
						CacheKeyUtils.getKey("", hospitalId + "HK_DOC_KEY", false),
						departments, 60 * 60);
			}
		}
	}

	/**
	 * TOP reloads page 0 and, for registration lists, the release hint. BOTTOM requests the next
	 * page starting at the current count, so 40 loaded doctors give startIndex 40.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		switch (direction) {
			case TOP:
				loadingMore = false;
				loadDoctors(0, 20, true, secondLevelDepId, fatherDepId, districtId, doctorSort);
				if (doctorListType == 2) {
					fetchReleaseTicketHint();
				}
				break;
			case BOTTOM:
				loadingMore = true;
				// loadingMore is set before the request so that the response is appended.
				loadDoctors(doctors.size(), 20, false, secondLevelDepId, fatherDepId, districtId, doctorSort);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the calendar under the title bar. Taps only change selectedDates; the dismiss handler
	 * below commits them and reloads only if something changed.
	 */
	@Override
	public void showCalendarPopup() {
		trackClick("1");
		PopupUtils.showCalendar(titleBar, this, popupView, windowLocation,
				new PopupUtils.OnCalendarDismissListener() {
					@Override
					public void onDismiss() {
						// previousDates keeps the last committed array, so the comparison is
						// against what the list currently shows.
						int timeChanged = 0;
						String[] previousDates = selectedDateArray;
						//更新变量，再判断，之后可以直接提交当前
						if (selectedDates.size() > 0) {
							selectedDateArray = selectedDates.toArray(new String[selectedDates.size()]);
						} else {
							selectedDateArray = null;
						}
						// 检查日历是否有变化。没有变化则不提交
						if (previousDates == selectedDateArray) {
							if (previousOnlyWithScheduling == onlyWithScheduling) {
								timeChanged = 0;
							} else {
								timeChanged = 1;
							}
						} else if (previousDates == null || selectedDateArray == null
								|| previousDates.length != selectedDateArray.length) {
							timeChanged = 1;
						} else {
							// With equal counts, the union keeps that count only when the contents
							// match: {a,b} against {a,c} gives 3, not 2, so the list reloads.
							Set<String> compare = new HashSet<String>();
							// 尝试加入两组对比，两组长度一致，不相等则加入后长度不一致
							compare.addAll(Arrays.asList(previousDates));
							compare.addAll(Arrays.asList(selectedDateArray));
							if (compare.size() == previousDates.length) {
								timeChanged = 0;
							} else {
								timeChanged = 1;
							}
						}
						// Recorded on every close, whether or not the list reloads.
						previousOnlyWithScheduling = onlyWithScheduling;
						if(timeChanged != 0){
							DialogUtils.showLoading(DoctorListActivity.this);
							loadingMore = false;
							loadDoctors(0, 20, true, secondLevelDepId, fatherDepId, districtId, doctorSort);
						}
					}
				});

		// The views are found again on each showing because they live in the shared popupView;
		// their taps go to onClick.
		calendarGrid = (GridView) popupView.findViewById(R.id.v2);
		TextView tvConfirm = (TextView) popupView.findViewById(R.id.rn);
		TextView tvThirtyDay = (TextView) popupView.findViewById(R.id.t8);
		TextView tvNotNullScheduling = (TextView) popupView.findViewById(R.id.a3s);

		tvConfirm.setOnClickListener(this);
		tvThirtyDay.setOnClickListener(this);
		tvNotNullScheduling.setOnClickListener(this);

		DateUtils dateUtils = new DateUtils();
		LinkedList<CalenderItem> calendarList = new LinkedList<CalenderItem>();
		// Starts at currentDate, which is the server date if that request already succeeded.
		buildCalendarDays(currentDate, dateUtils, calendarList);

		CalendarAdapter cAdapter = new CalendarAdapter(this, calendarList,
				R.layout.cu);
		calendarGrid.setAdapter(cAdapter);
	}

	/**
	 * 日历适配器
	 */
	class CalendarAdapter extends BaseListAdapter {

		/**
		 * Binds CalenderItem rows through the shared ViewHolder base adapter.
		 */
		public CalendarAdapter(Context context, List<CalenderItem> sources, int layoutId) {
			super(context, sources, layoutId);
		}

		@Override
		public void refreshView(ViewHolder holder, Object source) {
			bindCalendarItem(holder, (CalenderItem) source);
		}

		/**
		 * Draws one calendar cell and toggles its selection in the shared selectedDates list.
		 */
		public void bindCalendarItem(final ViewHolder holder, final CalenderItem item) {
			final TextView tv_day = (TextView) holder.getView(R.id.wa);
			final TextView tv_month = (TextView) holder.getView(R.id.wb);
			final RelativeLayout backgroundView = (RelativeLayout) holder.getView(R.id.w_);

			tv_day.setText(item.getDay());

			if (!item.isShowMonth()) {
				tv_month.setVisibility(View.GONE);
			} else {
				tv_month.setVisibility(View.VISIBLE);
				tv_month.setText(DateUtils.getMonthText(item.getMonth()));
			}

			// Padding days before the first day are greyed out and disabled, so they cannot be
			// picked.
			if (item.isOverdue()) {
				tv_day.setTextColor(getResources().getColor(R.color.c2));
				holder.getConvertView().setEnabled(false);
			} else {
				tv_day.setTextColor(getResources().getColor(R.color.c1));
				holder.getConvertView().setEnabled(true);
			}

			// Cells whose date is already selected are highlighted again, which keeps the
			// selection across reopening the popup.
			if (selectedDates.contains(item.getDataStirng())) {
				backgroundView.setBackgroundResource(R.drawable.ap);
				item.setHasBackground(true);
				tv_month.setTextColor(getResources().getColor(R.color.c7));
				tv_day.setTextColor(getResources().getColor(R.color.c7));
			}

			// The hasBackground flag on the item, not the list, decides whether a tap selects or
			// deselects.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trackClick("2");
					// Selecting adds the date string, and skips items without one.
					if (!item.isHasBackground()) {
						backgroundView.setBackgroundResource(R.drawable.ap);
						item.setHasBackground(true);
						tv_month.setTextColor(getResources().getColor(R.color.c7));
						tv_day.setTextColor(getResources().getColor(R.color.c7));
						if (item.getDataStirng() != null) {
							selectedDates.add(item.getDataStirng());
						}
					} else {
						backgroundView.setBackgroundResource(R.drawable.ce);
						item.setHasBackground(false);
						tv_month.setTextColor(getResources().getColor(R.color.av));
						tv_day.setTextColor(getResources().getColor(R.color.c1));
						// Deselecting removes the date only if it is present.
						if (selectedDates.contains(item.getDataStirng())) {
							selectedDates.remove(item.getDataStirng());
						}
					}
				}
			});
		}
	}

	/**
	 * 创建日历
	 *
	 * @param today    今天的日期
	 * @param dUtils   日期计算辅助类
	 * @param calendar 用于装载结果的链表
	 */
	private void buildCalendarDays(Date today, DateUtils dUtils,
								   LinkedList<CalenderItem> calendar) {
		// 从当天起的30天
		for (int i = 0; i < 30; i++) {
			// Adds 30 consecutive days from the start date; each date string is split on "-",
			// taking the second part as the month and the third as the day.
			CalenderItem dateNode = new CalenderItem();
			// The offset i counts days from the start, so 0 is the start date itself.
			String str = dUtils.getDateString(today, i);
			dateNode.setDataStirng(str);
			String[] strArr = str.split("-");
			dateNode.setWeekday(dUtils.getWeekday(str));
			dateNode.setWeekdayNumber(dUtils.getWeekdayNumber(str));
			dateNode.setMonth(strArr[1]);
			dateNode.setDay(strArr[2]);

			// A month label appears on the first day of each month.
			if (dateNode.getDay().equals("01")) {
				dateNode.setShowMonth(true);
			}
			calendar.add(dateNode);
		}

		// Inserts weekdayNumber - 1 padding days before the start, with weekday number 0 mapped to
		// 8 and others increased by one. For example 3 becomes 4 and gives 3 padding days, and 0
		// gives 7. The padding items get no date string, so they are never added to the selection.
		int weekdayNumber = calendar.get(0).getWeekdayNumber();
		if (weekdayNumber == 0) {
			weekdayNumber = 8;
		} else {
			weekdayNumber += 1;
		}

		// 在首日之前补上已过期的日期，使首行对齐星期
		for (int i = -1; i > -weekdayNumber; i--) {
			CalenderItem dateNode = new CalenderItem();
			String str = dUtils.getDateString(today, i);
			String[] strArr = str.split("-");
			dateNode.setIsOverdue(true);
			dateNode.setWeekday(dUtils.getWeekday(str));
			dateNode.setWeekdayNumber(dUtils.getWeekdayNumber(str));
			dateNode.setMonth(strArr[1]);
			dateNode.setDay(strArr[2]);

			calendar.addFirst(dateNode);
		}

		// 补了过期日期时，首格显示月份
		if (calendar.size() > 30) {
			// Once padding exists, the first cell also shows its month.
			calendar.get(0).setShowMonth(true);
		}
	}

	/**
	 * Handles the three popup buttons; each one closes the popup, which leads to the dismiss
	 * handler's commit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rn:
				trackClick("4");
				PopupUtils.dismiss();
				break;
			case R.id.t8:
				trackClick("3");
				// This button keeps the chosen dates and only turns off the scheduling-only
				// filter.
				onlyWithScheduling = false;
				PopupUtils.dismiss();
				break;
			case R.id.a3s:
				// 重置，否则影响后面关闭的逻辑
				selectedDates.clear();
				// Clearing the dates first means the commit on dismiss sees no dates, leaving only
				// the scheduling-only filter active.
				onlyWithScheduling = true;
				PopupUtils.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Logs a calendar event whose code prefix depends on typeKey, for types 1, 2 and 238; today
	 * registration logs nothing. The suffix identifies the action: 1 open, 2 cell tap, 3 and 4 the
	 * buttons.
	 */
	private void trackClick(String suffix) {
		if(1 == typeKey) {
			EventTracker.getInstance().onEvent("JZ13001"+suffix);
		} else if(2 == typeKey) {
			EventTracker.getInstance().onEvent("JZ18003"+suffix);
		} else if(TYPE_FOR_REGISTRATION == typeKey) {
			EventTracker.getInstance().onEvent("HM12001"+suffix);
		}
	}
}
