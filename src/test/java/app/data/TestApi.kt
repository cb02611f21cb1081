package app.data

import com.priravik.priravik.api.PriravikApi
import java.lang.reflect.Proxy

/** A server whose members fail; a test overrides the ones it calls (object : PriravikApi by noServer). */
val noServer: PriravikApi = Proxy.newProxyInstance(
    PriravikApi::class.java.classLoader, arrayOf(PriravikApi::class.java)
) { _, method, _ -> TODO(method.name) } as PriravikApi
