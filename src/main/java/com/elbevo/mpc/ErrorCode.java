/*
 * Integer result codes used by the MPC classes. Zero means success. Failures use 1000 and up,
 * grouped as common, key-generation and native-library errors.
 */
package com.elbevo.mpc;

public class ErrorCode {
    //common
    public static final int E_OK = 0;

    public static final int E_DEFAULT = 1000;
    public static final int E_SETSHAREDATA = 1001;
    public static final int E_GETSHAREDATA = 1002;
    public static final int E_INVALID_ADDRESS = 1003;
    public static final int E_JSON_PROCESSING = 1004;

    //keygen
    public static final int E_KEYGEN = 1005;
    public static final int E_NOTFOUND_SESSION_MEMBER = 1006;

    //MPC JNI
    public static final int E_INITMPC = 1007;
    public static final int E_UNINITMPC = 1008;
    public static final int E_GETSTATUS = 1009;
    public static final int E_SIGNING = 1011;
}
