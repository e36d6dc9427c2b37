// Replacement for the maker's org.elvomex.swthelper library, which no registry serves:
// written from this project's calls only.
package org.elvomex.swthelper

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.layout.GridData
import org.eclipse.swt.layout.GridLayout
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Control
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Layout
import org.eclipse.swt.widgets.Shell

/** Builds a shell's controls in a grid; every control it places is kept in [controls]. */
class UIController(private val shell: Shell) {
    val controls = mutableListOf<Control>()

    fun <T : Control> control(
            control: T,
            horizontalAlignment: Int = SWT.BEGINNING,
            verticalAlignment: Int = SWT.CENTER,
            grabExcessHorizontalSpace: Boolean = false,
            horizontalSpan: Int = 1
    ): T {
        control.layoutData = GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, false, horizontalSpan, 1)
        controls.add(control)
        return control
    }

    fun label(
            parent: Composite? = null,
            text: String? = null,
            image: Image? = null,
            horizontalAlignment: Int = SWT.BEGINNING,
            verticalAlignment: Int = SWT.CENTER,
            grabExcessHorizontalSpace: Boolean = false,
            horizontalSpan: Int = 1
    ): Label {
        val label = Label(parent ?: shell, SWT.NONE)
        text?.let { label.text = it }
        image?.let { label.image = it }
        return control(label, horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, horizontalSpan)
    }

    fun composite(
            grid: GridLayout,
            horizontalAlignment: Int = SWT.BEGINNING,
            verticalAlignment: Int = SWT.CENTER,
            grabExcessHorizontalSpace: Boolean = false,
            horizontalSpan: Int = 1,
            style: Int = SWT.NONE
    ): Composite {
        val composite = Composite(shell, style)
        composite.layout = grid
        return control(composite, horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, horizontalSpan)
    }

    fun gridLayout(
            numColumns: Int = 1,
            marginWidth: Int = 5,
            marginHeight: Int = 5,
            marginLeft: Int = 0,
            marginTop: Int = 0,
            marginBottom: Int = 0,
            horizontalSpacing: Int = 5,
            verticalSpacing: Int = 5
    ): GridLayout {
        val grid = GridLayout(numColumns, false)
        grid.marginWidth = marginWidth
        grid.marginHeight = marginHeight
        grid.marginLeft = marginLeft
        grid.marginTop = marginTop
        grid.marginBottom = marginBottom
        grid.horizontalSpacing = horizontalSpacing
        grid.verticalSpacing = verticalSpacing
        return grid
    }

    fun setTitle(title: String) = apply { shell.text = title }

    fun setLayout(layout: Layout) = apply { shell.layout = layout }

    fun setIcon(image: Image) = apply { shell.image = image }

    /** Sizes the shell to what its controls need. */
    fun packAndSize() = apply { shell.pack() }
}
