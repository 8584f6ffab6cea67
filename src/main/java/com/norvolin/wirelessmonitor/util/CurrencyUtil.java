/*
 * Supplies currency symbols: the default locale's symbol, and a list built once from all available
 * locales with one entry per distinct symbol, named after the country of the first locale that has
 * that symbol. Locales that the Currency lookup rejects are passed over by the empty catch.
 */
package com.norvolin.wirelessmonitor.util;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;

public class CurrencyUtil {
    public static class CurrencyItem {
        public String symbol;
        public String name;
    }

    private static ArrayList<CurrencyItem> currencyItemList = null;

    /**
     * Currency.getInstance throws IllegalArgumentException when the default locale's country is
     * not a supported one.
     */
    public static String getSymbol() {
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    public static ArrayList<CurrencyItem> listAvailableSymbols() {
        if (currencyItemList == null) {
            initCurrencyItemList();
        }
        // Each call returns the same list object, so changes made by a caller are seen by later
        // calls.
        return currencyItemList;
    }

    private static void initCurrencyItemList() {
        currencyItemList = new ArrayList<CurrencyItem>();
        HashSet<String> seenSymbols = new HashSet<String>();
        CurrencyItem item;
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);

                String symbol = currency.getSymbol();
                if (!seenSymbols.contains(symbol)) {
                    seenSymbols.add(symbol);
                    item = new CurrencyItem();
                    item.symbol = symbol;
                    item.name = locale.getDisplayCountry();
                    currencyItemList.add(item);
                }

            } catch (Exception e) {
            }
        }
    }

}
