/*
 * Supplies the type object that Gson uses when parsing UserIdentities.
 */
package app.data

import app.model.UserIdentities
import network.ApiCall

internal class UserIdentitiesTypeToken : ApiCall<UserIdentities>()
