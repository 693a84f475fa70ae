package com.allalin.articlelibrary.kits

import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import android.content.Context
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import java.util.concurrent.Executors

/** Helper to add some global settings to Picasso on startup. */
object TWXPicassoKit {

    //region Private variables.

    @Volatile
    private var initialized = false

    /** Picasso's memory cache, which the cache cleanups empty. */
    lateinit var memoryCache: LruCache

    //endregion

    //region Private constants.
    private const val PICASSO_THREADS = 8
    //endregion

    //region Public methods

    /**
     * Sets up the global Picasso instance with its downloader, loading threads and request handler.
     * @param [context] Current context.
     */
    @Synchronized
    fun performStartupTasks(context: Context?) {
        if (initialized || context == null) return

        val appContext = context.applicationContext

        try {
            val okHttpClient = TWXHttpKit.getOkHttpClient(appContext, useHttpLogging = false, useCache = true)
            val okHttpDownloader = okHttpClient.build()
            val downloader = OkHttp3Downloader(okHttpDownloader)

            val handler = TWXPicassoHandler.getInstance(appContext)!!
            handler.setDownloader(downloader)

            val picasso = Picasso.Builder(appContext)
            picasso.downloader(downloader)
            memoryCache = LruCache(appContext)
            picasso.memoryCache(memoryCache)
            picasso.executor(Executors.newFixedThreadPool(PICASSO_THREADS))
            picasso.addRequestHandler(handler)
            TWXDebugKit.isDebugMode()

            Picasso.setSingletonInstance(picasso.build())

            initialized = true
        } catch (e: IllegalStateException) {
            TWXLogger.error("Picasso already initialized without TWXPicassoHandler: PDF pages will not render", e)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    //endregion

}
