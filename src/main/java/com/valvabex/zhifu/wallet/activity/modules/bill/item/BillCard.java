/*
 * Builds one bill card from a JSON object: every string field turns a missing or JSON-null key
 * into "", and each element of the "text" array becomes a BillRow in rows. A null object leaves
 * all fields null.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillCard extends BillBase {
	public String title;
	public List rows;
	public String jumpText;
	public String jumpUrl;
	public String tokenType;
	public String contentClass;

	public BillCard(JSONObject object) throws JSONException {
		if (object != null) {
			this.title = object.isNull("title")?"":object.optString("title");
			JSONArray array =null;
			if (object.isNull("text") ){
				array = null;
			} else {
				array = object.optJSONArray("text");
			}
			// rows stays null, not empty, when "text" is missing, null or empty; a non-object
			// element makes getJSONObject throw out of the constructor.
			if (array != null && array.length() > 0) {
				int len = array.length();
				rows = new ArrayList();
				for (int i = 0; i < len; i++) {
					BillRow bills_item_section_top_row= new BillRow(array.getJSONObject(i));
					rows.add(bills_item_section_top_row);
				}
	 
			}
			
			this.jumpText = object.isNull("jumpText")?"":object.optString("jumpText");
			this.jumpUrl = object.isNull("jumpURL")?"":object.optString("jumpURL");
			tokenType = object.isNull("tokenType")?"":object.optString("tokenType");
			contentClass = object.isNull("contentClass")?"":object.optString("contentClass");
			
		}
	}
	
}
