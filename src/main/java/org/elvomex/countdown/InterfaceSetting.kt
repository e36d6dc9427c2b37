/*
 * Reads the interface size stored as an integer in the settings and maps it to one of the three
 * size levels, falling back to LARGE.
 */
package org.elvomex.countdown

import org.elvomex.swthelper.Settings

enum class InterfaceSetting (val value: Int, val text: String){

	LARGE(0, "Large"),
	MEDIUM(1, "Medium"),
	SMALL(2, "Small");




	companion object {

		val currentSize get(): InterfaceSetting {
			val instance = Settings.getInstance()!!
			val size = instance.get(CDSetting.INTERFACE, Int::class, InterfaceSetting.LARGE.value)
			// A stored number that matches no entry's value, such as 7, makes firstOrNull return
			// null, so LARGE is returned.
			return InterfaceSetting.values().firstOrNull { it.value == size } ?: InterfaceSetting.LARGE
		}

	}

}
