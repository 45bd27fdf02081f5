package com.pelviza.gps.adc.activity.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyUtil {

    private static final String DEFAULT_CURRENCY = "$";

    /**
     * Whole amount with "," grouping, e.g. 1500000 gives "1,500,000" and -1500 gives "-1,500".
     */
    public static String toCurrency(long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String toCurrencyWithUnit(Context context, long value) {
        return toCurrencyWithUnit(context, null, null, value);
    }

    public static String toCurrencyWithUnit(Context context, String currency, long value) {
        return toCurrencyWithUnit(context, currency, null, value);
    }

    /**
     * Currency symbol (DEFAULT_CURRENCY when null), amount and, when given, "/" and the unit,
     * e.g. "$15,000/box".
     */
    public static String toCurrencyWithUnit(Context context, String currency, String unit, long value) {
        return (currency == null ? DEFAULT_CURRENCY : currency) + toCurrency(value)
                + (unit == null || unit.isEmpty() ? "" : "/" + unit);
    }

    /**
     * Inverse of toCurrency: keeps the digits and the sign, e.g. "1,500" gives 1500. Text without
     * digits gives 0.
     */
    public static long currencyToNumber(Context context, String currency) {
        try {
            return Long.parseLong(currency.replaceAll("[^0-9-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
