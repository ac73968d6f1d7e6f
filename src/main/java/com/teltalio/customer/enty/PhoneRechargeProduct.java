/*
 * A phone recharge product: Product's id and name plus a price kept as the raw string from the
 * "price" key, so comparing or summing prices needs parsing.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneRechargeProduct extends Product implements Serializable {
    private String price;

    public PhoneRechargeProduct() {
        super();
    }

    public PhoneRechargeProduct(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            price = jsonObject.optString("price");
        }
    }

    /**
     * Builds one PhoneRechargeProduct per element. Null or empty input returns null, not an empty
     * list. An element that is not a JSON object still yields an entry with null id, name and
     * price.
     */
    public static List<Product> getProducts(JSONArray jsonArray) {
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                List<Product> products = new ArrayList<Product>();
                for (int i = 0; i < length; i++) {
                    Product p = new PhoneRechargeProduct(jsonArray.optJSONObject(i));
                    products.add(p);
                }
                return products;
            }
        }
        return null;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
