/*
 * Wraps an org.json object so that callers read fields with fallbacks instead of handling
 * JSONException. The object and array getters return null, and the typed getters return the
 * caller's default, when a key is absent or cannot be converted. loadJSONObject moves into a child
 * object in place, so later reads apply to that child.
 */
package com.lanrodex.arifzefen.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONWrapper
{
	public static JSONWrapper newInstance(JSONObject json)
	{
		return new JSONWrapper(json);
	}

	JSONObject json;

	public JSONWrapper(JSONObject json)
	{
		this.json = json;
	}

	/*
	 * Data Extraction Routines
	 */
	public JSONObject json()
	{
		return json;
	}

	public JSONArray getJSONArray(String name)
	{
		JSONArray json = null;
		try
		{
			json = this.json.getJSONArray(name);
		}
		catch (JSONException e)
		{
		}
		return json;
	}

	public JSONObject getJSONObject(String name)
	{
		JSONObject json = null;
		try
		{
			json = this.json.getJSONObject(name);
		}
		catch (JSONException e)
		{
		}
		return json;
	}

	public boolean loadJSONObject(String name)
	{
		// On failure the wrapped object becomes null, and the typed getters then return their
		// defaults because they catch every Exception.
		json = getJSONObject(name);
		return json != null;
	}

	public int getInt(String name, int defValue)
	{
		int intval = defValue;
		try
		{
			intval = json.getInt(name);
		}
		catch (Exception e)
		{
		}
		return intval;
	}

	public String getString(String name, String defValue)
	{
		String strval = defValue;
		try
		{
			// The value is trimmed, so " abc " comes back as "abc".
			strval = json.getString(name).trim();
		}
		catch (Exception e)
		{
		}
		return strval;
	}

	public boolean getBoolean(String name, boolean defValue)
	{
		boolean boolval = defValue;
		try
		{
			boolval = json.getBoolean(name);
		}
		catch (Exception e)
		{
		}
		return boolval;
	}

	public double getDouble(String name, double defValue)
	{
		double doubleval = defValue;
		try
		{
			doubleval = json.getDouble(name);
		}
		catch (Exception e)
		{
		}
		return doubleval;
	}
}
