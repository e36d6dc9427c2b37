package org.elvomex.countdown

import java.io.File
import org.eclipse.swt.SWT
import org.eclipse.swt.widgets.Display
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.swthelper.Settings

fun main() {
    val display = Display()
    Settings(File(System.getProperty("user.home"), ".countdown.properties"))
    // A window closed with shouldRestart set comes back with the new settings.
    do {
        val window = CountDownWindow(display, SWT.SHELL_TRIM)
        window.open()
    } while (window.shouldRestart)
    display.dispose()
}
