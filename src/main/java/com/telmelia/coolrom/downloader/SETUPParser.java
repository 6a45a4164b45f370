/*
 * Reads a JSON setup document into a SetupModel: first seven top-level flags and strings, then the
 * "data" array, each entry of which becomes an inAds object in the model's list. A JSONException
 * or NullPointerException anywhere yields null, not a half-filled model.
 */
package com.telmelia.coolrom.downloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SETUPParser {

    public static SetupModel parseFeed(String content) {
        try {
            JSONObject obj = new JSONObject(content);

            SetupModel model = new SetupModel();
            // These keys are read with the throwing getters, so a missing "ads" or "version" key,
            // like a missing "data" array, discards the whole result.
            model.setAds(obj.getBoolean("ads"));
            model.setEmu(obj.getBoolean("emu"));
            model.setUpdate(obj.getBoolean("update"));
            model.setPackageName(obj.getString("package"));
            model.setUrl(obj.getString("url"));
            model.setApkVersion(obj.getString("version"));
            model.setInAds(obj.getBoolean("inads"));

            JSONArray ads = obj.getJSONArray("data");
            if (ads == null)
                return model;

            ArrayList<inAds> adsModels = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject object = ads.getJSONObject(i);

                inAds ad = new inAds();
                ad.setId(object.getInt("id"));
                ad.setTitle(object.getString("title"));
                ad.setPackageName(object.getString("package"));
                ad.setDescription(object.getString("desc"));
                ad.setImageUrl(object.getString("image"));
                ad.setIconUrl(object.getString("icon"));

                adsModels.add(ad);
            }

            // The list is attached only after every entry has parsed.
            model.setData(adsModels);

            return model;

        } catch (JSONException e) {
            return null;
        } catch (NullPointerException npe) {
            return null;
        }
    }
}
