/*
 * Single-method contract for any object reporting whether its flag is set.
 */
package com.priravik.priravik.feature.main

interface FlagHolder {
    fun isFlagSet() : Boolean
}
