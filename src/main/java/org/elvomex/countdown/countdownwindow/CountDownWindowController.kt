/*
 * Drives a countdown window. It restores and saves the shell position through Settings, loads the
 * title and finish date, paints a one-pixel-high gradient background and ticks the countdown
 * labels. Once a non-empty title is loaded, a Timer thread calls updateDisplay every second. That
 * call reads the target date from Settings and posts label updates to the SWT UI thread with
 * asyncExec. Preference and mini-mode changes set shouldRestart and close the shell instead of
 * updating in place, and dispose cancels the timer and releases the last image and colours.
 */
package org.elvomex.countdown.countdownwindow

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Timer
import kotlin.math.max
import org.eclipse.swt.SWT
import org.eclipse.swt.SWTException
import org.eclipse.swt.graphics.Color as SWTColor
import org.eclipse.swt.graphics.GC
import org.eclipse.swt.graphics.Image
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.universalDateFormat
import org.elvomex.countdown.CallbackTimerTask
import org.elvomex.countdown.dialogs.AboutDialog
import org.elvomex.countdown.settingswindow.SettingsWindow
import org.elvomex.swthelper.Settings
import org.elvomex.swthelper.Utilities

class CountDownWindowController(private val window: CountDownWindow){
    private val timer = Timer()
    private var timerHasStarted = false
    /**
     * Counts ticks between explicit System.gc calls and is reset by shouldCollectGarbage.
     */
    private var garbageCounter = 0

    /**
     * The background image currently on the shell, kept so it can be disposed when replaced or in
     * dispose.
     */
    private var oldImage: Image? = null
    private var foregroundColor: SWTColor? = null
    private var backgroundColor: SWTColor? = null



    fun saveWindowPosition(){
        // Stops the ticks before the window goes away; a cancelled Timer cannot be scheduled
        // again.
        timer.cancel()
        val x = window.baseShell.location.x
        val y = window.baseShell.location.y
        Settings.getInstance()?.set(CDSetting.POSITION_X, x )
        Settings.getInstance()?.set(CDSetting.POSITION_Y, y )
    }

    fun setWindowPosition(){
        // A missing Settings instance leaves the position untouched, and -1 is the default for a
        // position never stored.
        val x = Settings.getInstance()?.get(CDSetting.POSITION_X, Int::class, -1) ?: return
        val y = Settings.getInstance()?.get(CDSetting.POSITION_Y, Int::class, -1) ?: return
        // Only when both coordinates are -1 is the window centred; x = -1 with y = 200 is used as
        // given.
        if (x == -1 && y == -1) {
            window.center()
            return
        }
        var newX = x
        var newY = y
        val monitor = window.baseDisplay.primaryMonitor
        val maxResolution = monitor.bounds
        // Only coordinates beyond the primary monitor are pulled back, e.g. width 1920, x 2500 and
        // a 300-wide shell give newX 1620.
        if (x > maxResolution.width){
            newX = maxResolution.width - window.baseShell.size.x

        }
        if (y > maxResolution.height) {
            newY = maxResolution.height - window.baseShell.size.y
        }
        window.baseShell.setLocation(newX, newY)

    }

    fun displayPreferenceDialog() {
        SettingsWindow(window.baseShell).center().open()
        // The flag is set before the shell closes, so it is already in place when the close is
        // handled.
        window.shouldRestart = true
        window.baseShell.close()
    }

    fun loadFromSettings() {
        Settings.getInstance()?.get<String?>(CDSetting.COUNTDOWN_TITLE)?.let {
            // An empty title shows a hint and neither starts the counter nor draws the background.
            if (it.isEmpty()) {
                window.titleLabel.text = "Open preferences to set a title"
            } else {
                window.titleLabel.text = it
                startCounter()
                drawBackground()
            }
        }
        // Update finish text
        val mini = Settings.getInstance()?.get<Boolean?>(CDSetting.MINI_INTERFACE) ?: return
        // Mini mode has no prefix and joins date and clock with a comma; the full form prefixes
        // "Finishes " and joins with " at ".
        var text = if(mini) { "" } else { "Finishes " }

        val dateString = Settings.getInstance()?.get<String?>(CDSetting.COUNTDOWN_VALUE) ?: return

        // An empty target date falls back to the current time.
        val date: Date = if(dateString.isEmpty()){
            Date()
        } else {
            val df = SimpleDateFormat(universalDateFormat)
            df.parse(dateString)
        }

        val dfDate = SimpleDateFormat("d. MMMM yyyy")
        val dfClock = SimpleDateFormat("HH:mm")

        text += if(mini){
            "${dfDate.format(date)}, ${dfClock.format(date)}"
        } else {
            "${dfDate.format(date)} at ${dfClock.format(date)}"
        }
        window.finishTime?.text = text

    }

    fun drawBackground(){
        val clientArea = window.baseShell.clientArea
        // A shell background image is tiled, so a single row the width of the client area fills
        // it; the width is at least 1 because SWT rejects a zero-sized Image.
        val newImage = Image(window.baseDisplay, max(1, clientArea.width), 1)
        val gc = GC(newImage)
        // The colours of the previous drawing are replaced below, so they are released first.
        foregroundColor?.dispose()
        backgroundColor?.dispose()

        val firstColor = Utilities.hexColor( window.baseDisplay, Settings.getInstance()?.get(CDSetting.START_COLOR))
        if(firstColor != null){
            foregroundColor = firstColor
            gc.foreground = firstColor
        } else {
            foregroundColor = SWTColor(window.baseDisplay, 255, 176, 165)
            gc.foreground = foregroundColor
        }

        val secondColor = Utilities.hexColor( window.baseDisplay, Settings.getInstance()?.get(CDSetting.END_COLOR))
        if(secondColor != null) {
            backgroundColor = secondColor
            gc.background = secondColor
        } else {
            backgroundColor = SWTColor(window.baseDisplay, 255, 212, 165)
            gc.background = backgroundColor
        }

        // The false argument makes the gradient run horizontally, from the foreground to the
        // background colour.
        gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, 1, false)
        gc.dispose()

        // The new image is installed before the old one is disposed, so the shell never holds a
        // disposed image.
        window.baseShell.backgroundImage = newImage
        oldImage?.dispose()
        oldImage = newImage

        window.configButton?.background = window.baseDisplay.getSystemColor(SWT.COLOR_TRANSPARENT)
    }

    fun minifyMenuClicked(minify: Boolean){
        Settings.getInstance()?.set(CDSetting.MINI_INTERFACE, minify)
        window.shouldRestart = true
        window.baseShell.close()
    }

    private fun shouldCollectGarbage(){
        // The counter reaches 101 on the 101st call, so System.gc runs on every 102nd tick.
        if(garbageCounter > 100){
            System.gc()
            garbageCounter = 0
            return
        }
        garbageCounter++
    }
    private fun startCounter() {
        // Keeps a reload of the settings from scheduling a second task.
        if (timerHasStarted) return

        // A delay of 0 gives an immediate first update, then one every 1000 ms on the Timer
        // thread.
        timer.scheduleAtFixedRate(CallbackTimerTask{ updateDisplay() }, 0, 1000)
        timerHasStarted = true
    }

    private fun updateDisplay() {
        val destinationTime = Settings.getInstance()?.get<String?>(CDSetting.COUNTDOWN_VALUE) ?: return
        if (destinationTime.isEmpty()) return
        val df = SimpleDateFormat(universalDateFormat)
        val cd = Calendar.getInstance()
        cd.time = df.parse(destinationTime)

        val now = Calendar.getInstance()

        // The parts split this duration, e.g. 90061 seconds shows as 01:01:01:01.
        val diff = Duration.between(now.toInstant(), cd.toInstant())

        // Widgets may only be touched on the UI thread, so the tick posts its work there.
        window.baseDisplay.asyncExec {
            try {
                window.daysLabel.text = String.format("%02d:", diff.toDaysPart())
                window.hoursLabel.text = String.format("%02d:", diff.toHoursPart())
                window.minutesLabel.text = String.format("%02d:", diff.toMinutesPart())
                window.secondsLabel.text = String.format("%02d", diff.toSecondsPart())
                window.uiController.packAndSize()
            } catch (ex: SWTException) {
                println("Widget is disposed. But that doesn't matter, as this window will be relaunched")
            }

        }

        shouldCollectGarbage()
    }

    fun displayAboutDialog() {
        AboutDialog(window.baseShell).open()
    }

    fun dispose() {
        // Cancelling first stops further ticks from drawing with the resources released next.
        timer.cancel()
        oldImage?.dispose()
        foregroundColor?.dispose()
        backgroundColor?.dispose()
    }
}
