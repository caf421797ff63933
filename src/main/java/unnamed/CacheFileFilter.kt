package unnamed

import java.io.File
import java.io.FilenameFilter

/** Accepts the cached file of the given name. */
class CacheFileFilter(private val name: String) : FilenameFilter {
    override fun accept(dir: File?, fileName: String?): Boolean = fileName == name
}
