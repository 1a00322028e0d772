/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null when hashing fails.
 */
package com.norvitix.util;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * 产生MD5校验和
     *
     * @param msgStr 源信息
     * @return return 校验和信息, 错误产生null
     */
    public static final String md5(String msgStr) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        String s = null;

        try {
            // getBytes uses the platform default charset. A null msgStr throws here; the exception
            // is caught below, so the method returns null.
            byte[] strTemp = msgStr.getBytes();

            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte tmp[] = mdTemp.digest();
            char str[] = new char[16 * 2];

            int k = 0;

            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];

                // The byte is sign-extended, so >>> 4 is masked to its high nibble. For example,
                // -1 gives 'f' and then 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            s = new String(str);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return s;
    }
}
