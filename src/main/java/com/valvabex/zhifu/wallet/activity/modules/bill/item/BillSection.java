/*
 * Builds a named bill section whose "text" array becomes a list of BillRow objects, with a missing
 * or null name read as an empty string. A null object leaves name and rows null.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSection extends BillBase{
	public String name;
	public List rows;
	
	public BillSection(JSONObject object) throws JSONException{
		if (object != null ){
			this.name = object.isNull("name")?"":object.optString("name");
			JSONArray array =null;
			if (object.isNull("text") ){
				array = null;
			} else {
				array = object.optJSONArray("text");
			}
			// rows stays null when "text" is missing, null, not an array or empty. An element that
			// is not an object makes getJSONObject throw and ends construction.
			if (array != null && array.length() > 0) {
			    
				int len = array.length();
				rows = new ArrayList();
				for (int i = 0; i < len; i++) {
					BillRow bills_item_section_top_row= new BillRow(array.getJSONObject(i));
					rows.add(bills_item_section_top_row);
				}
	 
			}
			
		}
	}
}
