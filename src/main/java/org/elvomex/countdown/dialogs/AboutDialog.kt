/*
 * Builds a modal dialog with the logo, the program name and a Close button in one centred column.
 * It then sets the title, packs the shell to fit and centres it.
 */
package org.elvomex.countdown.dialogs

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Shell
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.ScaledImageProvider

/** Shows the logo and the program's name until Close. */
class AboutDialog(parent: Shell) : BaseWindow(parent, SWT.DIALOG_TRIM or SWT.APPLICATION_MODAL) {
    init {
        val logo = Image(baseDisplay, ScaledImageProvider("logo64"))
        // An SWT Image holds native resources that no widget frees, so the logo is disposed
        // together with the shell.
        baseShell.addDisposeListener { logo.dispose() }
        uiController.label(image = logo, horizontalAlignment = SWT.CENTER, grabExcessHorizontalSpace = true)
        uiController.label(text = "CountDown", horizontalAlignment = SWT.CENTER, grabExcessHorizontalSpace = true)
        val closeButton = uiController.control(Button(baseShell, SWT.PUSH), horizontalAlignment = SWT.CENTER)
        closeButton.text = "Close"
        closeButton.addListener(SWT.Selection) { baseShell.close() }

        uiController
                .setTitle("About CountDown")
                .setLayout(uiController.gridLayout(marginWidth = 20, marginHeight = 10))
                .packAndSize()
        center()
    }
}
