/*
 * Parses a JSON purchase catalogue into a list of item records and a map from product ID to item
 * type. The constructor does all the work. A parse failure is logged, and it leaves whatever items
 * were read before the error.
 */
package com.drasano.swsdkapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWIAPConfig {
    public List<SWIAPConfigItem> items;
    /**
     * Keyed by android_product_id. A repeated ID keeps only the last type here, while items keeps
     * every entry.
     */
    public Map<String, String> itemsMap;

    public class SWIAPConfigItem {
        public String productId;
        public String type;
        public double usdPrice;
        public double jpyPrice;
        public String adjustToken;

        public SWIAPConfigItem(String productId, String type, double usdPrice, double jpyPrice, String adjustToken) {
            this.productId = productId;
            this.type = type;
            this.usdPrice = usdPrice;
            this.jpyPrice = jpyPrice;
            this.adjustToken = adjustToken;
        }
    }

    public SWIAPConfig(String jsonString) {

        items = new ArrayList<>();
        itemsMap = new HashMap<>();

        try {
            // A missing "items" array or malformed JSON throws JSONException, which is caught
            // below and leaves both collections empty.
            JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Absent string keys give the default from optString rather than null.
                String id = jsonObject.optString("android_product_id");
                String type = jsonObject.optString("type");
                // Missing or non-numeric prices become 0.0; the float literal is widened to
                // double.
                double usd_price = jsonObject.optDouble("usd_price", 0f);
                double jpy_price = jsonObject.optDouble("jpy_price", 0f);
                String adjustToken = jsonObject.optString("adjust_token");

                SWIAPConfigItem item = new SWIAPConfigItem(id, type, usd_price, jpy_price, adjustToken);
                items.add(item);
                itemsMap.put(id, type);
            }

        } catch (JSONException e) {
            SwsdkAPI.debugLog("Parsing IAP item json failed, error : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
