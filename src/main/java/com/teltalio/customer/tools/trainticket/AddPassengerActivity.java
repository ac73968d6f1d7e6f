/*
 * Passenger entry form: it checks the inputs, builds a Passenger, appends it to the logged-in
 * customer's saved passenger list, and returns it to the caller as the result. The saved list is a
 * JSON array in per-customer preferences, and the launch flag chooses between separate train and
 * flight keys.
 */
package com.teltalio.customer.tools.trainticket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.StringUtil;

import org.json.JSONArray;

/**
 * 新增乘客: 填写姓名, 乘客类型, 证件类型和号码。 保存后加入常用乘客(与ChoicePassengerActivity读取的
 * 列表相同), 并以"passenger"返回给调用者。
 */
public class AddPassengerActivity extends WeijinBaseActivity implements View.OnClickListener {
	private EditText etName;
	private EditText etIds;
	private RadioGroup rgType;
	private Spinner spIdsType;
	/**
	 * The launch flag is only compared with ChoicePassengerActivity.REQUEST_TRAIN, and it defaults
	 * to 0 when absent.
	 */
	private int flag;

	/**
	 * flag与ChoicePassengerActivity相同: REQUEST_TRAIN存入火车票常用乘客, 其他存入机票常用乘客
	 */
	public static void lanuch(Activity activity, int flag, int requestCode) {
		Intent intent = new Intent(activity, AddPassengerActivity.class);
		intent.putExtra("flag", flag);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_passenger);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("添加乘客");
		flag = getIntent().getIntExtra("flag", 0);
		etName = (EditText) findViewById(R.id.passenger_name);
		etIds = (EditText) findViewById(R.id.passenger_ids);
		rgType = (RadioGroup) findViewById(R.id.passenger_type);
		spIdsType = (Spinner) findViewById(R.id.passenger_idstype);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.passenger_ids_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The default selection is set by enum ordinal. That works only while the resource array
		// lists the ID types in Passenger.IDSTYPE order.
		spIdsType.setAdapter(adapter);
		// 默认二代身份证
		spIdsType.setSelection(Passenger.IDSTYPE.TWO_IDS.ordinal());
		findViewById(R.id.passenger_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.passenger_save) {
			save();
		}
	}

	private void save() {
		// The name is checked first. The ID type is then read as values()[position], which throws
		// if the spinner has more items than the enum has constants, or no selection.
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			etName.setError("请输入乘客姓名");
			etName.requestFocus();
			return;
		}
		// 下拉项的顺序与Passenger.IDSTYPE相同
		Passenger.IDSTYPE idsType = Passenger.IDSTYPE.values()[spIdsType.getSelectedItemPosition()];
		String ids = etIds.getText().toString().trim();
		if (TextUtils.isEmpty(ids)) {
			etIds.setError("请输入证件号码");
			etIds.requestFocus();
			return;
		}
		// Only the two identity-card types are checked with StringUtil.isIDs. Any other document
		// type accepts any non-empty number.
		if ((idsType == Passenger.IDSTYPE.ONE_IDS || idsType == Passenger.IDSTYPE.TWO_IDS)
				&& !StringUtil.isIDs(ids)) {
			etIds.setError("身份证号码有误");
			etIds.requestFocus();
			return;
		}
		Passenger p = new Passenger();
		p.setName(name);
		p.setIds(ids);
		p.setIdsType(idsType);
		// Any checked button other than the child one, or no checked button at all, gives
		// TYPE.PEOPLE.
		p.setType(rgType.getCheckedRadioButtonId() == R.id.passenger_type_child ? Passenger.TYPE.CHILD
				: Passenger.TYPE.PEOPLE);
		// The passenger is returned to the caller even when it matched a saved entry and nothing
		// new was written.
		savePassenger(p);

		Intent intent = new Intent();
		intent.putExtra("passenger", p);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 加入常用乘客, 同名同证件号的已存在时不重复保存
	 */
	private void savePassenger(Passenger p) {
		// The preferences file name is the customer ID plus "_passengers", so each logged-in
		// customer has a separate list.
		SharedPreferences mPreferences = getSharedPreferences(BaseApplication.getLoginUser().getCustomerID()
				+ "_" + "passengers", Activity.MODE_PRIVATE);
		String key = flag == ChoicePassengerActivity.REQUEST_TRAIN ? ChoicePassengerActivity.Train_Passengers
				: ChoicePassengerActivity.Flight_Passengers;
		JSONArray array;
		try {
			// A missing key gives an empty array. Stored text that cannot be parsed also starts an
			// empty array, and the write below then replaces that text.
			array = new JSONArray(mPreferences.getString(key, "[]"));
		} catch (Exception e) {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			Passenger old = new Passenger(array.optJSONObject(i));
			// A duplicate needs both name and ID number to match. A match with a different ID type
			// or passenger type still counts, and the saved entry is not updated.
			if (p.getName().equals(old.getName()) && p.getIds().equals(old.getIds())) {
				return;
			}
		}
		array.put(p.toJsonObject());
		// commit writes synchronously, so the list is stored before save calls finish.
		mPreferences.edit().putString(key, array.toString()).commit();
	}
}
