/*
 * Lists game vendors from a string-array resource. A tap opens the product list with product code
 * "3" and the tapped vendor's menu code and name.
 */
package com.teltalio.customer.tools.gamecharge;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.zykj.R;

/**
 * 游戏充值: 游戏厂商列表。 厂商名称和菜单代码在资源数组game_companys/game_company_codes中一一对应,
 * 选中后按菜单代码查询该厂商的游戏产品(产品代码"3"), 再进入GameChargeActivity。
 */
public class GameComListActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {
	private String[] names;
	private String[] codes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_comlist);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("游戏充值");
		names = getResources().getStringArray(R.array.game_companys);
		// codes is indexed by list position, so both arrays must be in the same order and codes
		// must be at least as long as names. Otherwise a tap throws.
		codes = getResources().getStringArray(R.array.game_company_codes);
		ListView list = (ListView) findViewById(R.id.game_mcomlist);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.game_comlist_item, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProductsActivity.open(this, "3", codes[position], names[position]);
	}
}
