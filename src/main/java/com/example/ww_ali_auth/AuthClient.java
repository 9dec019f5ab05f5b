/*
 * Holds what the sign-in code shares for the whole process: a public helper field that
 * BaseUIConfig's constructor fills, and one AuthModel that lives as long as the process.
 */
package com.example.ww_ali_auth;

import com.example.ww_ali_auth.model.AuthModel;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The plugin's one sign-in client: the SDK helper the sign-in page talks to and the sign-in
 * settings of the current session.
 */
public class AuthClient {
    private static final AuthClient instance = new AuthClient();

    /**
     * Public and mutable; each page config that is built overwrites it.
     */
    public PhoneNumberAuthHelper mAuthHelper;
    private final AuthModel authModel = new AuthModel();

    private AuthClient() {
    }

    public static AuthClient getInstance() {
        return instance;
    }

    public AuthModel getAuthModel() {
        return authModel;
    }
}
