/*
 * Drives the real countdown window, its menu bar and its dialogs through SWT events on the default
 * display, with settings in a per-test temporary file. Each test writes its settings first, then
 * builds windows that read them. window() opens a shell without blocking, so the tests dispatch
 * events themselves. Modal dialogs block inside their own event loop, so whileOpen uses display
 * timers to act on them from within that loop.
 */
package org.elvomex.countdown

import java.io.File
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.RGB
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.DateTime
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Event
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Text
import org.elvomex.countdown.countdownwindow.CountDownMenuBar
import org.elvomex.countdown.countdownwindow.CountDownWindow
import org.elvomex.countdown.countdownwindow.CountDownWindowController
import org.elvomex.swthelper.Settings
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CountDownTest {
    /**
     * JUnit gives each test a fresh directory, so the properties file never touches the real home
     * folder.
     */
    @TempDir
    lateinit var home: Path

    private val file get() = File(home.toFile(), ".countdown.properties")

    /**
     * Opens a new Settings on the same file each call, so values stored by earlier calls in a test
     * remain.
     */
    private fun settings(vararg values: Pair<CDSetting, Any>) =
            Settings(file).apply { values.forEach { set(it.first, it.second) } }

    /**
     * Opens the shell directly rather than through open(), which would block in an event loop.
     */
    private fun window() = CountDownWindow(Display.getDefault(), SWT.SHELL_TRIM).apply { baseShell.open() }

    /** Runs [action] on the shell titled [title] once the modal loop that [open] starts shows it. */
    private fun whileOpen(title: String, open: () -> Unit, action: (Shell) -> Unit) {
        val display = Display.getDefault()
        lateinit var check: Runnable
        // The check re-arms itself every 50 ms until a shell with the title exists, then runs the
        // action once. It is lateinit because the lambda refers to itself.
        check = Runnable { display.shells.firstOrNull { it.text == title }?.let(action) ?: display.timerExec(50, check) }
        display.timerExec(50, check)
        // Blocks in the dialog's modal loop, where the timer fires, and returns once the action
        // closes the dialog.
        open()
    }

    /**
     * Flattens one level of composites. Each control maps to its label or button text, and any
     * other control gives null.
     */
    private fun texts(shell: Shell) = shell.children.flatMap { if (it is Composite) it.children.toList() else listOf(it) }
            .map { (it as? Label)?.text ?: (it as? Button)?.text }

    /**
     * single throws unless exactly one direct child button has this text. The Selection event is
     * sent without a real press.
     */
    private fun click(shell: Shell, text: String) =
            shell.children.filterIsInstance<Button>().single { it.text == text }.notifyListeners(SWT.Selection, Event())

    private fun pixel(window: CountDownWindow, right: Boolean): RGB {
        val data = window.baseShell.backgroundImage.imageData
        // Maps the raw pixel through the palette, so direct and indexed image data both give an
        // RGB.
        return data.palette.getRGB(data.getPixel(if (right) data.width - 1 else 0, 0))
    }

    @AfterEach
    fun closeWindows() {
        // getCurrent is null when this thread has no display, as after main has disposed its own.
        Display.getCurrent()?.shells?.forEach { it.dispose() }
    }

    @Test
    fun firstStartAsksForATitleRestartsAndClosingEndsTheProgram() {
        // Points main's settings file into the temporary directory.
        System.setProperty("user.home", home.toString())
        // main creates a new Display on this thread, which SWT refuses while one already exists
        // here.
        Display.getCurrent()?.dispose()
        val testThread = Thread.currentThread()
        var shown = emptyList<String?>()
        var restarted = ""
        Thread {
            // Runs once main's window loop dispatches; asyncExec fails while the display is being made.
            do Thread.sleep(50) while (runCatching {
                // Before main's display exists, findDisplay gives null and the !! throws, so the
                // loop keeps sleeping and retrying.
                Display.findDisplay(testThread)!!.asyncExec {
                    val display = Display.getCurrent()
                    val shell = display.shells.single()
                    shown = listOf(shell.text) + texts(shell)
                    val gear = shell.children.filterIsInstance<Label>().single { it.image != null }
                    // The gear is the only label with an image. A mouse-up on it opens
                    // Preferences, and Cancel closes them again.
                    whileOpen("Preferences", { gear.notifyListeners(SWT.MouseUp, Event()) }) { click(it, "Cancel") }
                    // The preferences restart the window; closing the new one ends the program.
                    display.asyncExec { restarted = display.shells.single().text; display.shells.single().close() }
                }
            }.isFailure)
        }.start()

        // Returns only after the restarted window is closed and main disposes its display.
        main()

        assertEquals(listOf("CountDown", "Open preferences to set a title", "", "00:", "00:", "00:", "00",
                "Days", "Hours", "Minutes", "Seconds"), shown)
        assertEquals("CountDown", restarted)
        // The key's presence shows that the window stored its place on close.
        assertTrue(file.readText().contains("POSITION_X"))
        // java.util.Timer names its threads "Timer-N". Each one must end within 2 s once the
        // windows are gone.
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.forEach {
            it.join(2000)
            assertFalse(it.isAlive)
        }
    }

    @Test
    fun countsDownEachSecondToTheTarget() {
        // (2 × 24 + 3) × 60 + 2 = 3062 minutes, which is 2 days, 3 hours and 2 minutes. The extra
        // 2 minutes keep the hours at 03 while the test runs.
        val target = Calendar.getInstance().apply { add(Calendar.MINUTE, (2 * 24 + 3) * 60 + 2) }
        settings(CDSetting.COUNTDOWN_TITLE to "Launch",
                CDSetting.COUNTDOWN_VALUE to SimpleDateFormat(universalDateFormat).format(target.time))
        val window = window()
        assertEquals("Launch", window.titleLabel.text)
        // Dispatches events for up to 5 s, sleeping 10 ms whenever the queue is empty, then
        // asserts, so a timeout fails the test.
        fun spinUntil(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition() && System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10)
            }
            assertTrue(condition())
        }
        spinUntil { window.daysLabel.text == "02:" && window.hoursLabel.text == "03:" }
        val seconds = window.secondsLabel.text
        // A change in the seconds label shows that the display updates as time passes.
        spinUntil { window.secondsLabel.text != seconds }
    }

    @Test
    fun backgroundIsAGradientOfTheColoursOrTheDefaultsAndFollowsResizes() {
        val settings = settings(CDSetting.COUNTDOWN_TITLE to "Launch",
                CDSetting.START_COLOR to "#3366CC", CDSetting.END_COLOR to "#99CCFF")
        val window = window()
        assertEquals(RGB(0x33, 0x66, 0xCC), pixel(window, right = false))
        // The right edge is only checked to be near #99CCFF, not equal to it.
        assertTrue(pixel(window, right = true).run { red > 0x90 && green > 0xC0 })

        settings.set(CDSetting.START_COLOR, "blue")
        settings.set(CDSetting.END_COLOR, "")
        // The resize must rebuild the background, with the image as wide as the new client area.
        window.baseShell.setSize(window.baseShell.size.x + 40, window.baseShell.size.y)
        assertEquals(window.baseShell.clientArea.width, window.baseShell.backgroundImage.imageData.width)
        // Neither "blue" nor an empty string is #RRGGBB text, so the expected left edge is
        // RGB(255, 176, 165).
        assertEquals(RGB(255, 176, 165), pixel(window, right = false))
        assertTrue(pixel(window, right = true).green > 200)
    }

    @Test
    fun finishLineInFullAndMiniInterfaceAndForAnEmptyTarget() {
        settings(CDSetting.SHOW_FINISH_TIME to true, CDSetting.COUNTDOWN_VALUE to "2026-12-24 18:00")
        assertEquals("Finishes 24. December 2026 at 18:00", window().finishTime?.text)

        // SHOW_FINISH_TIME and the target stay in the file from the previous call.
        settings(CDSetting.MINI_INTERFACE to true)
        assertEquals("24. December 2026, 18:00", window().finishTime?.text)

        // The expected line is the current minute, and both sides of the call are accepted in case
        // the minute turns over.
        settings(CDSetting.MINI_INTERFACE to false, CDSetting.COUNTDOWN_VALUE to "")
        val format = SimpleDateFormat("'Finishes' d. MMMM yyyy 'at' HH:mm")
        val before = format.format(Date())
        val text = window().finishTime?.text
        assertTrue(text == before || text == format.format(Date()), text)
    }

    @Test
    fun windowPlaceIsStoredRestoredAndKeptOnScreen() {
        val settings = settings()
        val screen = Display.getDefault().primaryMonitor.bounds
        val first = window()
        // With no stored place, the window is centred horizontally on the primary monitor.
        assertEquals((screen.width - first.baseShell.size.x) / 2, first.baseShell.location.x)
        first.baseShell.setLocation(100, 120)
        first.baseShell.close()
        assertEquals(100, settings.get(CDSetting.POSITION_X, Int::class))
        // Reading a fresh Settings from the file proves the place was written to disk, not only
        // held in memory.
        assertEquals(120, Settings(file).get(CDSetting.POSITION_Y, Int::class))
        assertEquals(100, window().baseShell.location.x)

        // An x of 500 past the screen width is pulled back so the right edge meets the screen's
        // edge, while y stays as stored.
        settings(CDSetting.POSITION_X to screen.width + 500, CDSetting.POSITION_Y to 50)
        val pulledBack = window()
        assertEquals(screen.width - pulledBack.baseShell.size.x, pulledBack.baseShell.location.x)
        assertEquals(50, pulledBack.baseShell.location.y)
    }

    @Test
    fun interfaceSizeFollowsTheStoredValue() {
        val settings = settings()
        assertEquals(InterfaceSetting.LARGE, InterfaceSetting.currentSize)
        // 0, 1 and 2 select LARGE, MEDIUM and SMALL. The unknown value 7 falls back to LARGE.
        mapOf(0 to InterfaceSetting.LARGE, 1 to InterfaceSetting.MEDIUM, 2 to InterfaceSetting.SMALL, 7 to InterfaceSetting.LARGE)
                .forEach { (value, size) ->
                    settings.set(CDSetting.INTERFACE, value)
                    assertEquals(size, InterfaceSetting.currentSize)
                }
    }

    @Test
    fun preferencesSaveEveryValueAndCancelStoresNothing() {
        // END_COLOR is never stored, so the third field is expected to be empty.
        settings(CDSetting.COUNTDOWN_TITLE to "Old", CDSetting.START_COLOR to "#000000")
        val window = window()
        val target = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        var filled = emptyList<String>()
        whileOpen("Preferences", { window.configButton!!.notifyListeners(SWT.MouseUp, Event()) }) { dialog ->
            val fields = dialog.children.filterIsInstance<Text>()
            filled = fields.map { it.text }
            listOf("Launch", "#3366CC", "#99CCFF").forEachIndexed { i, text -> fields[i].text = text }
            // The first DateTime is the date picker and the second is the time picker.
            val (date, time) = dialog.children.filterIsInstance<DateTime>()
            date.setDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH))
            time.setTime(18, 0, 0)
            dialog.children.filterIsInstance<Button>().single { it.text == "Show finish time" }.selection = true
            click(dialog, "Save")
        }
        assertEquals(listOf("Old", "#000000", ""), filled)
        // Saving closes the window and sets shouldRestart, which main's loop uses to build a new
        // one.
        assertTrue(window.shouldRestart && window.baseShell.isDisposed)
        val stored = Settings(file)
        // The stored target is the chosen day plus " 18:00", with no seconds.
        assertEquals(listOf("Launch", SimpleDateFormat("yyyy-MM-dd").format(target.time) + " 18:00", "#3366CC", "#99CCFF"),
                listOf(CDSetting.COUNTDOWN_TITLE, CDSetting.COUNTDOWN_VALUE, CDSetting.START_COLOR, CDSetting.END_COLOR)
                        .map { stored.get<String>(it) })
        assertEquals(true, stored.get<Boolean>(CDSetting.SHOW_FINISH_TIME))

        val again = window()
        // Cancel must leave the file text identical to this snapshot.
        val saved = file.readText()
        whileOpen("Preferences", { again.configButton!!.notifyListeners(SWT.MouseUp, Event()) }) { dialog ->
            dialog.children.filterIsInstance<Text>()[0].text = "Changed"
            click(dialog, "Cancel")
        }
        assertEquals(saved, file.readText())
    }

    @Test
    fun menuBarOpensAboutAndPreferencesAndSwitchesTheMiniInterface() {
        val settings = settings()
        // Builds a controller and menu bar on an existing window, disposes the controller with the
        // shell, and returns the three items of the single drop-down.
        fun menu(window: CountDownWindow) = CountDownWindowController(window).let { controller ->
            window.baseShell.addDisposeListener { controller.dispose() }
            CountDownMenuBar(window, controller).createMenuBar()
            window.baseShell.menuBar.items.single().menu.items.toList()
        }
        val window = window()
        val (about, preferences, mini) = menu(window)
        assertEquals(listOf("About", "Preferences", "Mini interface"), listOf(about.text, preferences.text, mini.text))
        assertFalse(mini.selection)

        var aboutShown = false
        whileOpen("About CountDown", { about.notifyListeners(SWT.Selection, Event()) }) { dialog ->
            aboutShown = "CountDown" in texts(dialog) && dialog.children.any { it is Label && it.image != null }
            click(dialog, "Close")
        }
        // About is a modal child, so closing it must leave the main window open.
        assertTrue(aboutShown && !window.baseShell.isDisposed)

        whileOpen("Preferences", { preferences.notifyListeners(SWT.Selection, Event()) }) { click(it, "Cancel") }
        // Even cancelled preferences restart the window.
        assertTrue(window.shouldRestart && window.baseShell.isDisposed)

        val full = window()
        // Setting selection before sending Selection imitates the toggle SWT makes on a real
        // click.
        menu(full)[2].apply { selection = true }.notifyListeners(SWT.Selection, Event())
        assertTrue(settings.get(CDSetting.MINI_INTERFACE, Boolean::class)!! && full.shouldRestart && full.baseShell.isDisposed)
        val small = window()
        // The mini interface uses the short unit labels.
        assertTrue(texts(small.baseShell).containsAll(listOf("Hrs", "Min", "Sec")))

        menu(small)[2].apply { assertTrue(selection); selection = false }.notifyListeners(SWT.Selection, Event())
        assertFalse(settings.get(CDSetting.MINI_INTERFACE, Boolean::class)!!)
        // Clearing the flag brings back the full labels.
        assertTrue("Hours" in texts(window().baseShell))
    }
}
