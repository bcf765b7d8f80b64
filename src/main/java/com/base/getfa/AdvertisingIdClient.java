/*
 * Reads the advertising id by binding to the Play services service, sending one Binder transaction
 * and reading the reply's string as the id. getAdvertisingIdInfo waits on its own thread while the
 * connection callback fills a one-slot queue. Once binding has succeeded, it unbinds whether the
 * read succeeds or fails.
 */
package com.base.getfa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services on the device for the advertising id. Blocks, so it must not run on
 * the main thread; throws when the device has no Play services or they do not answer.
 */
public class AdvertisingIdClient {

    /**
     * Holds the id read from the reply; its constructor is package-private, so only code of this
     * package builds one.
     */
    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Throws PackageManager.NameNotFoundException when the store package is absent, so the
        // call fails before any binding is tried.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        // Capacity one: the first binder delivered is kept, and offer drops any later one without
        // blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // ServiceConnection callbacks arrive on the main thread, so a call made from the main
            // thread could only time out here after 10 seconds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Rethrows an exception the service wrote into the reply, before the string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
