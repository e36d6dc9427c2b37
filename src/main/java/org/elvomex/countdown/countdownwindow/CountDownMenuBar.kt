/*
 * Builds a single "CountDown" drop-down on the window's shell, and each item hands its selection
 * straight to the controller. createMenuBar needs the window's shell to exist already; it installs
 * the bar there and keeps it so dispose can remove it.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.widgets.Menu
import org.eclipse.swt.widgets.MenuItem
import org.elvomex.countdown.CDSetting
import org.elvomex.swthelper.Settings

/** The window's menu bar: About, Preferences and Mini interface. */
class CountDownMenuBar(private val window: CountDownWindow, private val controller: CountDownWindowController) {
    private var menuBar: Menu? = null

    fun createMenuBar() {
        val bar = Menu(window.baseShell, SWT.BAR)
        val menu = Menu(window.baseShell, SWT.DROP_DOWN)
        MenuItem(bar, SWT.CASCADE).apply {
            text = "CountDown"
            this.menu = menu
        }
        MenuItem(menu, SWT.PUSH).apply {
            text = "About"
            addListener(SWT.Selection) { controller.displayAboutDialog() }
        }
        MenuItem(menu, SWT.PUSH).apply {
            text = "Preferences"
            addListener(SWT.Selection) { controller.displayPreferenceDialog() }
        }
        MenuItem(menu, SWT.CHECK).apply {
            text = "Mini interface"
            // The check mark starts from the stored MINI_INTERFACE flag, or off when there is no
            // settings instance.
            selection = Settings.getInstance()?.get(CDSetting.MINI_INTERFACE, Boolean::class) ?: false
            // SWT flips a CHECK item before Selection fires, so selection already holds the new
            // state here.
            addListener(SWT.Selection) { controller.minifyMenuClicked(selection) }
        }
        window.baseShell.menuBar = bar
        menuBar = bar
    }

    fun dispose() {
        menuBar?.dispose()
    }
}
