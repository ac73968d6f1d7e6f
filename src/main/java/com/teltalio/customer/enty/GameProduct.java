/*
 * Adds a price string to the id and name kept by Product, reading it from the "price" key of the
 * same JSON object the base constructor reads.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameProduct extends Product implements Serializable {
    private String price;

    public GameProduct() {
        super();
    }

    public GameProduct(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            price = jsonObject.optString("price");
        }
    }

    /**
     * Hides Product.getProducts rather than overriding it. Returns null for a null or empty array,
     * and the list is typed as Product, so callers must cast elements to reach getPrice.
     */
    public static List<Product> getProducts(JSONArray jsonArray) {
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                List<Product> products = new ArrayList<Product>();
                for (int i = 0; i < length; i++) {
                    Product p = new GameProduct(jsonArray.optJSONObject(i));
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
