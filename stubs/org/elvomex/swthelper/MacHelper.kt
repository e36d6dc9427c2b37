// Stand-in for the maker's Cocoa window calls in org.elvomex.swthelper: they are reached only on
// macOS, and here they do nothing.
package org.elvomex.swthelper

import org.eclipse.swt.widgets.Shell

interface MacHelperInterface {
    enum class Function { TITLEBAR_TRANSPARENT, TITLE_VISIBILITY }
    enum class Value { FULLSIZE_CONTENT }

    fun invoke(shell: Shell, function: Function, value: Long)
    fun addStyleMask(shell: Shell, value: Value)
    fun removeFullscreenButton(shell: Shell)
}

class MacHelper : MacHelperInterface {
    override fun invoke(shell: Shell, function: MacHelperInterface.Function, value: Long) {}
    override fun addStyleMask(shell: Shell, value: MacHelperInterface.Value) {}
    override fun removeFullscreenButton(shell: Shell) {}

    companion object {
        val instance: MacHelperInterface = MacHelper()
    }
}
