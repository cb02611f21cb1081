package helpers

import com.priravik.priravik.struct.Option

/** The options the rider can choose now (Option.isAvailable); null stays null. */
fun List<Option>?.getOnlyAvailable(): List<Option>? = this?.filter { it.isAvailable }
