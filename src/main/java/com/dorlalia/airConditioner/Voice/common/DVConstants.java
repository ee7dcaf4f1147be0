/*
 * Shared keys and integer codes for the sign-up screens: intent extra names passed to the password
 * screen, request and result codes for startActivityForResult, and message codes for
 * DialogHandler.
 */
package com.dorlalia.airConditioner.Voice.common;

public class DVConstants {
    //验证 1为邮箱验证 0位号码验证
    public static String StrType = "type";
    public static String StrUserName = "userName";
    public static String StrVcode = "vCode";
    public static String StrCountryCode = "countryCode";
    public static class SignUpConstans{
        /**
         * The sign-up fragments finish their activity only when this request comes back with
         * resultCode.
         */
        public static final int requestCode = 260;
        public static final int resultCode = 261;
        public static final int resultCodeNull = 262;
    }
    public static class DialogConstans{
        public static final int Show = 257;
        public static final int miss = 258;
    }
    public static class CountryConstans{
        /**
         * Passed by PhoneSignUpFragment when opening the country picker.
         */
        public static final int requestCode = 0;
        public static final int resultCode = 444;
    }
}
