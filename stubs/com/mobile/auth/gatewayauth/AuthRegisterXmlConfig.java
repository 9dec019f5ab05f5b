// Stand-in for the sign-in SDK's custom-layout registration (see PhoneNumberAuthHelper): a layout to
// put on the sign-in page and the delegate that wires its views once it is inflated.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    private final int layoutId;
    private final AbstractPnsViewDelegate viewDelegate;

    private AuthRegisterXmlConfig(int layoutId, AbstractPnsViewDelegate viewDelegate) {
        this.layoutId = layoutId;
        this.viewDelegate = viewDelegate;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public AbstractPnsViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    public static class Builder {
        private int layoutId;
        private AbstractPnsViewDelegate viewDelegate;

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate viewDelegate) {
            this.layoutId = layoutId;
            this.viewDelegate = viewDelegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig(layoutId, viewDelegate);
        }
    }
}
