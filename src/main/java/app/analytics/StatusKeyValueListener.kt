/*
 * Declares one hook that reports a selected key-value pair together with a status, which may be
 * null.
 */
package app.analytics

import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.status.Status

interface StatusKeyValueListener {

  fun onKeyValueSelected(value: KeyValue, status: Status?)

}
