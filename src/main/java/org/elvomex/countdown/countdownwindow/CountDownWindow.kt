/*
 * Builds the countdown window's SWT widget tree, gives it fonts and platform-specific styling, and
 * hands behavior to a CountDownWindowController and a CountDownMenuBar. All construction happens
 * in the init block, in a fixed order. Widgets are created first, in grid order. Fonts are derived
 * next. Then the platform setup and listeners are added, settings are loaded, and the layout is
 * packed. The window position is applied only after that. Fonts and images created here are owned
 * by the window and released when the shell is disposed.
 */
package org.elvomex.countdown.countdownwindow

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Font
import org.eclipse.swt.graphics.FontData
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.events.MouseListener
import org.elvomex.countdown.CDSetting
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.MacHelper
import org.elvomex.swthelper.MacHelperInterface
import org.elvomex.swthelper.ScaledImageProvider
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class CountDownWindow(private val display: Display, private val frame: Int) : BaseWindow(display, frame) {
    private val controller: CountDownWindowController = CountDownWindowController(this)
    private val menuBar: CountDownMenuBar = CountDownMenuBar(this, controller)
    /**
     * Read once at construction, so changing the mini-interface setting only shows up after the
     * window is rebuilt. The `!!` throws if no Settings instance exists, and the default is false.
     */
    private val useMiniInterface = Settings.getInstance()!!.get(CDSetting.MINI_INTERFACE, Boolean::class, false) as Boolean

    val titleLabel: Label
    val configButton: Label?
    private val counterComposite: Composite
    val daysLabel: Label
    val hoursLabel: Label
    val minutesLabel: Label
    val secondsLabel: Label

    private val daysTitleLabel: Label
    private val hoursTitleLabel: Label
    private val minutesTitleLabel: Label
    private val secondsTitleLabel: Label

    private val finishComposite: Composite?
    val finishTime: Label?

    private fun compositeMarginTop(): Int {
        // Non-Mac full interface gets -15, which pulls the counter grid up toward the title row.
        // Mac or mini interface gets 0.
        return if (!Utilities.isMac() && !useMiniInterface)
            -15
        else
            0
    }

    var shouldRestart = false
    private var titleFont: Font? = null
    private var daysTitleFont: Font? = null
    private var counterFont: Font? = null
    private var secondsFont: Font? = null

    init {
        // On Mac there is no settings label, so the title spans both columns of the outer 2-column
        // grid. Elsewhere it shares the row with the settings label.
        titleLabel = uiController.label(
                text = "Countdown to a big event",
                horizontalAlignment = SWT.FILL,
                grabExcessHorizontalSpace = true,
                horizontalSpan = if (Utilities.isMac()) 2 else 1
        )

        configButton =
                if (Utilities.isMac()) null
                else uiController.label(
                        image = Image(baseDisplay, ScaledImageProvider("settings")),
                        horizontalAlignment = SWT.RIGHT
                )

        // The counter grid has 4 columns, so creation order decides placement. The four value
        // labels form the first row, and the four unit labels fall into the second row beneath
        // them.
        counterComposite = uiController.composite(
                grid = uiController.gridLayout(
                        numColumns = 4,
                        marginWidth = 0,
                        marginTop = compositeMarginTop(),
                        marginBottom = 0,
                        horizontalSpacing = 0,
                        verticalSpacing = 0
                ),
                verticalAlignment = SWT.CENTER,
                horizontalSpan = 2,
                style = if (Utilities.isWindows()) SWT.NONE else SWT.NO_BACKGROUND
        )

        daysLabel = uiController.label(
                parent = counterComposite,
                text = "00:"
        )
        hoursLabel = uiController.label(
                parent = counterComposite,
                text = "00:"
        )
        minutesLabel = uiController.label(
                parent = counterComposite,
                text = "00:"
        )
        // In the full interface, seconds use a smaller font (56 vs 72). Bottom alignment keeps
        // them on the lower edge of the taller row.
        secondsLabel = uiController.label(
                parent = counterComposite,
                text = "00",
                verticalAlignment = SWT.BOTTOM
        )

        daysTitleLabel = uiController.label(
                parent = counterComposite,
                text = "Days"
        )
        hoursTitleLabel = uiController.label(
                parent = counterComposite,
                text = if (useMiniInterface) "Hrs" else "Hours"
        )
        minutesTitleLabel = uiController.label(
                parent = counterComposite,
                text = if (useMiniInterface) "Min" else "Minutes"
        )
        secondsTitleLabel = uiController.label(
                parent = counterComposite,
                text = if (useMiniInterface) "Sec" else "Seconds"
        )

        // With no Settings instance this is null, and so is finishTime. The composite exists only
        // when SHOW_FINISH_TIME is on.
        finishComposite = Settings.getInstance()?.let {
            if ((it.get(CDSetting.SHOW_FINISH_TIME, Boolean::class) as Boolean))
                uiController.composite(
                        grid = uiController.gridLayout(
                                marginWidth = 0,
                                marginHeight = 0,
                                marginLeft = 0,
                                marginTop = if (useMiniInterface) 0 else 10
                        ),
                        horizontalAlignment = SWT.FILL,
                        grabExcessHorizontalSpace = true,
                        horizontalSpan = 2,
                        style = if (Utilities.isWindows()) SWT.NONE else SWT.NO_BACKGROUND
                )
            else
                null
        }

        // Created with empty text inside finishComposite, under the same SHOW_FINISH_TIME check.
        finishTime =
                Settings.getInstance()?.let {
                    if ((it.get(CDSetting.SHOW_FINISH_TIME, Boolean::class) as Boolean))
                        uiController.label(
                                parent = finishComposite,
                                text = ""
                        )
                    else
                        null
                }

        // Derives the title font from the label's first platform font entry. Mini uses bold at the
        // existing height; full uses 18 pt normal.
        titleLabel.font?.fontData?.get(0)?.let { font ->
            titleFont =
                    if (useMiniInterface)
                        Font(baseDisplay, FontData(font.name, font.getHeight(), SWT.BOLD))
                    else
                        Font(baseDisplay, FontData(font.name, 18, SWT.NORMAL))
            titleLabel.font = titleFont
        }

        // One italic font is shared by all four unit labels: 8 pt in mini, 12 pt in full.
        daysTitleLabel.font?.fontData?.get(0)?.let { font ->
            daysTitleFont =
                    if (useMiniInterface)
                        Font(baseDisplay, FontData(font.name, 8, SWT.ITALIC))
                    else
                        Font(baseDisplay, FontData(font.name, 12, SWT.ITALIC))
            daysTitleLabel.font = daysTitleFont
            hoursTitleLabel.font = daysTitleFont
            minutesTitleLabel.font = daysTitleFont
            secondsTitleLabel.font = daysTitleFont
            // The finish time takes the unit-label italics only in the full interface; in mini it
            // keeps its default font.
            if (!useMiniInterface) {
                finishTime?.font = daysTitleFont
            }
        }

        // Full interface: days, hours and minutes use 72 pt and seconds 56 pt. Mini: all four
        // share the same 18 pt bold font object.
        daysLabel.font?.fontData?.get(0)?.let { font ->
            counterFont =
                    if (useMiniInterface)
                        Font(baseDisplay, FontData(font.name, 18, SWT.BOLD))
                    else
                        Font(baseDisplay, FontData(font.name, 72, SWT.NORMAL))
            secondsFont =
                    if (useMiniInterface)
                        counterFont
                    else
                        Font(baseDisplay, FontData(font.name, 56, SWT.NORMAL))
            daysLabel.font = counterFont
            hoursLabel.font = counterFont
            minutesLabel.font = counterFont
            secondsLabel.font = secondsFont
        }

        if (Utilities.isMac()) {
            // Makes the title bar transparent and lets content extend beneath it. The fullscreen
            // button is removed, and the menu bar is built only on Mac.
            MacHelper.instance.invoke(baseShell, MacHelperInterface.Function.TITLEBAR_TRANSPARENT, 1L)
            MacHelper.instance.invoke(baseShell, MacHelperInterface.Function.TITLE_VISIBILITY, 1L)
            MacHelper.instance.addStyleMask(baseShell, MacHelperInterface.Value.FULLSIZE_CONTENT)
            MacHelper.instance.removeFullscreenButton(baseShell)
            menuBar.createMenuBar()
        } else {
            // Every non-Button control gets the transparent system color, letting the background
            // drawn by the controller show through.
            uiController.controls.filter { it !is Button }.forEach {
                it.background = baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
            }
            // The settings icon is a Label, so clicks come from a mouse-up listener and a hand
            // cursor signals that it is clickable.
            configButton?.apply {
                addMouseListener(MouseListener.mouseUpAdapter {
                    controller.displayPreferenceDialog()
                })
                cursor = baseDisplay.getSystemCursor(SWT.CURSOR_HAND)
            }
        }

        // The background is redrawn on every resize so it matches the new shell size.
        baseShell.addListener(SWT.Resize) {
            controller.drawBackground()
        }
        baseShell.addListener(SWT.Close) {
            controller.saveWindowPosition()
        }
        // Releases the menu bar, controller, the fonts created above and the two images built from
        // ScaledImageProvider. Null-safe calls cover fonts that were never created.
        baseShell.addDisposeListener {
            menuBar.dispose()
            controller.dispose()
            titleFont?.dispose()
            daysTitleFont?.dispose()
            counterFont?.dispose()
            secondsFont?.dispose()
            configButton?.image?.dispose()
            baseShell.image?.dispose()
        }

        // Runs after every widget and listener exists and before the layout is packed.
        controller.loadFromSettings()

        // The Mac top margin is 20 instead of 10, which leaves room for content drawn under the
        // transparent title bar.
        uiController //create layout
                .setTitle("CountDown")
                .setLayout(uiController.gridLayout(
                        numColumns = 2,
                        marginTop = if (Utilities.isMac()) 20 else 10,
                        horizontalSpacing = 0))
                .setIcon(Image(baseDisplay, ScaledImageProvider("logo64")))
                .packAndSize()

        // Called after packAndSize, so the shell already has its packed size when it is
        // positioned.
        controller.setWindowPosition()

        // Construction always ends with shouldRestart false, whatever happened during settings
        // loading.
        shouldRestart = false
    }
}
