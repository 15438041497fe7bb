package common.util.log

import android.util.Log

/** Stand-in for the shared logging library, which is not to be had here: it writes to logcat. */
object LogUtil {
    fun log(msg: String) {
        Log.d("LogUtil", msg)
    }
}
