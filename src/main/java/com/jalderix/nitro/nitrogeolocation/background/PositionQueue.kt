package com.jalderix.nitro.nitrogeolocation.background

/**
 * The delivery queue's store: an injectable seam with one implementation per
 * platform.
 */
interface PositionQueue {
    /**
     * Returns at most limit rows, selected by the subject each row carries.
     */
    fun unsyncedPositionsFor(subject: String, limit: Int): List<PositionRow>

    fun markSynced(ids: Array<String>)

    fun deleteLocations(ids: List<String>): Int
}
