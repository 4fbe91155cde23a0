// Stand-in for the receipt printer's service interface and its binder proxy.
package printerservice

import android.os.IBinder

interface PrinterService

class PrinterServiceProxy(@JvmField val remote: IBinder) : PrinterService
