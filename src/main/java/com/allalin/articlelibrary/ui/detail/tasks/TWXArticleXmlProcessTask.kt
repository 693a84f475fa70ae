/*
 * Parses article.xml inside the given article folder and turns each page element, in document
 * order, into a TWXPage through TWXPage.fromXml. The list is returned from call, so parse and read
 * errors reach whoever runs the task.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import com.allalin.pageslibrary.models.TWXPage
import java.io.File
import java.util.concurrent.Callable
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Reads the article.xml of a downloaded article package into its pages (format: [TWXPage]).
 */
class TWXArticleXmlProcessTask(private val articleFolder: String) : Callable<List<TWXPage>> {

    override fun call(): List<TWXPage> {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(File(articleFolder, "article.xml"))
        val nodes = document.documentElement.getElementsByTagName("page")
        val pages = ArrayList<TWXPage>()
        for (i in 0 until nodes.length) {
            pages.add(TWXPage.fromXml(nodes.item(i) as Element))
        }
        return pages
    }
}
