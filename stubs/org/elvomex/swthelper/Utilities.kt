// Replacement for the maker's org.elvomex.swthelper library, which no registry serves:
// written from this project's calls only.
package org.elvomex.swthelper

import org.eclipse.swt.SWT
import org.eclipse.swt.graphics.Color
import org.eclipse.swt.graphics.ImageData
import org.eclipse.swt.graphics.ImageDataProvider
import org.eclipse.swt.widgets.Display

object Utilities {
    fun isMac() = SWT.getPlatform() == "cocoa"

    fun isWindows() = SWT.getPlatform() == "win32"

    /** The colour of "#RRGGBB" text; null for null, empty or malformed text. */
    fun hexColor(display: Display, hex: String?): Color? {
        val digits = Regex("#([0-9a-fA-F]{6})").matchEntire(hex ?: return null)?.groupValues?.get(1) ?: return null
        val rgb = digits.toInt(16)
        return Color(display, rgb shr 16, rgb shr 8 and 0xFF, rgb and 0xFF)
    }
}

/** Reads the image `name.png` from the program's resources. */
class ScaledImageProvider(private val name: String) : ImageDataProvider {
    override fun getImageData(zoom: Int): ImageData? =
            if (zoom == 100) javaClass.getResourceAsStream("/$name.png")?.use { ImageData(it) } else null
}
