/*
 * Holds mutable session settings; bindPhone starts false, but its boxed type also lets a caller
 * set null.
 */
package com.example.ww_ali_auth.model;

/** Sign-in settings of the current session. bindPhone: the page binds a phone number instead of signing in. */
public class AuthModel {
    private Boolean bindPhone = false;

    public Boolean getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(Boolean bindPhone) {
        this.bindPhone = bindPhone;
    }
}
