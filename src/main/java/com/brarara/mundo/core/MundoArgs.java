/*
 * Typed, index-based accessors over a Gson JsonArray of call arguments. Each getter reads one
 * element and converts it with JsonUtil, while getArrayBuffer decodes a Base64 string element into
 * bytes.
 */
package com.brarara.mundo.core;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;

import org.json.JSONException;

public class MundoArgs {

	private JsonArray baseArgs;

	public MundoArgs(JsonArray args) {
		baseArgs = args;
	}

	public Object get(int index) throws JSONException {
		// An index outside 0 to length()-1 makes JsonArray.get throw IndexOutOfBoundsException
		// rather than the declared JSONException, and the same holds for every getter below.
		return baseArgs.get(index);
	}

	public boolean getBoolean(int index) throws JSONException {
		return JsonUtil.jsonElementToBoolean(baseArgs.get(index));
	}

	public double getDouble(int index) throws JSONException {
		return JsonUtil.jsonElementToDouble(baseArgs.get(index));
	}

	public int getInt(int index) throws JSONException {
		return JsonUtil.jsonElementToInteger(baseArgs.get(index));
	}

	public JsonArray getJSONArray(int index) throws JSONException {
		return JsonUtil.jsonElementToArray(baseArgs.get(index));
	}

	public JsonObject getJSONObject(int index) throws JSONException {
		return JsonUtil.jsonElementToJsonObject(baseArgs.get(index));
	}

	public long getLong(int index) throws JSONException {
		return JsonUtil.jsonElementToLong(baseArgs.get(index));
	}

	public String getString(int index) throws JSONException {
		return JsonUtil.jsonElementToString(baseArgs.get(index));
	}

	public int length() {
		return baseArgs.size();

	}

	public byte[] getArrayBuffer(int i) throws JSONException {
		// The element must be a Base64 string. For example, "AQID" decodes to the three bytes 1,
		// 2, 3.
		return Base64.decode(JsonUtil.jsonElementToString(baseArgs.get(i)), Base64.DEFAULT);

	}

}
