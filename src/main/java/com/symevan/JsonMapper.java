package com.symevan;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Fills the fields of a new object from the keys of a JSON object of the same names
 */
public class JsonMapper {

	public Object fromJson(String json, Class cls) {
		try {
			Object obj = cls.getDeclaredConstructor().newInstance();
			JSONObject jo = new JSONObject(json);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Field field;
				try {
					field = cls.getDeclaredField(key);
				} catch (NoSuchFieldException e) {
					continue;
				}
				field.setAccessible(true);
				if (field.getType() == int.class) {
					field.setInt(obj, jo.getInt(key));
				} else if (field.getType() == long.class) {
					field.setLong(obj, jo.getLong(key));
				} else if (field.getType() == boolean.class) {
					field.setBoolean(obj, jo.getBoolean(key));
				} else if (field.getType() == String.class) {
					field.set(obj, jo.getString(key));
				}
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}
