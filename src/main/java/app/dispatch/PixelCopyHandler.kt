/*
 * Forwards a PixelCopy result code, with the two stored objects, to S9.a.
 */
package app.dispatch

import android.view.PixelCopy
import com.inmobi.media.S9

class PixelCopyHandler(
    @JvmField val target: kotlin.jvm.internal.t_2,
    @JvmField val owner: S9
) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(result: Int) {
        S9.a(target, owner, result)
    }
}
