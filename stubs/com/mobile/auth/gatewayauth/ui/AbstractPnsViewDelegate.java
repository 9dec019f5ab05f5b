// Stand-in for the sign-in SDK's delegate of a registered custom layout (see PhoneNumberAuthHelper):
// called with the inflated layout when the page shows it.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
