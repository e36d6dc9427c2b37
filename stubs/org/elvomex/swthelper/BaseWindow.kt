// Replacement for the maker's org.elvomex.swthelper library, which no registry serves:
// written from this project's calls only.
package org.elvomex.swthelper

import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Shell

open class BaseWindow private constructor(val baseShell: Shell) {
    constructor(display: Display, style: Int) : this(Shell(display, style))
    constructor(parent: Shell, style: Int) : this(Shell(parent, style))

    val baseDisplay: Display = baseShell.display
    val uiController = UIController(baseShell)

    /** Centres the shell over its parent shell, or on the primary monitor when it has none. */
    fun center(): BaseWindow {
        val area = (baseShell.parent as Shell?)?.bounds ?: baseDisplay.primaryMonitor.bounds
        baseShell.setLocation(area.x + (area.width - baseShell.size.x) / 2, area.y + (area.height - baseShell.size.y) / 2)
        return this
    }

    /** Opens the shell and runs the event loop until it is disposed. */
    fun open() {
        baseShell.open()
        while (!baseShell.isDisposed) {
            if (!baseDisplay.readAndDispatch()) baseDisplay.sleep()
        }
    }
}
