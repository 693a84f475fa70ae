package com.allalin.articlelibrary.data.room.models.relation

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

/**
 * The distribution server's answer to the application call: a project with everything it holds.
 */
class TWXProjectWithRelations {

    var project: com.allalin.articlelibrary.data.room.models.TWXProject? = null

    var entitlements: Entitlements? = null

    var durations: List<TWXDuration>? = null

    var fonts: List<TWXCustomFont>? = null

    var collectionStyles: List<TWXCollectionStyle>? = null

    var collections: MutableList<TWXCollection>? = null

    var itemStyles: List<TWXItemStyle>? = null

    var items: MutableList<TWXContentItem>? = null

    var scripting: HashMap<String, HashMap<*, *>>? = null

    /** The entitlement token the server sends for a signed-in reader. */
    class Entitlements {
        var token: String? = null
    }
}
