/*
 * Checks a mainland 18-character resident ID: digits, a weighted sum, the embedded birth date and
 * the check character. The date check runs only after all 17 digits are confirmed.
 */
package com.mk.sdk.utils;

import java.util.Calendar;

/**
 * 18 位居民身份证号校验: 前 17 位数字, 出生日期有效, 末位为 ISO 7064 MOD 11-2 校验码 (0-9 或 x/X)
 */
public class IDCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        int sum = 0;
        // Checks the digits and builds the weighted sum in one pass; returning early on a
        // non-digit also keeps Integer.parseInt in isValidBirthday from seeing a bad character.
        for (int i = 0; i < 17; i++) {
            char c = idCard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        // Indices 6 to 13 hold the yyyyMMdd birth date.
        if (!isValidBirthday(idCard.substring(6, 14))) {
            return false;
        }
        // The check character is the one at index sum % 11. For example, a sum of 57 gives 57 % 11
        // = 2, which selects 'X'. toUpperCase lets 'x' match as well.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    // yyyyMMdd: 1900 年以后, 不晚于今天
    private static boolean isValidBirthday(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes the time fields, and the day is set to 1 first, so the month's real
        // length is read before the lenient Calendar could roll a day such as 31 into the next
        // month.
        birthday.clear();
        birthday.set(year, month - 1, 1);
        // 19900230: February 1990 has 28 days, and 30 > 28 gives false; 20000229 passes because
        // 2000 is a leap year.
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // The birthday is at 00:00, so today's date is not after now and is accepted; any later
        // date fails.
        return !birthday.after(Calendar.getInstance());
    }
}
