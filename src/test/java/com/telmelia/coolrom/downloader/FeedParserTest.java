/*
 * Covers the three feed parsers and the setup model: the JSON game feed, the XML game feed, and
 * the setup JSON with its ad list. It also checks App.getSetup and IxleVan.isAdsEnabled reading
 * the setup from preferences, and a Parcel round trip of SetupModel. GAME, SETUP and AD are
 * templates, filled with String.format or edited with replace to build bad input.
 */
package com.telmelia.coolrom.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixlevan.IxleVan;
import com.telmelia.coolrom.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    private static final String GAME = "{\"id\":7,\"name\":\"Pac\",\"size\":2048,\"score\":4,\"down_url\":\"http://h/p.zip\","
            + "\"icon\":\"i\",\"pkg_name\":\"pac.zip\",\"numofbutton\":4,\"bplusx\":1}";
    /**
     * %s takes a comma-joined list of AD entries.
     */
    private static final String SETUP = "{\"ads\":true,\"emu\":true,\"update\":false,\"package\":\"com.emu\","
            + "\"url\":\"http://h/emu.apk\",\"version\":\"2\",\"inads\":true,\"data\":[%s]}";
    /**
     * %d sets the ad id, so two entries can differ.
     */
    private static final String AD = "{\"id\":%d,\"title\":\"T\",\"package\":\"p\",\"desc\":\"d\",\"image\":\"m\",\"icon\":\"c\"}";

    private static void assertPac(ROM rom) {
        assertEquals(7, rom.getId());
        assertEquals("Pac", rom.getName());
        assertEquals(4, rom.getScore());
        assertEquals("http://h/p.zip", rom.getUrl());
        assertEquals("pac.zip", rom.getPkgName());
        assertEquals(4, rom.getButton());
        assertEquals(1, rom.getButtonX());
    }

    @Test
    public void jsonFeed() {
        // Two copies of the game give two ROMs, in feed order.
        List<ROM> roms = ROMParser.parseFeed("{\"game\":[" + GAME + "," + GAME + "]}");
        assertEquals(2, roms.size());
        assertPac(roms.get(0));
        assertEquals(2048, roms.get(0).getSize());
        // With score removed from one game, the whole feed yields null rather than a shorter list.
        assertNull(ROMParser.parseFeed("{\"game\":[" + GAME.replace("\"score\":4,", "") + "]}"));
    }

    @Test
    public void xmlFeed() {
        String game = "<game><id>7</id><name>Pac</name><score>4</score><down_url>http://h/p.zip</down_url>"
                + "<icon>i</icon><pkg_name>pac.zip</pkg_name><numofbutton>4</numofbutton><bplusx>1</bplusx></game>";
        // The stray <id>9 directly under <games> adds no entry and does not change the second
        // game's id of 7. The XML game has no size element.
        List<ROM> roms = XMLParser.parseFeed("<games><id>9</id>" + game + game + "</games>");
        assertEquals(2, roms.size());
        assertPac(roms.get(1));
        // A non-numeric id makes the whole parse return null.
        assertNull(XMLParser.parseFeed("<games>" + game.replace("<id>7", "<id>x") + "</games>"));
    }

    @Test
    public void setupFeedAndAds() {
        // A setup without a data array parses to null.
        assertNull(SETUPParser.parseFeed(SETUP.replace(",\"data\":[%s]", "")));
        App app = App.getInstance();
        String setup = String.format(SETUP, String.format(AD, 1) + "," + String.format(AD, 2));
        // commit() writes synchronously, so getSetup sees the new string at once.
        app.getSharedPreferences().edit().putString(app.PREF_SETUP, setup).commit();
        SetupModel model = app.getSetup();
        assertTrue(model.isAds());
        assertFalse(model.isUpdate());
        assertEquals("com.emu", model.getPackageName());
        assertEquals("2", model.getApkVersion());
        assertEquals(2, model.getData().size());
        assertTrue(IxleVan.isAdsEnabled());

        app.getSharedPreferences().edit().putString(app.PREF_SETUP, setup.replace("\"ads\":true", "\"ads\":false")).commit();
        // After the stored ads flag turns false the result follows it, so the setup is read from
        // preferences at call time rather than held from the earlier call.
        assertFalse(IxleVan.isAdsEnabled());
    }

    @Test
    public void setupSurvivesAParcel() {
        SetupModel model = SETUPParser.parseFeed(String.format(SETUP, String.format(AD, 1) + "," + String.format(AD, 2)));
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        byte[] written = parcel.marshall();
        // The Parcel must be rewound before reading; otherwise reading would start after the
        // written data.
        parcel.setDataPosition(0);
        SetupModel copy = SetupModel.CREATOR.createFromParcel(parcel);
        assertEquals("http://h/emu.apk", copy.getUrl());
        assertTrue(copy.isEmu() && copy.isInAds());
        assertEquals(2, copy.getData().size());

        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Identical bytes on a second write show that reading and writing agree on every field,
        // including ones not asserted above.
        assertArrayEquals(written, again.marshall());
    }
}
