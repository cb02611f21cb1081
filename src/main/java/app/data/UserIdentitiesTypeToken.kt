package app.data

import app.model.UserIdentities
import app.reflect.TypeToken

/**
 * Supplies the UserIdentities type that Gson uses when parsing cached identities.
 */
internal class UserIdentitiesTypeToken : TypeToken<UserIdentities>()
