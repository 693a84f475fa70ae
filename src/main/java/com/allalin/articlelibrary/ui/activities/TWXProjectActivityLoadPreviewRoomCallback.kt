/*
 * Replaces the whole local database with a single preview project built from parsed XML article
 * elements, then opens it. executeQuery wipes the tables and inserts a project, a collection style
 * and one collection. For each article it adds an item style and a content item, linked to each
 * other by fixed ids. It then loads the collection and project into the activity's static fields.
 * onResult gets the Boolean outcome: true opens the root collection, false finishes the activity.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File

import org.w3c.dom.Element
import org.w3c.dom.NodeList

/**
 * articleLength sets how many entries of articleList are read; appPath is the directory that
 * thumbnail names are resolved against, and it is also stored as each item's article URL.
 */
class TWXProjectActivityLoadPreviewRoomCallback(
    private val projectTitle: String,
    private val articleLength: Int,
    private val articleList: NodeList,
    private val showTOC: Boolean,
    private val appPath: String,
    private val activity: TWXProjectActivity
): RoomCallback<Any?>{

        override fun onResult(result: Any?) {

            // The cast holds because executeQuery returns only true or false.
            val success = result as Boolean
            if(success){
                activity.goToRootCollection(true)
            }else{
                activity.finish()
            }

        }


        /**
         * This method will erase everything in the database and load the local Preview file
         * into it
         */
        override fun executeQuery(database: TWXDatabase): Boolean {

            // Any exception during the wipe or the inserts, such as a missing name or thumb
            // element, is logged and turns into false, so the activity finishes; rows written
            // before the failure are not removed here.
            try{

                /**
                 * Delete everything in the database
                 */
                database.itemStyleDao()!!.clearAll()
                database.collectionStyleDao()!!.clearAll()
                database.itemDao()!!.clearAll()
                database.collectionsDao()!!.clearAll()
                database.projectsDao()!!.clearAll()

                //region PROJECT

                var MockProject = TWXProject("Preview")

                MockProject.title = projectTitle
                MockProject.titleFontSize = 1f
                MockProject.keepAllDataOffline = true

                // Colours are stored as six hex digits without a leading #.
                MockProject.navBarBackgroundColor = "EEEEEE"
                MockProject.navBarForegroundColor = "000000"
                MockProject.navBarTintColor = "5F60D4"

                MockProject.offlineMode = true

                //Save project in database
                database.projectsDao()!!.insert(MockProject)

                //endregion

                //region COLLECTION STYLE

                val mockCollectionStyle = TWXCollectionStyle("0")
                // The style is tied to the project by its id, and its own id "0" is what the
                // collection refers to below.
                mockCollectionStyle.projectId = MockProject.id
                mockCollectionStyle.allowSwipingInDetailView = true

                database.collectionStyleDao()!!.insert(mockCollectionStyle)

                //endregion

                //region COLLECTION

                val mockRootCollection = TWXCollection("PreviewCollection")
                mockRootCollection.isRoot = false
                mockRootCollection.isFree = true
                mockRootCollection.title = projectTitle
                mockRootCollection.openCollectionAs = "detail"
                mockRootCollection.projectId = MockProject.id
                // Must match the collection style id "0" inserted above.
                mockRootCollection.collectionStyleId = "0"

                database.collectionsDao()!!.insert(mockRootCollection)

                //endregion



                for (i in 0 until articleLength) {

                    // NodeList.item returns null past the end of the list, so an articleLength
                    // larger than articleList makes this cast throw and the whole load return
                    // false.
                    val data = articleList.item(i) as Element

                    //region ITEM STYLE

                    //region: TOC STYLE
                    val mockTocStyle = TWXTocStyle()

                    // Every article's TOC style shares this id; only the enclosing item style gets
                    // a per-article id.
                    mockTocStyle.id = "TOCStyle"

                    // The title text is the value of the first child of the first title element;
                    // when either is absent, both the text and its transform fall back to an empty
                    // string.
                    if (data.getElementsByTagName("title").item(0) != null
                        && data.getElementsByTagName("title").item(0).firstChild != null
                    ) {
                        mockTocStyle.tocTitleText = data.getElementsByTagName("title").item(0).firstChild.nodeValue
                        mockTocStyle.tocTitleTextTransform = data.getElementsByTagName("title").item(0).firstChild.nodeValue
                    }else{
                        mockTocStyle.tocTitleText=""
                        mockTocStyle.tocTitleTextTransform=""
                    }

                    // The tagline follows the same rule and fills the subtitle fields.
                    if (data.getElementsByTagName("tagline").item(0) != null
                        && data.getElementsByTagName("tagline").item(0).firstChild != null
                    ) {
                        mockTocStyle.tocSubtitleText = data.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                        mockTocStyle.tocSubtitleTextTransform = data.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                    }else{
                        mockTocStyle.tocSubtitleText = ""
                        mockTocStyle.tocSubtitleTextTransform = ""
                    }
                    //endregion

                    //ITEM STYLE
                    val mockItemStyle = TWXItemStyle()
                    // Per-article id: index 2 gives ItemStyle2, which the item's cellStyleId
                    // repeats below.
                    mockItemStyle.id = "ItemStyle"+i
                    mockItemStyle.tocStyle = mockTocStyle

                    //Save item style in database
                    database.itemStyleDao()!!.insert(mockItemStyle)
                    //endregion

                    //region ITEM

                    val mockItem = TWXContentItem(i.toString())

                    //sets the name
                    mockItem.name = data.getElementsByTagName("name").item(0).firstChild.nodeValue

                    // The loop index gives both the item id and its sort order, so the articles
                    // keep their XML order.
                    mockItem.sortOrder = i.toLong()
                    mockItem.contentSize = 1
                    mockItem.isFree = true
                    mockItem.isShowInDetail = true
                    mockItem.isShowInToc = showTOC
                    mockItem.contentType = "indesign-article"

                    //gets the thumbnail image from preview
                    val imagesBucket = java.util.HashMap<String, String>()
                    // Resolves the thumbnail file name against appPath: appPath /sdcard/preview
                    // and thumb a.jpg give /sdcard/preview/a.jpg on Android.
                    imagesBucket["cover"] = appPath + File.separator + data.getElementsByTagName("thumb").item(0).firstChild.nodeValue
                    mockItem.imageLibrary = imagesBucket
                    // These ids repeat the fixed ids used above for the collection and for the
                    // project constructor, so the items attach to them.
                    mockItem.collectionId = "PreviewCollection"
                    mockItem.projectId = "Preview"
                    mockItem.cellStyleId = "ItemStyle"+i
                    mockItem.articleUrl = appPath

                    //saves the item in the database
                    database.itemDao()!!.insert(mockItem)
                    //endregion
                }
            }catch(e: Exception){
                TWXLogger.error(e)
                return false
            }

            // Reloads the stored rows into the activity's static fields after the inserts; a
            // failure here is ignored and the method still returns true.
            try {

                TWXProjectActivity.rootCollection = database.collectionsDao()!!.getById("PreviewCollection")
                TWXProjectActivity.project = database.projectsDao()!!.getProjectById("Preview")

            }catch (e:Exception){}

            return true
        }


}
