/*
 * A single instance is created eagerly and reached only through getInstance, because the
 * constructor is private.
 */
package com.zt.proverty.utils;

/**
 * 汉字转拼音（单例）
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }
}
