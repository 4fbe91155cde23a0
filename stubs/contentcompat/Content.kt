// Stand-in for the compat library's content builder and the payload it builds.
package contentcompat

import android.net.Uri
import android.os.Bundle

import contentplatform.PlatformContent

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(bundle: Bundle?)
    fun build(): ContentPayload
}

class ContentPayload(val content: PlatformContent)
