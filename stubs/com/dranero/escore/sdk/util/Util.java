/*
 * Stand-in for the outside ad-wall SDK (ad service): reads a server answer.
 */
package com.dranero.escore.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Util {
	
	public static JSONObject Bytes2Json(byte[] bytes) throws JSONException {
		return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
	}
}
