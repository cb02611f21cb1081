package network

import com.google.gson.reflect.TypeToken

/**
 * The Gson type token of an API response: `object : ApiCall<T>() {}.type` and the `*CallNN`
 * classes. An alias, not a subclass, because Gson accepts only direct subclasses of TypeToken.
 */
typealias ApiCall<T> = TypeToken<T>
