/*
 * Builds a list of ROM objects from an XML feed by walking pull-parser events one at a time. A
 * start tag named "game" appends a new ROM to the list at once. Text inside known child tags is
 * then copied into that ROM according to openTag, the most recent start tag. Any exception,
 * including a number that will not parse, prints a stack trace and returns null.
 */
package com.telmelia.coolrom.downloader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

    public static List<ROM> parseFeed(String content) {
        try {

            boolean inGame = false;
            List<ROM> romList = new ArrayList<>();
            ROM rom = null;
            // Names the start tag whose text is expected next. End tags reset it to "", so
            // whitespace between elements matches no field.
            String openTag = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        openTag = tagName;
                        if (tagName.equals("game")) {
                            inGame = true;
                            rom = new ROM();
                            // The ROM is listed before its fields are read, so a game with missing
                            // children still appears with default values.
                            romList.add(rom);
                        }
                        break;
                    // Example: for <game><id>7</id><name>X</name></game>, the text 7 arrives while
                    // openTag is "id" and sets the id to 7. The end tag then clears openTag before
                    // "name" opens.
                    case XmlPullParser.TEXT:
                        if (inGame && rom != null) {
                            switch (openTag) {
                                case "id":
                                    // Integer.parseInt rejects surrounding whitespace, so "<id> 7
                                    // </id>" throws and the whole feed returns null.
                                    rom.setId(Integer.parseInt(parser.getText()));
                                    break;
                                case "name":
                                    rom.setName(parser.getText());
                                    break;
                                case "score":
                                    rom.setScore(Integer.parseInt(parser.getText()));
                                    break;
                                case "down_url":
                                    rom.setUrl(parser.getText());
                                    break;
                                case "icon":
                                    rom.setIcon(parser.getText());
                                    break;
                                case "pkg_name":
                                    rom.setPkgName(parser.getText());
                                    break;
                                case "numofbutton":
                                    rom.setButton(Integer.parseInt(parser.getText()));
                                    break;
                                case "bplusx":
                                    rom.setButtonX(Integer.parseInt(parser.getText()));
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("game")) {
                            inGame = false;
                        }
                        openTag = "";
                        break;
                }

                eventType = parser.next();
            }

            return romList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
