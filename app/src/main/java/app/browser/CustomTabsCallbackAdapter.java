/*
 * An ICustomTabsCallback binder stub that does nothing for every Custom Tabs event and hands
 * itself out as its own binder, so it can be passed wherever such a callback is required.
 */
package app.browser;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsCallback;

public class CustomTabsCallbackAdapter extends ICustomTabsCallback.Stub
{
    @Override public void onNavigationEvent( int navigationEvent, Bundle extras ) {}
    @Override public void extraCallback( String callbackName, Bundle args ) {}
    @Override public void onPostMessage( String message, Bundle extras ) {}
    @Override public void onMessageChannelReady( Bundle extras ) {}
    @Override public void onRelationshipValidationResult( int relation, Uri requestedOrigin, boolean result, Bundle extras ) {}

    @Override
    public IBinder asBinder()
    {
        // A Stub is already a Binder, so the object itself goes across the IPC boundary.
        return this;
    }
}
