/*
 * Declares one read-write holder for the current profile response, which may be null.
 */
package app.data

import com.priravik.priravik.struct.ProfileResponse

interface ProfileStorage {
    var profile: ProfileResponse?
}
