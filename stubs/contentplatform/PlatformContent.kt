// Stand-in for the compat library's holder of a platform ContentInfo.
package contentplatform

import android.view.ContentInfo

class PlatformContent(val info: ContentInfo)
