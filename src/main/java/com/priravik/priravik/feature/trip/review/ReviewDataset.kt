package com.priravik.priravik.feature.trip.review

import com.priravik.priravik.struct.KeyValue

/** What the review screen lists: the keys to tick, those ticked, the comment and whether it is asked for. */
class ReviewDataset(
    val items: List<KeyValue>,
    val selectedKeys: HashSet<String>?,
    val comment: String?,
    val showComment: Boolean
)
