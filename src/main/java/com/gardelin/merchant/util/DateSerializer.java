/*
 * Writes a Date as a JSON number of milliseconds since the epoch, the form DateDeserializer reads
 * back; JsonUtils registers both.
 */
package com.gardelin.merchant.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
		return toJsonElement(date, type, context);
	}

	public JsonElement toJsonElement(Date date, Type type, JsonSerializationContext context) {
		// getTime() does not depend on the time zone, so the number written is the same on any
		// device.
		return new JsonPrimitive(date.getTime());
	}
}
