// Stand-in for the scanner API's field types of a decoded code.
package codefields

data class TextInfo(val type: Int, val text: String?)

data class BoxInfo(val type: Int, val address: String?, val subject: String?, val body: String?)

data class EntryInfo(val x: Double, val y: Double)

data class LinesInfo(val type: Int, val lines: List<String>?)

data class DetailsInfo(
    val documentType: String?, val firstName: String?, val middleName: String?, val lastName: String?,
    val gender: String?, val street: String?, val city: String?, val state: String?, val zip: String?,
    val licenseNumber: String?, val issueDate: String?, val expiryDate: String?, val birthDate: String?,
    val issuingCountry: String?
)
