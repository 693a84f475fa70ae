/*
 * A serializable record of one article's download state: its tag and content item, a mutable stage
 * taken from the constants below, and progress and an optional throwable.
 */
package com.allalin.articlelibrary.data.download.models

import com.allalin.articlelibrary.data.room.models.TWXContentItem
import java.io.Serializable

class TWXArticleUpdate(
    val tag: String,
    val item: TWXContentItem,
    var stage: Int
) : Serializable {
    companion object {
        /**
         * The stage values are not contiguous: no constant is 3, and the error stage is 112.
         */
        const val STAGE_ARTICLE_CREATED = 0
        const val STAGE_ARTICLE_ADDED = 1
        const val STAGE_ARTICLE_PROGRESS = 2
        const val STAGE_ARTICLE_COMPLETED = 4
        const val STAGE_ARTICLE_CANCELED = 5
        const val STAGE_IMAGE_COMPLETED = 6
        const val STAGE_ARTICLE_ERROR = 112
    }

    var progress: Int = 0
    var throwable: Throwable? = null
}
