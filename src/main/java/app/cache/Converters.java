/*
 * Room type converters that store a String-to-String map as Gson JSON text and read it back; null
 * maps to null both ways.
 */
package app.cache;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Stores EventInfoEntity.param as JSON text.
 */
public class Converters {

    public static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromParam(Map<String, String> param) {
        return param == null ? null : GSON.toJson(param);
    }

    @TypeConverter
    public static Map<String, String> toParam(String json) {
        // The TypeToken carries the generic Map<String, String> type, which Gson cannot learn from
        // the class alone.
        return json == null ? null : GSON.<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
