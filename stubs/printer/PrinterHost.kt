// Stand-in for the app part that owns the receipt printer connection.
package printer

class PrinterHost
