/*
 * Builds OkHttp clients from one lazily created base client, so every client shares its connection
 * pool, socket factory and timeouts. Each client can optionally use one shared disk cache and an
 * HTTP logging interceptor. Both singletons use double-checked locking on @Volatile fields, so
 * first use from several threads creates each one once. isReachable separately checks the active
 * network's capabilities.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.allalin.articlelibrary.kits.http.TWXHttpLogger
import com.allalin.articlelibrary.kits.http.TWXSocketFactory

import okhttp3.ConnectionPool

import java.util.concurrent.TimeUnit

import javax.net.SocketFactory

import okhttp3.Cache
import okhttp3.OkHttpClient

object TWXHttpKit {

    @Volatile
    private var baseClient: OkHttpClient? = null
    @Volatile
    private var sharedCache: Cache? = null
    /**
     * 250,000,000 bytes of response cache, counted in decimal units.
     */
    private const val CACHE_SIZE = 250L * 1000 * 1000

    private fun getBaseClient(): OkHttpClient {
        if (baseClient == null) {
            synchronized(this) {
                if (baseClient == null) {
                    val builder = OkHttpClient.Builder()
                    builder.readTimeout(30, TimeUnit.SECONDS)
                    builder.writeTimeout(60, TimeUnit.SECONDS)
                    val urlSocketFactory = TWXSocketFactory(SocketFactory.getDefault())
                    builder.socketFactory(urlSocketFactory)
                    // Keeps up to 16 idle connections, each evicted after 21 seconds unused.
                    builder.connectionPool(ConnectionPool(16, 21, TimeUnit.SECONDS))
                    baseClient = builder.build()
                }
            }
        }
        return baseClient!!
    }

    private fun getSharedCache(context: Context): Cache? {
        if (sharedCache == null) {
            synchronized(this) {
                if (sharedCache == null) {
                    // The first context passed decides the cache folder (its application
                    // cacheDir), and later contexts do not change it.
                    sharedCache = Cache(context.applicationContext.cacheDir, CACHE_SIZE)
                }
            }
        }
        return sharedCache
    }

    /**
     * Returns a builder rather than a client, so callers can add settings before build().
     * newBuilder copies the base client's settings while sharing its pool, and the cache and
     * interceptor set here affect only this builder.
     */
    fun getOkHttpClient(
        context: Context,
        useHttpLogging: Boolean,
        useCache: Boolean
    ): OkHttpClient.Builder {
        val baseClient = getBaseClient()
        val builder = baseClient.newBuilder()
        builder.cache(if (useCache) getSharedCache(context) else null)
        if (useHttpLogging) {
            builder.addInterceptor(TWXHttpLogger(context))
        }
        return builder
    }

    fun isReachable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetwork
        if (activeNetwork != null) {
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)

            if (networkCapabilities != null) {
                val hasInternet =
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                val hasValidated =
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

                // Requires both the internet and validated capabilities, so a connected network
                // that is not yet validated counts as unreachable.
                return hasInternet && hasValidated
            }
        }

        return false
    }
}
