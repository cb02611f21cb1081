package device

import android.os.Build
import java.util.Locale

/** The device the app runs on. */
class DeviceInfo private constructor() {

    /** The maker, lower case (e.g. "huawei"). */
    fun manufacturer(): String = Build.MANUFACTURER.orEmpty().lowercase(Locale.ROOT)

    companion object {
        private val instance = DeviceInfo()

        @JvmStatic
        fun instance(): DeviceInfo = instance
    }
}
