/*
 * Reads one bill row from JSON. Missing or null keys become empty strings, false flags or "left"
 * alignment. A null object leaves the strings null and both flags false.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class BillRow extends BillBase{
	public String name;
	public boolean highlight;
	public String text;
	public String align;
	public boolean copy;
	
	public BillRow(JSONObject object) {
		if (object != null ){
			this.name = object.isNull("name")?"":object.optString("name");
			this.highlight = object.isNull("highlight")?false:object.optBoolean("highlight");
			this.text = object.isNull("text")?"":object.optString("text");
			// align is the only field with a non-empty fallback.
			this.align = object.isNull("align")?"left":object.optString("align");
			this.copy = object.isNull("copy")?false:object.optBoolean("copy");
		}
	}
}
