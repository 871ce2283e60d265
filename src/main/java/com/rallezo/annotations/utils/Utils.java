package com.rallezo.annotations.utils;

/**
 * Name helpers shared by the generators and the generated contracts.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Splits a camel-case name with the separator before each capital that follows a lower-case
     * letter or a digit: ("itemType", "_") gives "item_Type", ("PurchaseModel", "_") gives
     * "Purchase_Model".
     */
    public static String devideWords(String words, String separator) {
        final StringBuilder builder = new StringBuilder(words.length() + 4);
        for (int i = 0; i < words.length(); i++) {
            final char symbol = words.charAt(i);
            if (i > 0 && Character.isUpperCase(symbol)) {
                final char previous = words.charAt(i - 1);
                if (Character.isLowerCase(previous) || Character.isDigit(previous)) {
                    builder.append(separator);
                }
            }
            builder.append(symbol);
        }
        return builder.toString();
    }

    /**
     * "long" gives "Long", "itemType" gives "ItemType"; an empty string stays empty.
     */
    public static String upFirstSymbol(String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
