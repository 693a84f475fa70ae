/*
 * Loads a project's application data and its resources in parallel, then tells the caller once
 * both are done. `application` queues a resource download job, gathers subscription info, and
 * posts the base and custom values to the distribution API. It merges the response into the Room
 * tables inside one transaction. Each side sets its own flag and calls `appAndResourceReady`,
 * which reports one result on the main thread once both flags are set. `resources` and
 * `uriForDownload` are blocking calls on the buffered API, and `setProjectValues` is the merge
 * rule for a project that is already stored.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.app.Activity
import android.content.Context
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.purchase.TWXGetSubscriptionsInfo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXGsonKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Singleton whose methods use the Retrofit helpers it inherits: `getBaseValues`,
 * `getDistributionApi` and `getDistributionBufferedApi`.
 */
object ApplicationCalls : TWXRetrofitBase() {

    /**
     * `activity` and `projectId` must be non-null, since both are dereferenced with `!!` on the
     * worker thread. The callback gets `onResponse(code, null)` or `onFailure(throwable)`, never
     * both. It is called on the main thread.
     */
    fun application(
        activity: Activity?,
        projectId: String?,
        entitlementsToken: String?,
        useCache: Boolean,
        callback: TWXRetroCallback<Void>?)
    {
        // Each call creates its own single-thread executor. `run` only starts asynchronous work,
        // so the thread is busy only briefly. The `shutdown` after `execute` lets that thread end
        // once the task returns.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(object : Runnable {
            // The Runnable's fields are the state shared by both paths. `code` stays 0 unless the
            // response or the failure handler sets it. The first non-null `throwable` from either
            // side is kept.
            var code: Int = 0
            var appHasLoaded: Boolean = false
            private var resourceHasLoaded: Boolean = false
            private var reported: Boolean = false
            var throwable: Throwable? = null

            // Does nothing until both flags are set, so whichever side finishes last triggers the
            // callback, once. If any throwable was recorded, onFailure is called with it even when
            // `code` was also set. Otherwise onResponse gets `code`.
            fun appAndResourceReady() {
                // The flags and `reported` are checked and set only inside coroutines on the
                // single main thread. So even if both sides finish at almost the same moment,
                // `reported` lets just one of them report.
                CoroutineScope(Dispatchers.Main).launch {
                    if (resourceHasLoaded && appHasLoaded && !reported) {
                        reported = true
                        if (callback != null) {
                            if (throwable == null) {
                                callback.onResponse(code, null)
                            } else {
                                callback.onFailure(throwable)
                            }
                        }
                    }
                }
            }

            override fun run() {
                // Inside the nested object expressions `this` means the inner object, so this
                // alias is how they reach the shared fields.
                val app = this

                // == Resources Prefetch ===
                val jobManager = TWXDownloadManager.getJobManager(activity!!)
                jobManager?.addResourceJob(
                    projectId!!,
                    object : IProjectResourcesDownloadListener {
                        // Only exactly 100 counts as finished. Progress values below it just pass
                        // through.
                        override fun onProgress(progressInt: Int) {
                            if (progressInt == 100) {
                                app.resourceHasLoaded = true
                                app.appAndResourceReady()
                            }
                        }

                        // A resource error still marks the resource side as finished, so the app
                        // side can complete. The error is kept only if no throwable was recorded
                        // yet, so the first failure wins.
                        override fun onError(errorCode: Int, throwable: Throwable?) {
                            if (app.throwable == null) {
                                app.throwable = throwable
                            }
                            app.resourceHasLoaded = true
                            app.appAndResourceReady()
                        }

                        // "Nothing changed" counts as a finished download with no error.
                        override fun onNothingChanged() {
                            app.resourceHasLoaded = true
                            app.appAndResourceReady()
                        }
                    })

                // == App Data Fetch ===
                val body = getBaseValues(activity) as HashMap<String, String?>
                val customVars = TWXCustomVars.instance
                val allCustomVars = customVars.all(activity, projectId!!)
                // Each custom variable is sent with a `custom_` prefix. For example, key `region`
                // with value `eu` becomes `custom_region=eu` in the request body.
                allCustomVars.forEach { (key: String, value: String?) ->
                    body["custom_$key"] = value
                }

                // The API call starts only after the subscription lookup completes. A non-null
                // purchases string is added to the body under `purchases`, and a null one is left
                // out.
                val getSubscriptionsInfo = TWXGetSubscriptionsInfo(object : TWXCallbackCompletion {
                    override fun complete(purchases: String?) {
                        purchases?.let {
                            body.put("purchases", it)
                        }
                        // `useCache` is passed through to the API factory, which decides whether
                        // the HTTP cache can answer with 304 below.
                        val api = getDistributionApi(activity, projectId, useCache)
                        val call = api!!.application(
                            projectId,
                            body,
                            entitlementsToken,
                            1
                        )
                        // The call runs asynchronously. Either `onResponse` or `onFailure` drives
                        // the app side to completion.
                        call?.enqueue(object : Callback<TWXProjectWithRelations> {
                            override fun onResponse(
                                call: Call<TWXProjectWithRelations>,
                                response: Response<TWXProjectWithRelations>
                            ) {
                                // The database work runs through `TWXDatabaseHelper`.
                                // `executeQuery` does all the writes, and `onResult` below marks
                                // the app side as done.
                                TWXDatabaseHelper.executeTask(
                                    activity,
                                    object : RoomCallback<Any?> {
                                        override fun executeQuery(database: TWXDatabase): TWXProjectWithRelations? {
                                            // All deletes and inserts below commit together, so
                                            // readers never see a half-replaced project. A
                                            // `return` inside `run` only ends this Runnable, and
                                            // whatever was written so far still commits.
                                            database.runInTransaction(object : Runnable {
                                                override fun run() {
                                                    // For a raw response that is not successful, nothing
                                                    // is written and `code` stays 0. In that case the
                                                    // caller later gets `onResponse(0, null)` unless the
                                                    // resource side recorded a throwable.
                                                    if (response.raw().isSuccessful) {
                                                        // Reviewer mode skips the 304 shortcut, so it always
                                                        // goes on to the full write path.
                                                        if (!TWXReaderSettings.isReviewerMode) {
                                                            // A 304 served through the HTTP cache means the
                                                            // stored data is current. Only the code and the
                                                            // country code are updated, and the tables are left
                                                            // as they are. OkHttp keeps the server's 304 in the
                                                            // network response and serves the cached body.
                                                            val cacheResponse = response.raw().networkResponse
                                                            // `networkResponse` is null when OkHttp answers
                                                            // entirely from cache without contacting the server.
                                                            // In that case the full write path runs.
                                                            if (cacheResponse != null) {
                                                                if (cacheResponse.code == 304) {
                                                                    // Store the code, when done we'll get a onResult.
                                                                    app.code = cacheResponse.code

                                                                    // Still store the country code from the scripting data
                                                                    setCountryCode(response.body()?.scripting)
                                                                    // Ends the transaction body with the tables
                                                                    // unchanged. Only `app.code` and the country code
                                                                    // were updated.
                                                                    return
                                                                }
                                                            }
                                                        }

                                                        // `&&` binds tighter than `||`. The test reads as
                                                        // (200 with a non-null body) or reviewer mode.
                                                        if (response.code() == 200 && response.body() != null || TWXReaderSettings.isReviewerMode) {
                                                            app.code = response.code()
                                                            val body = response.body()!!

                                                            // Project
                                                            body.project?.let { newProject ->
                                                                val oldProject = database.projectsDao()!!.getProjectById(newProject.id)
                                                                oldProject?.let {
                                                                    newProject.showUnpublished = oldProject.showUnpublished
                                                                }
                                                                // The two branches differ only in the token passed.
                                                                // When the response carries no entitlements, the
                                                                // stored token is kept by `setProjectValues`.
                                                                if (body.entitlements != null) {
                                                                    val mergedNewProject = setProjectValues(
                                                                        oldProject,
                                                                        newProject,
                                                                        body.entitlements!!.token
                                                                    )
                                                                    database.projectsDao()!!.insert(mergedNewProject)
                                                                } else {
                                                                    val mergedNewProject = setProjectValues(
                                                                        oldProject,
                                                                        newProject,
                                                                        null
                                                                    )
                                                                    database.projectsDao()!!.insert(mergedNewProject)
                                                                }

                                                                newProject.saveAdvancedFilterLog(activity)
                                                            }

                                                            // Durations
                                                            database.durationDao()!!.deleteAllByProjectId(projectId)
                                                            // Durations, fonts, collection styles and item
                                                            // styles are replaced wholesale. Rows for
                                                            // `projectId` are deleted first and the response
                                                            // list is inserted. A null list therefore leaves
                                                            // that table empty for the project.
                                                            body.durations?.let { newDurations ->
                                                                for (duration in newDurations) {
                                                                    database.durationDao()!!.insert(duration)
                                                                }
                                                            }

                                                            // Fonts
                                                            database.fontsDao()!!.deleteAllByProjectId(projectId)
                                                            body.fonts?.let { newFonts ->
                                                                for (font in newFonts) {
                                                                    // Fonts are stamped with the requested `projectId`
                                                                    // before insert. Durations and collection styles are
                                                                    // inserted as received.
                                                                    font.projectId = projectId
                                                                    database.fontsDao()!!.insert(font)
                                                                }
                                                            }

                                                            // Styles
                                                            database.collectionStyleDao()!!.deleteAllByProjectId(projectId)
                                                            body.collectionStyles?.let { newCollectionStyles ->
                                                                for (collectionStyle in newCollectionStyles) {
                                                                    database.collectionStyleDao()!!.insert(collectionStyle)
                                                                }
                                                            }

                                                            // Collections
                                                            if (body.collections != null) {
                                                                // Collections are merged rather than replaced, and
                                                                // only when the response has a collection list. For
                                                                // example, stored A,B and response A,C: A is
                                                                // reinserted keeping its old `isOffline`, B is
                                                                // deleted, and C is inserted by the loop below.
                                                                val oldCollections = database.collectionsDao()!!.getByProjectId(projectId)
                                                                if (oldCollections != null && !oldCollections.isEmpty()) {
                                                                    for (oldCollection in oldCollections) {
                                                                        val newCollection = getCollection(body.collections!!, oldCollection!!.id)
                                                                        if (newCollection != null) {
                                                                            newCollection.isOffline = oldCollection.isOffline
                                                                            // Matched entries are removed from the response list
                                                                            // so the following loop inserts only new ones. This
                                                                            // cast needs the list to be an `ArrayList` at
                                                                            // runtime.
                                                                            database.collectionsDao()!!.insert(newCollection)
                                                                            (body.collections as ArrayList).remove(newCollection) // already stored
                                                                        } else {
                                                                            database.collectionsDao()!!.delete(oldCollection.id)
                                                                        }
                                                                    }
                                                                }

                                                                // Only collections with no stored counterpart are
                                                                // left at this point.
                                                                for (collection in body.collections!!) { // loop over the collection that didn't exist
                                                                    database.collectionsDao()!!.insert(collection)
                                                                }
                                                            }

                                                            // Item Styles
                                                            database.itemStyleDao()!!.deleteAllByProjectId(projectId)
                                                            body.itemStyles?.let { newItemStyles ->
                                                                for (itemStyle in newItemStyles) {
                                                                    // Item styles take the id of the project in the
                                                                    // response body, not the `projectId` argument. So a
                                                                    // non-null `body.project` is required here.
                                                                    itemStyle.projectId = body.project!!.id
                                                                    database.itemStyleDao()!!.insert(itemStyle)
                                                                }
                                                            }

                                                            // Items
                                                            if (body.items != null) {
                                                                // Items follow the same merge as collections, keyed
                                                                // by id. Matched items keep the stored `lastVisit`
                                                                // and `contentUrlString`, stored items missing from
                                                                // the response are deleted, and the rest are
                                                                // inserted.
                                                                val oldItems = database.itemDao()!!.getAllByProjectId(projectId)
                                                                if (!oldItems.isEmpty()) {
                                                                    for (oldItem in oldItems) {
                                                                        val newItem = getItem(body.items!!, oldItem.id)
                                                                        if (newItem != null) {
                                                                            newItem.lastVisit = oldItem.lastVisit
                                                                            newItem.contentUrlString = oldItem.contentUrlString
                                                                            database.itemDao()!!.insert(newItem)
                                                                            (body.items as ArrayList).remove(newItem) // already stored
                                                                        } else {
                                                                            database.itemDao()!!.delete(oldItem.id)
                                                                        }
                                                                    }
                                                                }

                                                                for (item in body.items!!) { // loop over the items that didn't exist
                                                                    database.itemDao()!!.insert(item)
                                                                }
                                                            }

                                                            // On a full update the country code comes from the
                                                            // same scripting data as on the 304 path.
                                                            body.scripting?.let {
                                                                setCountryCode(it)
                                                            }
                                                        }
                                                    }
                                                }

                                                private fun convertStringToJson(auxilaryData: String): JSONObject {
                                                    return JSONObject(auxilaryData)
                                                }

                                                // Linear search that returns the first collection
                                                // with a matching id. Called once per stored
                                                // collection, so the cost grows with stored count
                                                // times response count.
                                                private fun getCollection(collections: List<TWXCollection>, id: String): TWXCollection? {
                                                    for (collection in collections) {
                                                        if (collection.id == id) {
                                                            return collection
                                                        }
                                                    }
                                                    return null
                                                }

                                                private fun getItem(items: List<TWXContentItem>, id: String): TWXContentItem? {
                                                    for (item in items) {
                                                        if (item.id == id) {
                                                            return item
                                                        }
                                                    }
                                                    return null
                                                }

                                                // Each scripting entry is turned into a Gson tree
                                                // and serialized back to text, then parsed with
                                                // `org.json`. Any entry with a `CountryCode` key
                                                // sets the setting. For example,
                                                // `{"geo":{"CountryCode":"CH"}}` stores "CH". If
                                                // several entries have one, the last one iterated
                                                // wins.
                                                private fun setCountryCode(scripting: HashMap<String, HashMap<*, *>>?) {
                                                    scripting?.let {
                                                        val gson = TWXGsonKit.gson
                                                        val tree = gson.toJsonTree(scripting)
                                                        val jsonObject = tree.asJsonObject
                                                        val entrySet = jsonObject.entrySet()
                                                        for ((key, value) in entrySet) {
                                                            // Iterate all scripting objects and pick up their CountryCode
                                                            val json = TWXGsonKit.gson.toJson(value)
                                                            val scriptingJson = convertStringToJson(json)
                                                            if (scriptingJson.has("CountryCode")) {
                                                                val countryCode = scriptingJson["CountryCode"].toString()
                                                                TWXReaderSettings.setCountryCode(countryCode)
                                                            }
                                                        }
                                                    }
                                                }

                                            })
                                            // The query result is not used. `onResult` only flips
                                            // the app-side flag.
                                            return null
                                        }

                                        // Marks the app side done whatever the transaction wrote.
                                        // The callback fires only when the resource side has also
                                        // finished.
                                        override fun onResult(data: Any?) {
                                            app.appHasLoaded = true
                                            app.appAndResourceReady()
                                        }

                                    })
                            }

                            // Logs the failing URL and records 404. The throwable is kept only if
                            // none was set earlier, and once one is set `appAndResourceReady`
                            // reports `onFailure` rather than the code.
                            override fun onFailure(call: Call<TWXProjectWithRelations>, t: Throwable) {
                                TWXLogger.error(call.request().url.toString(), t)
                                app.code = 404
                                if (app.throwable == null) {
                                    app.throwable = t
                                }
                                app.appHasLoaded = true
                                app.appAndResourceReady()
                            }
                        })
                    }
                }, activity)
                getSubscriptionsInfo.start()
            }
        })
        executor.shutdown()
    }

    /**
     * Synchronous Retrofit `execute()`, so it blocks the calling thread and must not run on the
     * main thread. Network errors surface as `IOException`. `projectId` must be non-null.
     */
    @Throws(IOException::class)
    fun resources(
        context: Context?,
        projectId: String?,
        query: Map<String, String?>?
    ): Response<ResponseBody?> {
        return getDistributionBufferedApi(context, projectId!!)
            .resources(projectId, query)!!
            .execute()
    }

    /**
     * Merges a stored project into an incoming one and returns the incoming object, changed in
     * place. `lastRecievedUri`, `lastVisit`, `nextFullReload`, `resourceEtag` and the entitlement
     * token always come from the stored copy. Owner and nav bar colors come from it only when the
     * incoming value is null.
     */
    fun setProjectValues(oldProject: TWXProject?, project: TWXProject, entitlementsToken: String?): TWXProject {
        if (oldProject != null) {
            if (oldProject.owner != null && project.owner == null) {
                project.owner = oldProject.owner
            }
            project.lastRecievedUri = oldProject.lastRecievedUri
            project.lastVisit = oldProject.lastVisit
            project.nextFullReload = oldProject.nextFullReload
            project.resourceEtag = oldProject.resourceEtag
            if (project.navBarBackgroundColor == null) {
                project.navBarBackgroundColor = oldProject.navBarBackgroundColor
            }
            if (project.navBarTintColor == null) {
                project.navBarTintColor = oldProject.navBarTintColor
            }
            if (project.navBarForegroundColor == null) {
                project.navBarForegroundColor = oldProject.navBarForegroundColor
            }
            project.entitlementToken = oldProject.entitlementToken
        }

        // When neither the incoming nor the stored project has an owner, it defaults to "me".
        if (project.owner == null) {
            project.owner = "me"
        }
        // A non-empty token argument overrides the stored one. For example, stored "t1" with
        // argument null or "" stays "t1", while argument "t2" becomes "t2".
        if (entitlementsToken != null && entitlementsToken.isNotEmpty()) {
            project.entitlementToken = entitlementsToken
        }

        return project
    }

    /**
     * Blocking request like `resources`, and it also sends the caller's `etag` with the
     * parameters. `projectId` must be non-null, and failures surface as `IOException`.
     */
    @Throws(IOException::class)
    fun uriForDownload(
        context: Context?,
        projectId: String?,
        etag: String?,
        parameters: Map<String, String?>): Response<ResponseBody?> {
        return getDistributionBufferedApi(context, projectId!!)
            .uriForDownload(
                projectId,
                etag,
                parameters
            )!!
            .execute()
    }

}
