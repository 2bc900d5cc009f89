/*
 * Builds a lowercase hex SHA-256 signature from a parameter map and a secret. generateSignature
 * sorts the keys, joins the usable entries as key=value&, appends key=secret and passes the string
 * to getSHA256. getSHA256 hashes the UTF-8 bytes and byte2Hex turns the digest into 64 hex
 * characters.
 */
package com.syvavel.taskGuide.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SHA256 {
    //生成签名，signParams：进行加密的参数，平台秘钥：secret
    public static String generateSignature( Map<String, String> signParams, String secret){
        //先将参数以其参数名的字典序升序进行排序
        Set<String> keysSet = signParams.keySet();
        String[] keys = keysSet.toArray(new String[keysSet.size()]);
        // Sorting the key array gives ascending string order, so the signature does not depend on
        // the map's iteration order.
        Arrays.sort(keys);

        //遍历排序后的字典，将所有参数按 key=value 格式拼接在一起
        StringBuilder query = new StringBuilder();
        for (String key: keys) {
            String value = signParams.get(key);
            // Entries keyed sign and blank values are left out, and kept values are trimmed, so
            // {b=" 2 ", a="1", sign="x"} with secret s gives a=1&b=2&key=s.
            if(!"sign".equals(key)){
                if((value instanceof String) && value.trim().length()>0){
                    query.append(key).append("=").append(value.trim()).append("&");
                }
            }
        }

        query.append("key=").append(secret);

        return getSHA256(query.toString());
    }

    //SHA256加密
    public static String getSHA256(String str){
        MessageDigest messageDigest;
        // If SHA-256 or UTF-8 is unavailable, the stack trace is printed and this empty string is
        // returned instead of a hash.
        String encodestr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes("UTF-8"));
            encodestr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodestr;
    }

    //byte数组转换为16进制字符串（小写）
    private static String byte2Hex(byte[] bytes){
        StringBuilder stringBuffer = new StringBuilder();
        String temp = null;
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a signed byte such as -1 into 255 (ff); values under 16 give
            // one digit, so the leading 0 keeps every byte at two characters, e.g. 10 becomes 0a.
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() == 1){
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }
}
