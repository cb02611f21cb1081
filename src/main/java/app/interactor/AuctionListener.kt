/*
 * Single-method callback for auction changes; being a fun interface, it can be passed as a lambda.
 */
package app.interactor

fun interface AuctionListener {

    fun onChanged()
}
