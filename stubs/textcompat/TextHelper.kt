// Stand-in for the compat library's helper of one TextView.
package textcompat

import android.widget.TextView

class TextHelper(val view: TextView)
