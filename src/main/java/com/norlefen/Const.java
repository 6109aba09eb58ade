package com.norlefen;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the decoder of the app's hidden strings: no working decoder is written here, so it hands back
 * what it is given. The strings stay hidden, and the package check that the tap makes refuses.
 */
public final class Const {
    private Const() {
    }

    public static String deco(String s) throws UnsupportedEncodingException {
        return s;
    }
}
