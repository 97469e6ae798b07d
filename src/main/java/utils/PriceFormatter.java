package utils;

import android.content.Context;

import dallatix.talkingpets.my.R;

/**
 * Price text of the monthly introductory offer, e.g. "$0.99 for the first 7 days, then $4.99 per
 * month". Missing parts (stored as "" or null) are left out of the text.
 */
public class PriceFormatter {

    public static String format(Context context, String price, String introPrice, String trialPeriod) {
        if (isEmpty(price)) {
            return "";
        }
        if (isEmpty(trialPeriod)) {
            return context.getString(R.string.price_per_month, price);
        }
        if (isEmpty(introPrice)) {
            return context.getString(R.string.price_trial_then, trialPeriod, price);
        }
        return context.getString(R.string.price_intro_then, introPrice, trialPeriod, price);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
