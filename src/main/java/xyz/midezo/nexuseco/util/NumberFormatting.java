package xyz.midezo.nexuseco.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xyz.midezo.nexuseco.NexusEco;

/**
 * Formats and parses amounts of money.
 */
public final class NumberFormatting {

    private static DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    private NumberFormatting() {
    }

    /**
     * Reads the number pattern from config.yml.
     */
    public static synchronized void loadConfig(NexusEco plugin) {
        format = new DecimalFormat(plugin.getConfig().getString("number-format", "#,##0.00"),
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    public static synchronized String formatNum(double number) {
        return format.format(number);
    }

    /**
     * @return the number of decimals the pattern shows at most
     */
    public static synchronized int getFractionDigits() {
        return format.getMaximumFractionDigits();
    }

    /**
     * @return the typed amount, or 0 when it is not a finite number
     */
    public static double parseAmount(String text) {
        try {
            double amount = Double.parseDouble(text);
            return Double.isFinite(amount) ? amount : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
