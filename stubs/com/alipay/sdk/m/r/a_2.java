package com.alipay.sdk.m.r;

/**
 * Stand-in for the payment SDK's command-type enum (the SDK itself is not used here). It tells a
 * page command written as a call, name(args), from anything else: empty text, or text without an
 * argument list, is None.
 */
public enum a_2 {
    None,
    Call;

    public static a_2 a(String command) {
        if (command == null) {
            return None;
        }
        int start = command.indexOf('(');
        return start > 0 && command.lastIndexOf(')') > start ? Call : None;
    }
}
