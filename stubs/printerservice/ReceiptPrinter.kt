// Stand-in for the receipt printer device: a Binder that keeps what it was sent to print.
package printerservice

import android.graphics.Bitmap
import android.os.Binder
import android.os.Parcel

/**
 * Takes transaction 3, a text to feed, and 4, a parcelled Bitmap after the 1 marker, from callers
 * that write the printer's interface token, and replies with no exception.
 */
class ReceiptPrinter : Binder() {
    val fed = mutableListOf<String?>()
    val bitmaps = mutableListOf<Bitmap>()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 0x3 && code != 0x4) return super.onTransact(code, data, reply, flags)
        data.enforceInterface("recieptservice.com.recieptservice.PrinterInterface")
        if (code == 0x3) fed.add(data.readString())
        else if (data.readInt() == 0x1) bitmaps.add(Bitmap.CREATOR.createFromParcel(data))
        reply?.writeNoException()
        return true
    }
}
