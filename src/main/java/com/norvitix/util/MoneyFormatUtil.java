package com.norvitix.util;

import java.text.DecimalFormat;

public class MoneyFormatUtil {
    /**
     * 格式化金额
     * @param amount
     * @return
     */
    public static String formatAmount(Object amount){
        DecimalFormat format = new DecimalFormat("###,###.##");
        // Takes a number or its text. Parses as float, which holds about 7 significant digits, so
        // large amounts can lose cents. Null or non-numeric input throws.
        return format.format(Float.valueOf(String.valueOf(amount)));
    }

    /**
     * 格式化金额 以万。
     * @return
     */
    public static String formatWanAmount(int amount){
        // For example, 123456 gives 12.3456, which is formatted as "12.35".
        double rs = amount/10000.0;
        String amountStr = "" + rs;
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(Float.valueOf(amountStr));
    }
}
