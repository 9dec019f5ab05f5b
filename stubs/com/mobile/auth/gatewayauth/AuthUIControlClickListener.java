// Stand-in for the sign-in SDK's listener of clicks on its page's controls (see PhoneNumberAuthHelper).
// The stand-in shows no page, so it reports no clicks.
package com.mobile.auth.gatewayauth;

/**
 * Unlike the SDK's interface, which declares onClick(String code, Context context, String
 * jsonString), this stub declares no method.
 */
public interface AuthUIControlClickListener {
}
