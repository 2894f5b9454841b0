/*
 * Null-tolerant readers for org.json values. Each returns the caller's default instead of throwing
 * when the container is null, the key is absent or JSON null, the index is out of range, or the
 * value has the wrong type. parseJson gives null for text that does not parse, and that null can
 * be passed straight to the opt methods, which then return their default.
 */
package net.youmi.toolkit.android;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util_Network_JsonUtil
{
	static JSONObject parseJson(String jsonString)
	{
		try
		{
			return new JSONObject(jsonString);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	static String optString(JSONObject jsonObject, String name, String defValue)
	{
		try
		{
			if (jsonObject != null)
			{
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case returns defValue.
				if (!jsonObject.isNull(name))
				{
					String v = jsonObject.getString(name);

					if (v != null)
					{
						// The value is trimmed before it is returned, so " ab " comes back as "ab"
						// and "   " comes back as an empty string, not defValue.
						v = v.trim();
					}
					else
					{
						return defValue;
					}

					return v;
				}
				else
				{
					return defValue;
				}
			}
			else
			{
				return defValue;
			}
		}
		catch (Throwable e)
		{
			return defValue;
		}
	}

	static int optInt(JSONObject jsonObject, String name, int defValue)
	{

		try
		{
			if (jsonObject != null)
			{
				if (!jsonObject.isNull(name))
				{
					// A value that getInt cannot read as an int throws, and the catch below turns
					// that into defValue.
					return jsonObject.getInt(name);
				}
				else
				{
					return defValue;
				}
			}
			else
			{
				return defValue;
			}
		}
		catch (Throwable e)
		{
			return defValue;
		}
	}

	static JSONObject optJSONObject(JSONObject jsonObject, String name, JSONObject defValue)
	{
		try
		{
			if (jsonObject != null)
			{
				if (!jsonObject.isNull(name))
				{
					return jsonObject.getJSONObject(name);
				}
				else
				{
					return defValue;
				}
			}
			else
			{
				return defValue;
			}
		}
		catch (Throwable e)
		{
			return defValue;
		}
	}

	static JSONObject optJSONObjectAt(JSONArray jsonArray, int index, JSONObject defValue)
	{

		try
		{
			if (jsonArray != null)
			{
				// The bounds check keeps getJSONObject from throwing for bad indexes: on a
				// 3-element array, index 3 or -1 returns defValue. An element that is not an
				// object still falls into the catch.
				if ((jsonArray.length() > index) && (index > -1))
				{
					return jsonArray.getJSONObject(index);
				}
				else
				{
					return defValue;
				}
			}
			else
			{
				return defValue;
			}
		}
		catch (Throwable e)
		{
			return defValue;
		}

	}

	static JSONArray optJSONArray(JSONObject jsonObject, String name, JSONArray defValue)
	{
		try
		{
			if (jsonObject != null)
			{
				if (!jsonObject.isNull(name))
				{
					return jsonObject.getJSONArray(name);
				}
				else
				{
					return defValue;
				}
			}
			else
			{
				return defValue;
			}
		}
		catch (Throwable e)
		{
			return defValue;
		}
	}

}
