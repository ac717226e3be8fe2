/*
 * Manages treatment cards for either the logged-in user or one family member. onCreate finds the
 * views, creates an empty cards list and calls loadCards, which posts either the user id (when the
 * Is_UserId extra is true) or familyId to the card-list endpoint, with LoadCardsCallback receiving
 * the reply. deleteCard posts the card, member and hospital ids plus the user id to the unbind
 * endpoint. onActivityResult reloads when a child screen returns code 200 with Fresh set, and
 * onDestroy copies the card count into SetSeePatientActivity.cardCount.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.common.DialogUtil;
import com.hk515.util.UserManager;
import com.hk515.entity.SeeDoctorCardInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.DropdownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 就诊卡管理，支持按用户或按家庭成员两种模式
 */
public class SetSeeDoctorActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	DropdownListView cardListView;
	private Button addCardButton;
	CardAdapter cardAdapter = null;
	List<SeeDoctorCardInfo> cards = null;
	long familyId;
	private final int modeUserId = 1;
	private final int modeFamily = 2;
	/**
	 * Created at field initialisation and constructed with this activity.
	 */
	Handler handler = new CardListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_seedoctor);
		initViews();
		// From here on cards is non-null, which CardAdapter relies on, since it reads this field
		// directly.
		cards = new ArrayList<SeeDoctorCardInfo>();
		loadCards();

	}

	@Override
	protected void onDestroy() {
		// cards starts as null, so the check covers destruction that happens before onCreate
		// assigns the list.
		if (cards != null) {
			com.hk515.patient.set.SetSeePatientActivity.cardCount = cards.size();
		}
		super.onDestroy();
	}

	public void initViews() {
		setTextById(R.id.topMenuTitle, "就诊卡管理");
		setClickListener(R.id.btn_back);

		cardListView = (DropdownListView) findViewById(R.id.seedoctor_list);
		addCardButton = (Button) findViewById(R.id.doctor_bt);
		// A fixed default id is used when the FamilyId extra is missing.
		familyId = this.getIntent().getLongExtra("FamilyId", 612);
	}

	public void bindListeners() {
		addCardButton.setOnClickListener(new AddCardClickListener(this));
		
		cardListView.setOnItemClickListener(new CardItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 200 combined with Fresh set to true triggers a reload; a missing Fresh
		// extra reads as false.
		if (resultCode == 200) {
			boolean f = data.getBooleanExtra("Fresh", false);
			if (f) {
				loadCards();
			}
		}
	}

	public void deleteCard(SeeDoctorCardInfo info) {
		showLoadingDialog(getString(R.string.see_delete));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("CardId", info.CardId);
		params.put("FamilyMemberId", info.UnbindId);
		params.put("HospitalId", info.HospitalId);
		params.put("UserId", UserManager.getInstance(SetSeeDoctorActivity.this)
				.getUser().getUserID());

		HttpClient.getInstance(this).post("FamilyMember/RemoveBandingTreatmentCard",
				null, params, new DeleteCardCallback(this, info));
	}

	public void loadCards() {
		DialogUtil.showLoading(this);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Is_UserId defaults to false, so without it the list is requested by family member id; in
		// user mode MoudleType 1 and the user id are sent, with no FamilyMemberId.
		if (this.getIntent().getBooleanExtra("Is_UserId", false)) {
			map.put("MoudleType", modeUserId);
			map.put("UserId", UserManager
					.getInstance(getApplicationContext()).getUser().getUserID());		
		} else {
			map.put("FamilyMemberId", familyId);
		}
		
		HttpClient.getInstance(this).post("FamilyMember/GetTreatmentCardListByUser",
				null, map, new LoadCardsCallback(this));
	}
	class CardAdapter extends BaseAdapter {
		private java.util.List<SeeDoctorCardInfo> cardList;

		public CardAdapter(java.util.List<SeeDoctorCardInfo> cardList) {
			this.cardList = cardList;
		}

		@Override
		public int getCount() {
			// Count and items come from the activity's cards field, not from the cardList passed
			// to the constructor.
			return cards.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cards.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position itself serves as the id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (arg1 == null) {
				arg1 = getLayoutInflater().inflate(R.layout.set_seedoctor_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.hospitalTxt = (TextView) arg1.findViewById(R.id.hospital_text); // 医院
				viewHolder.nameTxt = (TextView) arg1.findViewById(R.id.see_doctor_text);  // 类型
				viewHolder.cardTxt = (TextView) arg1.findViewById(R.id.see_doctor_card); // card
				arg1.setTag(viewHolder);
			}
			// The holder is read back from the tag for both newly inflated and recycled rows.
			viewHolder = (ViewHolder) arg1.getTag();

			viewHolder.hospitalTxt.setText(cards.get(arg0).HospitalName);
			viewHolder.cardTxt.setText(cards.get(arg0).CardNum); 
			viewHolder.nameTxt.setText(cards.get(arg0).CardName);
			return arg1;
		}
	}

	private class ViewHolder {
		TextView hospitalTxt;
		TextView nameTxt;
		TextView cardTxt;
	}

	final void showConfirmDialog() {
		// The dialog's outcome is handled by ConfirmCallback, which is constructed with this
		// activity.
		DialogUtil.showConfirmDialog(
				this,
				new ConfirmCallback(this));
	}
}
