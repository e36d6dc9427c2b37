/*
 * Lists the countdown's setting keys, each with a default value. Text keys default to empty, flags
 * to false, and the window position to -1.
 */
package org.elvomex.countdown

import org.elvomex.swthelper.SettingType

/** The stored form of COUNTDOWN_VALUE. */
const val universalDateFormat = "yyyy-MM-dd HH:mm"

enum class CDSetting(override val default: Any) : SettingType {
    COUNTDOWN_TITLE(""),
    COUNTDOWN_VALUE(""),
    START_COLOR(""),
    END_COLOR(""),
    SHOW_FINISH_TIME(false),
    MINI_INTERFACE(false),
    INTERFACE(InterfaceSetting.LARGE.value),
    POSITION_X(-1),
    POSITION_Y(-1)
}
