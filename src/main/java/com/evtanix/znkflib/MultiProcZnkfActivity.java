/*
 * Runs the ZnkfActivity screen while bound to ClientService. When the binding connects, it stores
 * the service binder, wrapped as an OutController, in SdkService.appCallBack.
 * SdkService.isConnected is set and cleared as the binding connects and drops. Binding starts in
 * onCreate and ends in onDestroy.
 */
package com.evtanix.znkflib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evtanix.znkflib.proc.ClientService;
import com.evtanix.znkflib.proc.SdkService;

public class MultiProcZnkfActivity extends ZnkfActivity {

    public final ServiceConnection mLinkUpServConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(
            ComponentName className, IBinder iBinder) {
            // Wraps the binder so calls go through the OutController interface across processes.
            SdkService.appCallBack = OutController.OutControllerStub.asInterface(iBinder);
            // The flag is set only after appCallBack is assigned, so a true value means the proxy
            // is already in place.
            SdkService.isConnected = true;
        }

        @Override
        public void onServiceDisconnected(
            ComponentName className) {
            SdkService.isConnected = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = new Intent(this, ClientService.class);
        // Binding is requested before the parent's setup runs. The connection callback still
        // arrives later, on the main thread, so appCallBack may be unset during onCreate.
        bindService(intent, mLinkUpServConn, Context.BIND_AUTO_CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens after the parent's teardown, matching the bind made in onCreate.
        unbindService(mLinkUpServConn);
    }
}
