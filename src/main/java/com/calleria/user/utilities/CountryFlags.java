package com.calleria.user.utilities;

import java.util.Locale;

/**
 * Flag emoji for a country.
 */
public class CountryFlags {
    // Regional indicator symbol letter A; the letters B..Z follow it.
    private static final int REGIONAL_INDICATOR_A = 0x1F1E6;

    /**
     * The flag for a two-letter ISO 3166 code, e.g. "DE" gives 🇩🇪: each letter becomes its
     * regional indicator symbol. Anything but two letters gives "".
     */
    public static String getCountryFlagByCountryCode(String countryCode) {
        String code = countryCode.toUpperCase(Locale.ROOT);
        if (code.length() != 2 || !isAsciiLetter(code.charAt(0)) || !isAsciiLetter(code.charAt(1))) {
            return "";
        }
        return new String(Character.toChars(REGIONAL_INDICATOR_A + code.charAt(0) - 'A'))
                + new String(Character.toChars(REGIONAL_INDICATOR_A + code.charAt(1) - 'A'));
    }

    private static boolean isAsciiLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }
}
