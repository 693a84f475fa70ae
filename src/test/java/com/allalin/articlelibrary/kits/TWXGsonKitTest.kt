/*
 * Parses a project answer, shaped as the server sends it, with the app's shared Gson instance into
 * TWXProjectWithRelations. It then checks that a nested style list survives the Room converter
 * round trip. The answer covers the project, its durations, collections, item styles and items,
 * plus a scripting map.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TWXGsonKitTest {

    /** A trimmed answer of the stand-in server to application/{id}, keys as it sends them. */
    private val answer = """
        {"project": {"id": "patrones", "title": "Harbour Gazette", "navBarTintColor": "F2C14E", "useTabBar": true,
                     "hamburgerMenuWidth": 280.0, "sidebarIconUrl": "http://127.0.0.1:8765/images/icon-menu.png"},
         "durations": [{"id": "monthly", "productIdentifier": "harbour.subscription.monthly", "projectId": "patrones"}],
         "collections": [{"id": "home", "isRoot": true, "isFree": true, "sortOrder": 1, "publishedOn": 1767225600,
                          "collectionStyleId": "grid", "projectId": "patrones"}],
         "itemStyles": [{"id": "cell", "rowHeight": 220.0, "backgroundColor": {"hex": "FFFFFF", "alpha": 1.0},
                         "textLayers": [{"position": "bottom", "relativeSize": 0.3,
                                         "textLines": [{"text": "{title}", "layout": {"numberOfLines": 1},
                                                        "style": {"font": {"id": "headline", "size": 15}}}]}]}],
         "items": [{"id": "welcome", "collectionId": "home", "cellStyleId": "cell", "contentType": "article",
                    "isFree": true, "isShowInToc": true, "contentSize": 1971, "contentVersion": 2811057570,
                    "articleUrl": "http://127.0.0.1:8765/reader/3/download/patrones/welcome/welcome.zip",
                    "textLibrary": {"title": "Welcome aboard"}, "imageLibrary": {"cover": "http://127.0.0.1:8765/images/cover-welcome.png"},
                    "previewImageLibrary": {}}],
         "scripting": {"geo": {"CountryCode": "CH"}}}
    """

    @Test
    fun readsTheServersProjectAnswerIntoTheModelsAndKeepsStylesThroughTheRoomConverters() {
        // One parse fills every relation list of the result; the !! below fail the test if a
        // section came back null.
        val data = TWXGsonKit.gson.fromJson(answer, TWXProjectWithRelations::class.java)

        assertEquals("Harbour Gazette", data.project!!.title)
        assertEquals("F2C14E", data.project!!.navBarTintColor)
        assertTrue(data.collections!![0].isRoot)
        assertEquals("harbour.subscription.monthly", data.durations!![0].productIdentifier)
        val item = data.items!![0]
        assertEquals("home", item.collectionId)
        // 2811057570 is above Int's maximum of 2147483647, so contentVersion has to be read as a
        // Long to keep this value.
        assertEquals(2811057570L, item.contentVersion)
        // imageLibrary is read as a map from image name to URL.
        assertEquals("http://127.0.0.1:8765/images/cover-welcome.png", item.imageLibrary["cover"])
        // scripting is a map of maps: the outer key picks a group, the inner key a value within
        // it.
        assertEquals("CH", data.scripting!!["geo"]!!["CountryCode"])

        val textLayers = data.itemStyles!![0].textLayers
        // The text layers are written to a JSON string and read back through the converter; the
        // font id three levels down shows that nested objects survive the trip.
        val stored = ListTextLayerConverter.toList(ListTextLayerConverter.toJsonString(textLayers))
        assertEquals("headline", stored[0].textLines[0].style!!.font!!.id)
    }
}
