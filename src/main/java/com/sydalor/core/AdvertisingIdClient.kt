package com.sydalor.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import java.util.concurrent.LinkedBlockingQueue

/**
 * Client for Google Advertising ID.
 *
 *
 * This class is used to retrieve the Google Advertising ID and a boolean indicating whether the
 * user has opted out of interest based ads.
 */
object AdvertisingIdClient {
    /** A wrapper class to contain the advertising ID and the tracking enabled boolean flag.  */
    class Info(
            /** The advertising ID returned by the service.  */
            val advertisingId: String?,
            /** `true` if the service reports that ad tracking is limited.  */
            val isLimitAdTrackingEnabled: Boolean)

    class ServiceConnectionBinder constructor(): ServiceConnection {
        val binderQueue = LinkedBlockingQueue<IBinder>()
        var bindingStarted = false
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                // The queue is unbounded, so put never waits; it hands the binder to the thread
                // blocked in take().
                binderQueue.put(service)
            } catch (e: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Gets the user's advertising ID.
     *
     * @param context Context used to look up and bind the Google Play services.
     * @return The user's advertising ID and the limit ad tracking enabled flag, or null if they could not be obtained.
     * @throws IllegalStateException              If this is called on the main thread.
     */
    fun getAdvertisingInfo(context: Context): Info? {
        // The wait below lasts until onServiceConnected runs, and that callback is delivered on
        // the main thread, so calling this from the main thread would wait forever.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        var adId: String? = null
        var limitAdTracking = false
        var getIdInfo = true
        var connection: ServiceConnectionBinder? = null
        var reqBinder: Req? = null
        var info: Info? = null

        //Check if PlayStore is installed
        try {
            val pm = context.packageManager
            // Throws when the Play Store package is missing; the catch below turns that into a
            // null result.
            pm.getPackageInfo("com.android.vending", 0)
            // start communication with the GMS service and block
            getIdInfo = isPlayServicesEnabled(context)
            if (getIdInfo) {
                connection = ServiceConnectionBinder()
                val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                intent.setPackage("com.google.android.gms")
                getIdInfo = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Throwable){
            getIdInfo = false
        }

        // Reached when the Play Store is missing, Play services is disabled, bindService refuses,
        // or any lookup throws.
        if (!getIdInfo) { // skip requesting GAId
            return null
        }

        try {
            // A connection is used once: its queue gets one binder per connect, so a second take()
            // could block forever. The throw is caught below, so the result is null.
            if (connection!!.bindingStarted) {
                throw IllegalStateException()
            }
            connection.bindingStarted = true
            // Blocks with no timeout until the service connects.
            val service = connection.binderQueue.take()
            // use the in-process implementation when there is one, otherwise talk to the remote binder
            val iInterface = service.queryLocalInterface(Req.ReqBinder.SERVICE_INTERFACE_TOKEN)
            reqBinder = if (iInterface != null && iInterface is Req) {
                iInterface
            } else Req.ReqBinder.ReqHandler(service)

            adId = reqBinder.advertisingId
            limitAdTracking = reqBinder.isLimitAdTrackingEnabled
            info = Info(adId, limitAdTracking)
        } catch (e: Throwable) {
        }
        // Runs whether or not the reads succeeded, so the binding is released after every attempt
        // that got this far.
        context.unbindService(connection!!)

        return info
    }

    /** A simple and oversimplified implementation of an AIDL interface to interact with GMS.  */
    interface Req: IInterface {
        val advertisingId: String?

        val isLimitAdTrackingEnabled: Boolean

        abstract class ReqBinder: Binder(), Req {
            class ReqHandler(val binder: IBinder) : Req {
                override fun asBinder(): IBinder {
                    return binder
                }

                override val advertisingId: String?
                    get() {
                        val data = Parcel.obtain()
                        val reply = Parcel.obtain()
                        val id: String?
                        try {
                            data.writeInterfaceToken(SERVICE_INTERFACE_TOKEN)
                            binder.transact(1, data, reply, 0)
                            // Rethrows any exception the service wrote to the reply before the
                            // result is read.
                            reply.readException()
                            id = reply.readString()
                        } finally {
                            // Recycling in finally returns both parcels to the pool even when
                            // transact or a read throws.
                            reply.recycle()
                            data.recycle()
                        }
                        return id
                    }

                override val isLimitAdTrackingEnabled: Boolean
                    get() {
                        val data = Parcel.obtain()
                        val reply = Parcel.obtain()
                        val limitAdTracking: Boolean
                        try {
                            data.writeInterfaceToken(SERVICE_INTERFACE_TOKEN)
                            data.writeInt(1)
                            binder.transact(2, data, reply, 0)
                            reply.readException()
                            // Any nonzero int reads as true.
                            limitAdTracking = 0 != reply.readInt()
                        } finally {
                            reply.recycle()
                            data.recycle()
                        }
                        return limitAdTracking
                    }
            }


            companion object {
                const val SERVICE_INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
            }
        }
    }

    /**
     * Checks whether the Google Play services package is enabled.
     *
     * @param context -> application context
     * @return -> true if the "com.google.android.gms" package is enabled, false if it is disabled or missing
     */
    fun isPlayServicesEnabled(context: Context): Boolean {
        try {
            val info = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0)
            // A disabled package gives false here; a missing one throws and also gives false.
            return info.enabled
        } catch (e: Throwable) {
            return false
        }

    }
}
