/*
 * Deserializes server JSON into the journal list, a banner and banner info using Gson. `parse` and
 * `parseBanner` register two adapters: one reads Boolean values written as the number 1 or 0, the
 * other reads URLs written as strings. `parseBannerInfo` uses Gson with no adapters. After
 * parsing, `parse` also initializes every journal with the current user name. A parse failure
 * never escapes: each method returns null instead, and only `parse` logs the error.
 */
package net.lanlemex.viewer.data.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Reader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.model.server.banner.Root;
import net.lanlemex.viewer.utils.Log;

public class MagazineListParser {

    public static ServerDataJournal parse(String data, String userName) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only Boolean-typed values go through this adapter, which treats 1 as true and any other
        // integer as false.
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(URL.class, new UrlSerializer());
        Gson gson = gsonBuilder.create();

        ServerDataJournal result = null;
        try {
            // Any exception is caught and leaves result null, so the caller cannot tell bad JSON
            // from a missing list. Bad JSON, a non-integer boolean such as the literal true, and a
            // malformed URL all fail this way.
            result = gson.fromJson(data, ServerDataJournal.class);
        } catch (Exception e) {
            Log.e("Incorrect data from server (parse)", e);
        }

        if (result == null) {
            return null;
        }

        // Gson fills the fields without running journal logic, so this user-specific setup must
        // run after `fromJson` and before any journal is handed out.
        for (Journal journal : result.getJournals()) {
            journal.initAfterParse(userName);
        }

        return result;
    }

    public static Banner parseBanner(Reader data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(URL.class, new UrlSerializer());
        Gson gson = gsonBuilder.create();

        Root record = null;
        try {
            // The wrapper `Root` is parsed first and the banner is taken from it. A parse failure
            // is dropped without logging, and the method returns null.
            record = gson.fromJson(data, Root.class);
        } catch (Exception ex) {
            // Do nothing
        }
        if (record == null) {
            return null;
        }

        // This may still be null when the JSON has no banner inside the root object.
        return record.getBanner();
    }

    public static BannerInfo parseBannerInfo(String data){
        // No adapters are registered here, so Boolean and URL fields in `BannerInfo` use Gson's
        // default handling.
        Gson gson = new GsonBuilder().create();
        BannerInfo bannerInfo = null;
        try {
            bannerInfo = gson.fromJson(data, BannerInfo.class);
        } catch (Exception ex){
            /* do nothing */
        }
        return bannerInfo;
    }

    public static class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // This is the inverse of `deserialize`: true becomes 1 and false becomes 0.
            return new JsonPrimitive((src ? 1 : 0));
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            // The number 1 or the string "1" gives true, and 0 or 2 gives false. A non-numeric
            // value such as true throws from `getAsInt`.
            return json.getAsInt() == 1;
        }
    }

    public static class UrlSerializer implements JsonSerializer<URL>, JsonDeserializer<URL> {

        @Override
        public JsonElement serialize(URL src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public URL deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                return new URL(json.getAsString());
            } catch (MalformedURLException e) {
                // The checked exception is wrapped so that Gson reports it as a normal parse
                // failure, which the callers above turn into null.
                throw new JsonParseException(e);
            }
        }
    }
}
