/*
 * Shows the complaint and suggestion exchange between the user and the service as a two-sided chat
 * list, with an input for sending new entries. onCreate tags a RequestInfo with the page code and
 * reads the logged-in user's sex for the avatar. initViews then creates both lists, shows the
 * loading indicator and requests the first page. loadComplaints pages the server 20 entries at a
 * time, and replies arrive on the handler under flag 8001. Touch, pull-to-refresh, input and send
 * actions go to listener classes built with this activity, and onStop releases any pending
 * request.
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.entity.ComplainInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.util.ActivityUtils;
import com.hk515.util.UserManager;
import com.hk515.view.DropdownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	投诉建议页面 
 */
public class SetComplainActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	/**
	 * Reused for every page; loadComplaints overwrites its range and flag each time.
	 */
	RequestInfo 			request;
	/**
	 * Its size decides where the next page starts; nothing in this class adds to it.
	 */
	List<ComplainInfo> 	complaints;
	List<ComplainInfo>	loadedComplaints;
	/**
	 * Stays 0 when nobody is logged in, which shows the male avatar.
	 */
	private int				userSex;
	private View			sendLayout;
	private View			listLayout;
	EditText 				inputEdit;
	DropdownListView 		listView;
	ComplainAdapter 		adapter;
	String 					inputText = "";
	boolean 				resumed=false;
	/**
	 * Starts true because initViews begins the first load; loadComplaints sets it again and
	 * nothing here clears it.
	 */
	boolean					isLoading = true;

	Handler handler = new ComplainHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_suggest);
		this.setPageName("SZ1600");
		request=new RequestInfo();
		request.setViewUICode("SZ1600");
		UserManager um=UserManager.getInstance(this);
		if(um.isLogin())
			userSex = um.getUser().getSex();
		initViews();
		initListeners();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}
	
	
	/**
	 * The range is 1-based and inclusive: with 0 items the request asks for 1 to 20, and with 20
	 * items for 21 to 40.
	 */
	final void loadComplaints(){
		isLoading = true;
		int startIndex = complaints.size()+1;
		request.setStartIndex(startIndex);
		request.setEndIndex(startIndex+20-1);
		request.setHandler_flag(8001);		
		pendingRequest = ChangePwdRequest.getComplaints(this,loadedComplaints, request, handler);
		
	}
	
	/**
	 * Layout and avatar use different tests: sendType 1 picks the left layout and any other value
	 * the right, while sendType 0 alone shows the user's avatar.
	 */
	class ComplainAdapter extends BaseAdapter {
		
		List<ComplainInfo> items;
		public ComplainAdapter(List<ComplainInfo> items){
			this.items = items;
		}
		
		private final int leftType = 0;
		private final int rightType = 1;
		

		@Override
		public int getItemViewType(int position) {
			// Returns the type constants below (0 left, 1 right); getViewTypeCount must stay 2 so
			// a recycled row always comes back with the matching layout.
			return items.get(position).getSendType() == 1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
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
			ComplainInfo model = items.get(position);
			int type = getItemViewType(position);
			
			ComplainViewHolder holder;
			if (convertView == null) {
				holder = new ComplainViewHolder();
				LayoutInflater inflater = LayoutInflater.from(SetComplainActivity.this);
				switch (type) {
				case leftType: 
					// Inflated without a parent, so the root layout parameters from the XML are
					// not applied.
					convertView = inflater.inflate(R.layout.chat_left, null);
					break;
				case rightType:
					convertView = inflater.inflate(R.layout.chat_right, null);
					break;
				default:
					break;
				}
				
				holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
				holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.img_doc);
				holder.questionLayout = convertView.findViewById(R.id.rl_question);
				
				convertView.setTag(holder);
			} else {
				holder = (ComplainViewHolder) convertView.getTag();
			}
			
			//设置显示内容
			if (model.getSendType() == 0) {
				// sendType 0 is the user's own entry: sex 1 shows the female avatar and anything
				// else the male one.
				if (userSex == 1) {  //病人性别为女
					holder.avatarImage.setBackgroundResource(R.drawable.woman);
				} else {
					holder.avatarImage.setBackgroundResource(R.drawable.man);
				}
			} else {
				holder.avatarImage.setBackgroundResource(R.drawable.logo_chat);
			}
			holder.contentText.setText(model.getComplaintsContent());
			holder.timeText.setText(model.getCreateDate());

			//绑定事件
			holder.questionLayout.setOnLongClickListener(new ComplainItemLongClickListener(this,position,model));
			return convertView;
		}
		
	}
	private class ComplainViewHolder {
		TextView contentText;
		TextView timeText;
		ImageView avatarImage;
		View questionLayout;
	}
	
	final void checkLoginAndRefresh() {
		ActivityUtils.checkLogin(this, new ComplainLoginCallback(this));
	}

	
	private void initViews() {
		setTextById(R.id.topMenuTitle, "投诉或建议");
		setClickListener(R.id.btn_back);
		sendLayout = findViewById(R.id.rl_send);
		inputEdit = (EditText) findViewById(R.id.et_input);
		listLayout = findViewById(R.id.ll_lv);
		listView = (DropdownListView) findViewById(R.id.lv);
		
		complaints = new ArrayList<ComplainInfo>();
		loadedComplaints = new ArrayList<ComplainInfo>();
		ActivityUtils.showLoading(this);
		//初次刷新界面
		loadComplaints();
	}

	private void initListeners() {
		listLayout.setOnTouchListener(new ComplainListTouchListener(this));
		
		listView.setOnTouchListener(new ComplainDropdownTouchListener(this));
		listView.setOnRefreshListenerHead(new ComplainRefreshListener(this));
		
		inputEdit.setOnClickListener(new ComplainInputClickListener(this));
		sendLayout.setOnClickListener(new ComplainSendClickListener(this));
	}

}
