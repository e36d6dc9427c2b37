/*
 * Builds a modal two-column preferences dialog from the shared Settings instance. The stored
 * target text is parsed into a Calendar that fills the date and time pickers, and every other
 * field is filled from its own key. save reverses this path, formatting the pickers back into
 * universalDateFormat before writing each value.
 */
package org.elvomex.countdown.settingswindow

import java.text.SimpleDateFormat
import java.util.Calendar
import org.eclipse.swt.SWT
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.DateTime
import org.eclipse.swt.widgets.Shell
import org.eclipse.swt.widgets.Text
import org.elvomex.countdown.CDSetting
import org.elvomex.countdown.universalDateFormat
import org.elvomex.swthelper.BaseWindow
import org.elvomex.swthelper.Settings

/**
 * Edits the title, the target, the background colours and the finish line of the countdown
 * window. Save stores them all and closes; Cancel or the close box stores nothing.
 */
class SettingsWindow(parent: Shell) : BaseWindow(parent, SWT.DIALOG_TRIM or SWT.APPLICATION_MODAL) {
    private val titleText: Text
    private val dateField: DateTime
    private val timeField: DateTime
    private val startColorText: Text
    private val endColorText: Text
    private val showFinishButton: Button

    /**
     * Widgets are created in label/field pairs, so the two-column grid places each label left of
     * its field. The check box spans both columns. Cancel sits right-aligned in the left column
     * and Save in the right one.
     */
    init {
        val settings = Settings.getInstance()
        val target = Calendar.getInstance()
        // The default empty value is skipped, so the pickers start at the current date and time.
        // For example, "2026-12-24 18:00" sets the target to 24 December 2026, 18:00. Text that
        // does not match the format makes parse throw out of the constructor.
        settings?.get<String>(CDSetting.COUNTDOWN_VALUE)?.takeIf { it.isNotEmpty() }?.let {
            target.time = SimpleDateFormat(universalDateFormat).parse(it)
        }

        uiController.label(text = "Title")
        titleText = uiController.control(
                Text(baseShell, SWT.BORDER),
                horizontalAlignment = SWT.FILL,
                grabExcessHorizontalSpace = true
        )
        uiController.label(text = "Date")
        dateField = uiController.control(DateTime(baseShell, SWT.DATE or SWT.DROP_DOWN))
        uiController.label(text = "Time")
        timeField = uiController.control(DateTime(baseShell, SWT.TIME or SWT.SHORT))
        uiController.label(text = "Start colour")
        startColorText = uiController.control(Text(baseShell, SWT.BORDER), horizontalAlignment = SWT.FILL)
        uiController.label(text = "End colour")
        endColorText = uiController.control(Text(baseShell, SWT.BORDER), horizontalAlignment = SWT.FILL)
        showFinishButton = uiController.control(Button(baseShell, SWT.CHECK), horizontalSpan = 2)
        showFinishButton.text = "Show finish time"

        val cancelButton = uiController.control(Button(baseShell, SWT.PUSH), horizontalAlignment = SWT.END)
        cancelButton.text = "Cancel"
        cancelButton.addListener(SWT.Selection) { baseShell.close() }
        val saveButton = uiController.control(Button(baseShell, SWT.PUSH))
        saveButton.text = "Save"
        saveButton.addListener(SWT.Selection) { save() }
        // With Save as the default button, pressing Enter in a text field saves.
        baseShell.defaultButton = saveButton

        titleText.text = settings?.get<String>(CDSetting.COUNTDOWN_TITLE) ?: ""
        // Calendar.MONTH and the DateTime month are both zero-based, so December passes through as
        // 11 without conversion.
        dateField.setDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH))
        // Seconds are zeroed because the stored format keeps only hours and minutes.
        timeField.setTime(target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), 0)
        startColorText.text = settings?.get<String>(CDSetting.START_COLOR) ?: ""
        endColorText.text = settings?.get<String>(CDSetting.END_COLOR) ?: ""
        showFinishButton.selection = settings?.get<Boolean>(CDSetting.SHOW_FINISH_TIME) ?: false

        uiController
                .setTitle("Preferences")
                .setLayout(uiController.gridLayout(numColumns = 2, marginWidth = 10, marginHeight = 10))
                .packAndSize()
    }

    /**
     * Stores nothing when no Settings instance exists, but still closes. The title is saved as
     * typed, while the colours are trimmed.
     */
    private fun save() {
        val target = Calendar.getInstance()
        // Seconds are set to 0, and the leftover milliseconds are dropped by the format. For
        // example, 24 December 2026 with 18:00 is stored as "2026-12-24 18:00".
        target.set(dateField.year, dateField.month, dateField.day, timeField.hours, timeField.minutes, 0)
        Settings.getInstance()?.apply {
            set(CDSetting.COUNTDOWN_TITLE, titleText.text)
            set(CDSetting.COUNTDOWN_VALUE, SimpleDateFormat(universalDateFormat).format(target.time))
            set(CDSetting.START_COLOR, startColorText.text.trim())
            set(CDSetting.END_COLOR, endColorText.text.trim())
            set(CDSetting.SHOW_FINISH_TIME, showFinishButton.selection)
        }
        baseShell.close()
    }
}
