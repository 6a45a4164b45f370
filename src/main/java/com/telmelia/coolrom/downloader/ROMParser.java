/*
 * Turns a JSON document whose "game" array holds one object per ROM into a list of ROM objects.
 * Each entry's id, name, size, score, download URL, icon, package name and two button values are
 * copied. Any parse failure gives null rather than a partial list.
 */
package com.telmelia.coolrom.downloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROMParser {

    public static ArrayList<ROM> parseFeed(String content) {
        try {
            JSONObject obj = new JSONObject(content);

            JSONArray jsonArray = obj.getJSONArray("game");
            if (jsonArray == null)
                return null;

            ArrayList<ROM> romList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                ROM rom = new ROM();
                // Each get call throws JSONException when its key is absent or has the wrong type,
                // so one incomplete entry makes the whole call return null.
                rom.setId(object.getInt("id"));
                rom.setName(object.getString("name"));
                rom.setSize(object.getLong("size"));
                rom.setScore(object.getLong("score"));
                rom.setUrl(object.getString("down_url"));
                rom.setIcon(object.getString("icon"));
                rom.setPkgName(object.getString("pkg_name"));
                rom.setButton(object.getInt("numofbutton"));
                rom.setButtonX(object.getInt("bplusx"));

                romList.add(rom);
            }

            return romList;

        } catch (JSONException e) {
            return null;
        }catch (NullPointerException npe){
            return null;
        }
    }
}
