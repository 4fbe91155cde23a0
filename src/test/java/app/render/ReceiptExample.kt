/*
 * Runs the printing path from end to end without assertions. It draws a white receipt with a black
 * block and encodes it as PNG. It then trims and scales the image, prints the bitmap, sends the
 * result feed and prints what the printer received. Trimming keeps the 400 × 240 block, and
 * scaling it to 384 wide gives a height of 230.4.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import printer.PrinterHost
import printerservice.PrinterServiceProxy
import printerservice.ReceiptPrinter
import java.io.ByteArrayOutputStream

/** Prints a small receipt on the printer stand-in: mvn -B test -Dtest=ReceiptExample */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptExample {
    @Test
    fun printReceipt() {
        val receipt = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(receipt)
        canvas.drawColor(Color.WHITE)
        canvas.drawRect(100f, 80f, 500f, 320f, Paint().apply { color = Color.BLACK })
        val png = ByteArrayOutputStream().also { receipt.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

        val printer = ReceiptPrinter()
        val adapter = DelegatingAdapter(PrinterHost(), PrinterServiceProxy(printer))
        adapter.printBitmap(adapter.trimAndScaleImage(png)!!)
        adapter.onResultSent()
        for (bitmap in printer.bitmaps) println("printed bitmap: ${bitmap.width} x ${bitmap.height} px")
        // Newlines are escaped, so each feed shows on one line.
        for (text in printer.fed) println("fed text: \"${text!!.replace("\n", "\\n")}\"")
    }
}
