package com.valteza.api.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Hands each String back to the context instead of building a JsonPrimitive.
 */
public class StringJsonSerializer implements JsonSerializer<String> {

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }

}
