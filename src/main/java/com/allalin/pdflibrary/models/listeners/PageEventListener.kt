/*
 * Gives the PDFViewCtrl.IPageEventListener page callbacks empty bodies, so an open subclass can
 * override only the page events it cares about and ignore the rest.
 */
package com.allalin.pdflibrary.models.listeners

import com.foxit.sdk.PDFViewCtrl

open class PageEventListener : PDFViewCtrl.IPageEventListener {
    override fun onPageVisible(pageIndex: Int) { }
    override fun onPageInvisible(pageIndex: Int) { }
    override fun onPageJumped() { }
    override fun onPageChanged(oldIndex: Int, currentIndex: Int) { }
    override fun onPagesWillRemove(pageIndexes: IntArray) { }
    /**
     * The before and after callbacks come in pairs; the after ones add a success flag that these
     * defaults ignore, so overrides must check it themselves.
     */
    override fun onPagesRemoved(success: Boolean, pageIndexes: IntArray) { }
    override fun onPagesWillInsert(dstIndex: Int, pageIndexes: IntArray) { }
    override fun onPagesInserted(success: Boolean, dstIndex: Int, pageIndexes: IntArray) { }
    override fun onPageWillMove(index: Int, dstIndex: Int) {}
    override fun onPageMoved(success: Boolean, index: Int, dstIndex: Int) { }
    override fun onPagesWillRotate(pageIndexes: IntArray, rotation: Int) { }
    override fun onPagesRotated(success: Boolean, pageIndexes: IntArray, rotation: Int) { }
}
