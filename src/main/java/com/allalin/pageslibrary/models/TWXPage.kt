package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import org.w3c.dom.Element

/**
 * One page of an article: its size in page units and its elements in drawing order. A long page
 * is taller than one screen and scrolls vertically.
 *
 * Article package format (the article zip holds `article.xml` and the files it names, paths
 * relative to the article folder). [fromXml] reads one `<page>` of it:
 * ```
 * <article id="…">
 *   <page id="p1" width="768" height="1024" longPage="false">
 *     <background file="p1.jpg" transparent="false"/>          (x, y, width, height default to the page)
 *     <thumb x y width height startY/>                          (region of the page image, see TWXTumb)
 *     <button id x y width height normal="b.png" click="b_down.png" analyticsName>
 *       <action url="tp-next-article" analyticsName="next"/>
 *     </button>
 *     <movie id x y width height file="m.mp4" autoplay loop controls returnToPosterFrame fullscreen delay analyticsName/>
 *     <sound id x y width height file="s.mp3" auto loop analyticsName/>
 *     <webviewer id x y width height url="web/index.html" allowInteraction/>
 *     <multistate id x y width height showIndicator indicatorActiveColor indicatorInactiveColor
 *                 indicatorBackgroundColor indicatorOpacity>
 *       <state id> …elements, in the state's own coordinates… </state>
 *     </multistate>
 *     <imagesequence id x y width height fps autoplay loop><image file="f1.jpg"/>…</imagesequence>
 *     <scrollable id x y width height> …elements, in the frame's own coordinates… </scrollable>
 *   </page>
 * </article>
 * ```
 * Flags are "true"/"false", sizes are numbers, colours are #RRGGBB.
 */
class TWXPage(id: String, width: Double, height: Double) : TWXMediaHolder(id, 0.0, 0.0, width, height) {
    var isLongPage = false

    companion object {
        private fun Element.double(name: String): Double = getAttribute(name).toDoubleOrNull() ?: 0.0
        private fun Element.bool(name: String): Boolean = getAttribute(name).equals("true", true)
        private fun Element.text(name: String): String? = if (hasAttribute(name)) getAttribute(name) else null

        @JvmStatic
        fun fromXml(node: Element): TWXPage {
            val page = TWXPage(node.getAttribute("id"), node.double("width"), node.double("height"))
            page.isLongPage = node.bool("longPage")
            readElements(node, page, page)
            return page
        }

        private fun readElements(node: Element, holder: TWXMediaHolder, page: TWXPage) {
            val children = node.childNodes
            for (i in 0 until children.length) {
                val child = children.item(i) as? Element ?: continue
                readElement(child, holder, page)?.let { holder.elements.add(it) }
            }
        }

        private fun readElement(e: Element, holder: TWXMediaHolder, page: TWXPage): TWXTwixlElement? {
            val id = e.getAttribute("id").ifEmpty { e.tagName + "_" + holder.elements.size }
            val x = e.double("x")
            val y = e.double("y")
            val w = e.double("width")
            val h = e.double("height")
            val element: TWXTwixlElement = when (e.tagName) {
                "background" -> TWXBackgroundImage(id, x, y, if (e.hasAttribute("width")) w else holder.width,
                    if (e.hasAttribute("height")) h else holder.height).apply {
                    file = e.getAttribute("file")
                    isTransparent = e.bool("transparent")
                }
                "thumb" -> TWXTumb(id, x, y, w, h).apply {
                    parent = page
                    setStartY(e.double("startY"))
                }
                "button" -> TWXButton(id, x, y, w, h).apply {
                    normal = e.getAttribute("normal")
                    click = e.text("click")
                    val actionNodes = e.getElementsByTagName("action")
                    for (i in 0 until actionNodes.length) {
                        val action = actionNodes.item(i) as Element
                        actions.add(TWXAction(action.text("url"), action.text("analyticsName")))
                    }
                }
                "movie" -> TWXMovie(id, x, y, w, h).apply {
                    file = e.getAttribute("file")
                    isAutoplay = e.bool("autoplay")
                    isLoop = e.bool("loop")
                    isShowControls = e.bool("controls")
                    isReturnToPosterFrame = e.bool("returnToPosterFrame")
                    isFullscreen = e.bool("fullscreen")
                    delay = e.double("delay")
                }
                "sound" -> TWXSound(id, x, y, w, h).apply {
                    file = e.getAttribute("file")
                    isAuto = e.bool("auto")
                    isLoop = e.bool("loop")
                }
                "webviewer" -> TWXWebviewer(id, x, y, w, h).apply {
                    url = e.getAttribute("url")
                    isAllowInteraction = e.bool("allowInteraction")
                }
                "multistate" -> TWXMultistate(id, x, y, w, h).apply {
                    isShowScrollViewIndicator = e.bool("showIndicator")
                    scrollViewIndicatorActiveColor = e.text("indicatorActiveColor")
                    scrollViewIndicatorInactiveColor = e.text("indicatorInactiveColor")
                    scrollViewIndicatorBackgroundColor = e.text("indicatorBackgroundColor")
                    if (e.hasAttribute("indicatorOpacity")) scrollViewIndicatorOpacity = e.double("indicatorOpacity")
                    val children = e.childNodes
                    for (i in 0 until children.length) {
                        val state = children.item(i) as? Element ?: continue
                        if (state.tagName != "state") continue
                        val holderState = TWXMediaHolder(state.getAttribute("id").ifEmpty { id + "_" + states.size }, 0.0, 0.0, w, h)
                        readElements(state, holderState, page)
                        states.add(holderState)
                    }
                }
                "imagesequence" -> TWXImageSequence(id, x, y, w, h).apply {
                    if (e.hasAttribute("fps")) fps = e.double("fps")
                    isAutoplay = e.bool("autoplay")
                    isLoop = e.bool("loop")
                    val imageNodes = e.getElementsByTagName("image")
                    for (i in 0 until imageNodes.length) images.add((imageNodes.item(i) as Element).getAttribute("file"))
                }
                "scrollable" -> TWXMediaHolder(id, x, y, w, h).also { readElements(e, it, page) }
                else -> return null
            }
            element.analyticsName = e.text("analyticsName") ?: id
            return element
        }
    }
}
