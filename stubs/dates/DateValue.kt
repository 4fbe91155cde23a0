// Stand-in for the scanner API's date field: a kind and the date as scanned.
package dates

data class DateValue(val type: Int, val rawValue: String?)
