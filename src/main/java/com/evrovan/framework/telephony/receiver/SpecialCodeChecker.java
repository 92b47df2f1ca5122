/*
 * True when the non-null number contains any of five fixed substrings, at any position.
 */
package com.evrovan.framework.telephony.receiver;

public class SpecialCodeChecker {
    public static boolean isSpecialCode(String number){
        return  number.indexOf("##67#") != -1 ||  number.indexOf("**67*") != -1
                || number.indexOf("*90") != -1 ||  number.indexOf("43#") != -1
                || number.indexOf("*74") != -1;
    }
}
