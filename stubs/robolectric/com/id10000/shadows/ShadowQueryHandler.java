// Stand-in for the device's android.content.AsyncQueryHandler (stubs/robolectric): as on a device,
// a query started on a thread answers later, on that thread's looper (the handler's own), not
// before startQuery returns as Robolectric's ShadowAsyncQueryHandler answers it. So a screen that
// starts a query (of the phone's contacts) and then sets up what its answer fills finds it set up.
// Not part of the app.
package com.id10000.shadows;

import android.content.AsyncQueryHandler;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

@Implements(AsyncQueryHandler.class)
public class ShadowQueryHandler extends ShadowAsyncQueryHandler {

    @RealObject
    private AsyncQueryHandler handler;

    @Implementation
    @Override
    protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String orderBy) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShadowQueryHandler.super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
            }
        });
    }
}
