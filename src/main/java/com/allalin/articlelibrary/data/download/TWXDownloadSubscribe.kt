/*
 * Keeps a process-wide registry of download listeners and passes each download event on to them.
 * One lock guards the subscriber list, which subscribe and remove change and the push methods
 * walk. Each push starts one coroutine per subscriber, on the main dispatcher for UI objects and
 * on IO otherwise, so the push returns before any callback runs. A separate list of string keys
 * tracks unfinished downloads.
 */
package com.allalin.articlelibrary.data.download

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.kits.core.TWXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXDownloadSubscribe {
    private val lock = Any()
    private val subscribers = mutableListOf<TWXDownloaderSubscriber>()
    /**
     * Holds each key at most once, because saving checks for it first; this list is not guarded by
     * lock.
     */
    private val unfinishedSubscribers = mutableListOf<String>()

    // UI subscribers get their callbacks on the main thread, all others on the IO dispatcher
    private fun isUi(subscriber: TWXDownloaderSubscriber) =
        subscriber is Activity || subscriber is Fragment || subscriber is View || subscriber is RecyclerView.ViewHolder

    /**
     * Matches by reference identity, so equal but distinct objects count as separate subscribers;
     * locking again from inside subscribe does not deadlock because JVM monitors are reentrant.
     */
    fun isSubberSubscribed(subber: TWXDownloaderSubscriber) =
        synchronized(lock) { subscribers.find { it === subber } != null }

    fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        synchronized(lock) {
            subscribers.forEach {
                if (isUi(it)) {
                    // Each launch gets a fresh scope that nothing keeps or cancels, and the lock
                    // covers only the queuing, so a callback already queued still runs after that
                    // subscriber is removed.
                    CoroutineScope(Dispatchers.Main).launch { it.onDownloadFailed(update) }
                } else {
                    CoroutineScope(Dispatchers.IO).launch { it.onDownloadFailed(update) }
                }
            }
        }
    }

    fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        synchronized(lock) {
            subscribers.forEach {
                if (isUi(it)) {
                    CoroutineScope(Dispatchers.Main).launch { it.onDownloadArticleUpdate(update) }
                } else {
                    CoroutineScope(Dispatchers.IO).launch { it.onDownloadArticleUpdate(update) }
                }
            }
        }
    }

    fun pushDownloadOfflineComplete(downloadId: String) {
        synchronized(lock) {
            subscribers.forEach {
                TWXLogger.debug("TWXDownloadSubscriber (download offline completed):${it.javaClass.simpleName}")
                if (isUi(it)) {
                    CoroutineScope(Dispatchers.Main).launch { it.onDownloadOfflineComplete(downloadId) }
                } else {
                    CoroutineScope(Dispatchers.IO).launch { it.onDownloadOfflineComplete(downloadId) }
                }
            }
        }
    }

    fun remove(subber: TWXDownloaderSubscriber) {

        synchronized(lock) {
            val iterator = subscribers.iterator()

            while (iterator.hasNext()){
                val next = iterator.next()
                // The loop keeps going after a match, so every entry that is this object is
                // dropped.
                if (next === subber) {
                    try {
                        iterator.remove()
                    }catch (e: Exception){}
                }
            }
        }
    }

    fun saveUnfinishedDownloadSubscriber(s: String?) {
        // Null keys are ignored and existing keys are not added again.
        if (s != null && !unfinishedSubscribers.contains(s)) {
            unfinishedSubscribers.add(s)

        }
    }

    fun subscribe(subber: TWXDownloaderSubscriber) {

        synchronized(lock) {
            // The check and the add share one lock, so concurrent calls cannot add the same object
            // twice.
            if (!isSubberSubscribed(subber)) {
                subscribers.add(subber)
            }
        }


    }

    fun subscriberUnfinishedDownloadExists(s: String?): Boolean {
        return if (s != null) {
           // A null key always gives false.
           return  unfinishedSubscribers.contains(s)

        } else
            false
    }

    fun unSaveUnfinishedDownloadSubscriber(s: String?) {
        if (s != null && unfinishedSubscribers.contains(s)) {
            // Removes the first match, the only one since duplicates are never saved.
            unfinishedSubscribers.removeAt(unfinishedSubscribers.indexOf(s))
        }
    }

    interface TWXDownloaderSubscriber {
        fun onDownloadArticleUpdate(update: TWXArticleUpdate)
        fun onDownloadFailed(update: TWXArticleUpdate)
        fun onDownloadOfflineComplete(downloadId: String)
    }
}
