package com.allalin.articlelibrary.kits

import ad.a_2
import android.content.Context
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import java.util.concurrent.Executors
import nc.y_2
import s7.c_2
import ta.b0_2

/** Helper to add some global settings to Picasso on startup. */
object TWXPicassoKit {

    //region Private variables.

    @Volatile
    private var initialized = false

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
            val okHttpClient = TWXHttpKit.getOkHttpClient(appContext, lowTimeout = false, ignoreSSL = false)
            val okHttpDownloader = y_2(okHttpClient)
            val downloader = c_2(okHttpDownloader)

            val handler = TWXPicassoHandler.getInstance(appContext)!!
            handler.setDownloader(downloader)

            val picasso = a_2(appContext)
            picasso.j(downloader)
            picasso.k(Executors.newFixedThreadPool(PICASSO_THREADS))
            picasso.b(handler)
            TWXDebugKit.isDebugMode()

            b0_2.g(picasso.e())

            initialized = true
        } catch (e: IllegalStateException) {
            TWXLogger.error("Picasso already initialized without TWXPicassoHandler: PDF pages will not render", e)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    //endregion

}
