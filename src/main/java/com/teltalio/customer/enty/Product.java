/*
 * Base product with an id and a name read from the "pid" and "pName" keys. Subclasses add their
 * own fields and static list builders, and toString returns the name, so the object can be shown
 * directly as text.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product implements Serializable {
	protected String pName;
	protected String PID;// 产品编号
	public Product() {
		super();
	}
	
	public Product(JSONObject jsonObject) {
		super();
		if(jsonObject != null) {
			PID=jsonObject.optString("pid");
			pName=jsonObject.optString("pName");
		}
	}
	
	/**
	 * Returns null rather than an empty list when the array is null or empty.
	 */
	public static List<Product> getProducts(JSONArray jsonArray) {
		if(jsonArray != null) {
			int length = jsonArray.length();
			if(length > 0) {
				List<Product> products = new ArrayList<Product>();
				for(int i=0;i<length;i++) {
					Product p = new Product(jsonArray.optJSONObject(i));
					products.add(p);
				}
				return products;
			}
		}
		return null;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}
	
	@Override
	public String toString() {
		// Returns null for an object built empty or from a null JSON object.
		return pName;
	}
}
