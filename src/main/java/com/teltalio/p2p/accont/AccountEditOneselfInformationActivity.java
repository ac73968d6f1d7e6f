/*
 * Edits the signed-in member's profile. Fields are filled from the launching intent's extras, five
 * select buttons share one dropdown popup, and the save button sends the values to the server in a
 * background task. Each select button's tag holds a Boolean saying whether its dropdown is open.
 * The field downPopWindowContent holds whichever list the popup shows, and the adapter reads it on
 * every refresh. Province names come from asset data loaded in onCreate; the city list is rebuilt
 * from the province text on each city tap, and picking a province resets the city. A save with a
 * nonzero result flag stores the name and closes the screen.
 */
package com.teltalio.p2p.accont;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.login_register.DatePikerView;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LoadAssetUtil;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 账户->账户设置->个人信息->修改个人资料Activity
 */
public class AccountEditOneselfInformationActivity extends Base_Activity
		implements AdapterView.OnItemClickListener {

	private EditText editRealName;
	private EditText editIdentity;

	private EditText nameText;// 姓名文本输入框
	private TextView ageText;// 年龄文本输入框
	private TextView provinceText;// 所在地区文本输入框
	private TextView provinceArrowhead;
	private Button provinceSelectButton;// 所在地区下拉菜单选择按钮
	private TextView cityText;// 所在地市文本输入框
	private TextView cityArrowhead;
	private Button citySelectButton;// 所在地市下拉菜单选择按钮
	private TextView industryText;// 行业选择文本输入框
	private TextView industryArrowhead;
	private Button industrySelectButton;// 行业选择下拉菜单选择按钮
	private TextView marriageText;// 婚姻状况文本输入框
	private TextView marriageArrowhead;
	private Button marriageSelectButton;// 婚姻状况下拉菜单选择按钮
	private TextView takeInText;// 收入水平文本输入框
	private TextView takeInArrowhead;
	private Button takeInSelectButton;// 收入状况下拉菜单选择按钮
	private TextView phoneNumText;// 手机号码输入框
	private Button saveButton;// 保存按钮

	/**
	 * Created on first dropdown use and then reused for all five select buttons; its dismiss
	 * listener resets every arrow and tag.
	 */
	private PopupWindow downPopWindow = null;
	private Resources resources;
	/**
	 * The list the popup currently shows. onClick points it at the province list, the city list or
	 * a resource array before showing, and the adapter reads it directly, so swapping it and
	 * calling notifyDataSetChanged changes the menu.
	 */
	private List<String> downPopWindowContent;
	/**
	 * Rebuilt by changeCity from the selected province; it stays empty when no province name
	 * matches.
	 */
	private List<String> downPopWindowContentCity;
	private List<String> downPopWindowContentProvince;
	private List<Object> citys;
	private List<Object> pcs;
	private Adapter adapter;

	/**
	 * Built on the first save and kept, so later taps run the same task object again.
	 */
	private P2PAsyncTask mSaveTask = null;//保存个人信息任务

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit_oneself_intormation_activity);
		resources = getResources();
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title_person_info));
		// Must run before setText, setTag and setClick, which all use the views looked up here.
		getView();
		setText();
		// Tags must be Booleans before any click, because changeArrowhead and onItemClick cast
		// them.
		setTag();
		setClick();
		downPopWindowContent = new ArrayList<String>();
		downPopWindowContentCity = new ArrayList<String>();
		downPopWindowContentProvince = new ArrayList<String>();
		pcs = LoadAssetUtil.loadPC(this);
		// Needs both pcs and the province list, so it comes after they are set.
		initProvice();
	}

	private void getView() {
		nameText = (EditText) findViewById(R.id.accountEditOneselfInformationNameText);
		ageText = (TextView) findViewById(R.id.accountEditOneselfInformationAgeText);
		provinceText = (TextView) findViewById(R.id.accountEditOneselfInformationProvinceText);
		provinceArrowhead = (TextView) findViewById(R.id.accountEditOneselfInformationProvinceArrowhead);
		provinceSelectButton = (Button) findViewById(R.id.accountEditOneselfInformationProvinceSelectButton);
		cityText = (TextView) findViewById(R.id.accountEditOneselfInformationCityText);
		cityArrowhead = (TextView) findViewById(R.id.accountEditOneselfInformationCityArrowhead);
		citySelectButton = (Button) findViewById(R.id.accountEditOneselfInformationCitySelectButton);
		industryText = (TextView) findViewById(R.id.accountEditOneselfInformationIndustryText);
		industryArrowhead = (TextView) findViewById(R.id.accountEditOneselfInformationIndustryArrowhead);
		industrySelectButton = (Button) findViewById(R.id.accountEditOneselfInformationIndustrySelectButton);
		marriageText = (TextView) findViewById(R.id.accountEditOneselfInformationMarriageText);
		marriageArrowhead = (TextView) findViewById(R.id.accountEditOneselfInformationMarriageArrowhead);
		marriageSelectButton = (Button) findViewById(R.id.accountEditOneselfInformationMarriageSelectButton);
		takeInText = (TextView) findViewById(R.id.accountEditOneselfInformationTakeInText);
		takeInArrowhead = (TextView) findViewById(R.id.accountEditOneselfInformationTakeInArrowhead);
		takeInSelectButton = (Button) findViewById(R.id.accountEditOneselfInformationTakeInSelectButton);
		phoneNumText = (TextView) findViewById(R.id.accountEditOneselfInformationPhoneNumText);
		saveButton = (Button) findViewById(R.id.accountEditOneselfInformationSaveButton);
		editRealName = (EditText) findViewById(R.id.accountEditOneselfInformationRealNameText);
		editIdentity = (EditText) findViewById(R.id.accountEditOneselfInformationIdentityText);
	}

	private void setText() {
		// Keys are read as spelled, including "provice"; a field keeps its layout text when its
		// key is missing.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("name") != null)
				nameText.setText(bundle.getString("name"));
			if (bundle.getString("age") != null)
				ageText.setText(bundle.getString("age"));
			if (bundle.getString("provice") != null)
				provinceText.setText(bundle.getString("provice"));
			if (bundle.getString("city") != null)
				cityText.setText(bundle.getString("city"));
			if (bundle.getString("industry") != null)
				industryText.setText(bundle.getString("industry"));
			if (bundle.getString("marriage") != null)
				marriageText.setText(bundle.getString("marriage"));
			if (bundle.getString("takeIn") != null)
				takeInText.setText(bundle.getString("takeIn"));
			if (bundle.getString("phoneNum") != null)
				phoneNumText.setText(bundle.getString("phoneNum"));
			if (bundle.getString("realName") != null)
				editRealName.setText(bundle.getString("realName"));
			if (bundle.getString("identity") != null)
				editIdentity.setText(bundle.getString("identity"));
		}
	}

	private void setTag() {
		provinceSelectButton.setTag(false);
		citySelectButton.setTag(false);
		marriageSelectButton.setTag(false);
		industrySelectButton.setTag(false);
		takeInSelectButton.setTag(false);
	}

	private void setClick() {
		provinceSelectButton.setOnClickListener(this);
		citySelectButton.setOnClickListener(this);
		marriageSelectButton.setOnClickListener(this);
		industrySelectButton.setOnClickListener(this);
		takeInSelectButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// Age is picked with the date picker; both a tap and gaining focus open it, and the soft
		// keyboard is then hidden.
		ageText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePikerView.datePiker(context,v);
				hideKeyboard();
			}
		});
		ageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					DatePikerView.datePiker(context,v);
					hideKeyboard();
				}
			}
		});
	}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Skips hiding when no view has focus or the focused view has no window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
	}

	/**
	 * Fills the province menu once, in pcs order; if pcs is null the menu stays empty.
	 */
	private void initProvice() {
		if (pcs != null) {
			for (int i = 0; i < pcs.size(); i++) {
				Province p = (Province) pcs.get(i);
				downPopWindowContentProvince.add(p.getName());
			}
		}
	}

	/**
	 * Compares the province text with each Province name exactly. For example, while provinceText
	 * still shows "省" nothing matches, citys stays null, and the city menu is left empty because
	 * it was cleared first.
	 */
	private void changeCity() {
		if (pcs != null) {
			int len = pcs.size();
			if (len > 0) {
				downPopWindowContentCity.clear();
				citys = null;
				for (int i = 0; i < len; i++) {
					Province p = (Province) pcs.get(i);
					if (provinceText.getText().toString()
							.equals(p.getName())) {
						citys = p.getCities();
						break;
					}
				}
				if (citys != null) {
					len = citys.size();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							City c = (City) citys.get(i);
							downPopWindowContentCity.add(c.getName());
						}
						downPopWindowContent = downPopWindowContentCity;
					} else {
						return;
					}
				} else {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.accountEditOneselfInformationProvinceSelectButton:
			downPopWindowContent = downPopWindowContentProvince;
			changeArrowhead(view, provinceArrowhead);
			break;
		case R.id.accountEditOneselfInformationCitySelectButton:
			// Assigned before changeCity because changeCity returns early without assigning when
			// nothing matches. This way the popup shows the empty city list rather than the
			// previous menu.
			downPopWindowContent = downPopWindowContentCity;
			changeCity();
			changeArrowhead(view, cityArrowhead);
			break;
		case R.id.accountEditOneselfInformationMarriageSelectButton:
			String[] array_married = resources
					.getStringArray(R.array.array_married);
			// Arrays.asList wraps the resource array in a fixed-size list; the adapter only reads
			// it.
			downPopWindowContent = Arrays.asList(array_married);
			changeArrowhead(view, marriageArrowhead);
			break;
		case R.id.accountEditOneselfInformationIndustrySelectButton:
			String[] array_profession = resources
					.getStringArray(R.array.array_profession);
			downPopWindowContent = Arrays.asList(array_profession);
			changeArrowhead(view, industryArrowhead);
			break;
		case R.id.accountEditOneselfInformationTakeInSelectButton:
			String[] array_income = resources
					.getStringArray(R.array.array_income);
			downPopWindowContent = Arrays.asList(array_income);
			changeArrowhead(view, takeInArrowhead);
			break;
		case R.id.accountEditOneselfInformationSaveButton:
			// save only starts the background task; the result is handled later in onPosExcute.
			save();
			recoverKeyboard();
			break;
		
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Toggles bt's dropdown. When it is closed, all five arrows are reset, the popup opens under
	 * bt and tv's arrow points down; when it is open, bt is reset and the popup closes.
	 */
	private void changeArrowhead(View bt, TextView tv) {
		if (!(Boolean) bt.getTag()) {
			changeArrowheadUp(provinceSelectButton, provinceArrowhead);
			changeArrowheadUp(citySelectButton, cityArrowhead);
			changeArrowheadUp(marriageSelectButton, marriageArrowhead);
			changeArrowheadUp(industrySelectButton, industryArrowhead);
			changeArrowheadUp(takeInSelectButton, takeInArrowhead);
			// Showing may dismiss an already open popup, whose listener clears every tag; setting
			// bt's tag after this call keeps it marked as open.
			showDownPopwindow(bt);
			bt.setTag(true);
			tv.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.account_automatic_pid_select_repayment_arrowhead_down));
		} else {
			changeArrowheadUp(bt, tv);
			if (downPopWindow != null)
				downPopWindow.dismiss();
		}
	}

	/**
	 * 将小箭头恢复为向上状态
	 */
	private void changeArrowheadUp(View bt, TextView tv) {
		bt.setTag(false);
		tv.setBackgroundDrawable(getResources()
				.getDrawable(
						R.drawable.account_automatic_pid_select_repayment_arrowhead_up));
	}

	/**
	 * 在按钮下方弹出ListView下拉菜单
	 */
	private void showDownPopwindow(View view) {
		// Inflated on each call, but only the first inflation becomes the popup's content; the
		// layout root must be a ListView for the cast below.
		View v = getLayoutInflater().inflate(
				R.layout.account_automatic_pop, null);
		if (downPopWindow == null) {
			downPopWindow = new PopupWindow(v, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ListView lv = (ListView) v;
			lv.setOnItemClickListener(this);
			downPopWindow.setTouchable(true);
			downPopWindow.setFocusable(true);
			// Giving the focusable popup a non-null background lets it close on outside touches.
			downPopWindow.setBackgroundDrawable(new BitmapDrawable());
			downPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					changeArrowheadUp(provinceSelectButton, provinceArrowhead);
					changeArrowheadUp(citySelectButton, cityArrowhead);
					changeArrowheadUp(marriageSelectButton, marriageArrowhead);
					changeArrowheadUp(industrySelectButton, industryArrowhead);
					changeArrowheadUp(takeInSelectButton, takeInArrowhead);
				}
			});
			adapter = new Adapter();
			((ListView) v).setAdapter(adapter);
		}
		downPopWindow.setWidth(view.getWidth());
		// Refreshes from downPopWindowContent, which the caller swapped before calling.
		adapter.notifyDataSetChanged();
		// Dismissing runs the dismiss listener, so every tag is false again until changeArrowhead
		// sets the tag after this method returns.
		if (downPopWindow.isShowing()) {
			downPopWindow.dismiss();
		}
		downPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A list whose last entry is "其它" gets a fixed height of 600 pixels; any other list wraps
		// its content.
		if (downPopWindowContent != null && downPopWindowContent.size() > 0) {
			if (downPopWindowContent.get(downPopWindowContent.size() - 1)
					.equals("其它")) {
				downPopWindow.setHeight(600);
			}
		}
		// Anchored at the button's lower-left corner with no offset, and as wide as the button.
		downPopWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * ListView的Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Finds the open menu by checking the tags in this order; when none of the first four is
		// true, the pick goes to the income field.
		if ((Boolean) provinceSelectButton.getTag()) {
			selectItem(provinceSelectButton, provinceArrowhead, provinceText,
					downPopWindowContent.get(position));
			// Cities depend on the province, so a new province resets the city to please_choice
			// and the user must pick a city again.
			if (!cityText.getText().toString()
					.equals(getResources().getString(R.string.please_choice))) {
				cityText.setText(getResources()
						.getString(R.string.please_choice));
			}
		} else if ((Boolean) citySelectButton.getTag()) {
			selectItem(citySelectButton, cityArrowhead, cityText,
					downPopWindowContent.get(position));
		} else if ((Boolean) marriageSelectButton.getTag()) {
			selectItem(marriageSelectButton, marriageArrowhead, marriageText,
					downPopWindowContent.get(position));
		} else if ((Boolean) industrySelectButton.getTag()) {
			selectItem(industrySelectButton, industryArrowhead, industryText,
					downPopWindowContent.get(position));
		} else {
			selectItem(takeInSelectButton, takeInArrowhead, takeInText,
					downPopWindowContent.get(position));
		}
	}

	/**
	 * item选择后的方法，包括显示内容和小箭头变化
	 */
	private void selectItem(View button, TextView arrowhead,
			TextView textView, String text) {
		// changeArrowheadUp clears this button's tag before dismiss, and the dismiss listener then
		// resets all five.
		textView.setText(text);
		changeArrowheadUp(button, arrowhead);
		if (downPopWindow != null) {
			downPopWindow.dismiss();
		}
	}

	/**
	 * 
	 * @ClassName: Adapter
	 * @Description: ListView适配器
	 */
	private class Adapter extends BaseAdapter {

		/**
		 * Counts the live list, so it follows whichever list was last assigned to
		 * downPopWindowContent.
		 */
		@Override
		public int getCount() {
			return downPopWindowContent.size();
		}

		@Override
		public Object getItem(int position) {
			return downPopWindowContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are plain TextViews with a transparent background, text size 12 and 8-pixel
				// padding; recycled rows only get new text.
				convertView = new TextView(AccountEditOneselfInformationActivity.this);
				((TextView) convertView).setBackgroundColor(0);
				((TextView) convertView).setTextSize(12);
				((TextView) convertView).setPadding(8, 8, 8, 8);
			}
			((TextView) convertView).setText(downPopWindowContent
					.get(position));
			return convertView;
		}

	}
	
	private void save(){
		if(mSaveTask == null){
			mSaveTask  = new P2PAsyncTask(this) {
				Response res = null;
				@Override
				public void doInBack() {
					try {
						
						String pleaseChoice = getResources()
								.getString(R.string.please_choice);
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// An empty birth date stops the save with a PayException, and its message
						// is shown afterwards.
						String age = ageText.getText().toString().trim();
						if ("".equals(age)) {
							throw new PayException("出生日期未填写");
						}
						// The placeholder "省" or "市" is sent as null, and the city and the other
						// fields also use the please_choice text as their "not chosen" value.
						String provinceStr = null;
						if (!provinceText.getText().toString()
								.equals("省")) {
							provinceStr = provinceText.getText()
									.toString();
						}
						String cityStr = null;
						if (!cityText.getText().toString().equals("市")
								&& !cityText.getText().toString().equals(pleaseChoice)) {
							cityStr = cityText.getText().toString();
						}
						String marriageStr = null;
						if (!marriageText.getText().toString()
								.equals(pleaseChoice)) {
							// Maps the chosen value to a code: the person_info_married text gives
							// "1", any other choice gives "0", and please_choice gives null.
							if (marriageText
									.getText()
									.toString()
									.equals(getResources()
											.getString(
													R.string.person_info_married))) {
								marriageStr = "1";
							} else {
								marriageStr = "0";
							}
						}
						String industryStr = null;
						if (!industryText.getText().toString()
								.equals(pleaseChoice)) {
							industryStr = industryText.getText()
									.toString();
						}
						String takeInStr = null;
						if (!takeInText.getText().toString()
								.equals(pleaseChoice)) {
							takeInStr = takeInText.getText().toString();
						}
						// Name, birth date, real name and identity are sent as typed, while the
						// other fields may be null as computed above.
						res = P2PNetworkInterface.P2PSetOneselfInformationV194(
								AccountEditOneselfInformationActivity.this, P2PApplication.baseUrl,
								loginEnity.getMemberId(), nameText.getText().toString(),
								ageText.getText().toString(), provinceStr,
								cityStr, industryStr, marriageStr,
								takeInStr,
								editRealName.getText().toString(),
								editIdentity.getText().toString());
					} catch (PayException e) {
						// Any PayException thrown in the try block becomes a Response with flag 0
						// carrying the exception message, so onPosExcute always has a result to
						// show.
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();				
					}	
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is shown for both outcomes.
					showMsg(res.errorMsg);
					// On a nonzero flag, the entered name is saved with the member id and the
					// activity closes.
					if(res.flag != 0){
						SharedPreferenceUtils.saveUserName(AccountEditOneselfInformationActivity.this, nameText
							.getText().toString(), P2PApplication.getCurrentUser().getMemberId());
						finish();
					}
				}			
			};
			// Set once, when the task is first created.
			mSaveTask.setMessage(getResources().getString(R.string.up_load));
		}
		mSaveTask.excute();
		
	}	
}
