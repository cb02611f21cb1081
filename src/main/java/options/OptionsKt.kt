package options

import com.priravik.priravik.struct.Option

/** Copies of the options, so a dialog can change them without touching the order's own. */
fun List<Option>.copyOptions(): ArrayList<Option> = mapTo(ArrayList()) { it.clone() }
