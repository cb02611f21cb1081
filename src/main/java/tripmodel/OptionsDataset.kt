package tripmodel

import com.priravik.priravik.struct.Option

/** The options the trip can have (options) and the ones it has (values). */
data class OptionsDataset(
    val options: List<Option>?,
    val values: List<Option>?
)
