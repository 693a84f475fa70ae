package com.allalin.articlelibrary.data.room.dao.items

/**
 * Detail-screen queries; it declares none yet.
 */
interface TWXDetailDao
