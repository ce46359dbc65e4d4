/*
 * Turns a JSON number of epoch milliseconds back into a Date, e.g. 1500 becomes a Date whose
 * getTime() is 1500; JsonUtils registers it for Date.
 */
package com.gardelin.merchant.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement input, Type type, JsonDeserializationContext context) {
		return toDate(input, type, context);
	}

	public Date toDate(JsonElement input, Type type, JsonDeserializationContext context) {
		// A non-primitive or non-numeric value throws here; JsonUtils.fromJson catches it and
		// returns null.
		return new Date(input.getAsJsonPrimitive().getAsLong());
	}
}
