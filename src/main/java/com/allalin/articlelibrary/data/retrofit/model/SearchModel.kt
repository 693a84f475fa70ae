package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of the online search: the ids of the content items found, best first.
 */
class SearchModel {
    var items: List<String>? = null
}
