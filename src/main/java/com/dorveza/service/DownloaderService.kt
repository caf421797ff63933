/*
 * Downloads a web app's JSON manifest into a cache directory, then fetches the .js files it lists
 * that are not already cached, all on a background coroutine. start first claims the shared
 * inProgress flag, so calls made while a run is active are logged and dropped. A stored preference
 * decides whether the whole cache, except the new manifest, is wiped first, and only a fully
 * successful run clears it. Optional stale cleanup and each download run as parallel child
 * coroutines of one async block.
 */
package com.dorveza.service

import android.content.SharedPreferences
import com.dorveza.Constants
import com.dorveza.util.HttpDownloadUtility
import com.dorveza.util.Utils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import unnamed.CacheFileFilter

@Singleton
class DownloaderService @Inject constructor(val sharedPreferences: SharedPreferences) {

    /**
     * Shared by all callers of this singleton; it is true from a successful compareAndSet in start
     * until the launched coroutine finishes its run.
     */
    val inProgress = AtomicBoolean(false)

    companion object

    fun start(cacheDir: String, cleanStale: Boolean = false) {
        // Atomic claim: of two concurrent calls only one sees false and proceeds, while the other
        // takes the else branch.
        if (inProgress.compareAndSet(false, true)) {
            Timber.e("Job started")
            GlobalScope.launch(CoroutineExceptionHandler { _, exception ->
                exception.printStackTrace()
            }) {

                // The launches below are children of this async block, so await() returns only
                // after the stale cleanup and every download have finished. It gives true only when
                // the whole run succeeded; a failed download fails it.
                val completed = CoroutineScope(Dispatchers.IO).async {
                    try {
                        val cacheDirFile = File(cacheDir)
                        val manifestFileLocation =
                            HttpDownloadUtility.downloadFile("${Constants.WEBAPP_URL}/v2/static/manifest.68273ef3b1fe612d2fdf85a66027fca9.json", cacheDir)
                                ?: return@async false

                        val manifest = JSONObject(Utils.getStringFromFile(manifestFileLocation))

                        // Delete All files installed in old versions (not the manifest just
                        // downloaded), stopping at the first failure
                        if (sharedPreferences.getBoolean("DELETE_ALL_PREF_KEY_1", true)) {
                            Timber.e("All files deleted")
                            for (cachedFile in cacheDirFile.listFiles { it != manifestFileLocation }) {
                                if (!cachedFile.deleteRecursively()) break
                            }
                        }
                        // Because true is written back here, a run that fails after this point
                        // still wipes the cache next time; only a completed run below stores
                        // false.
                        sharedPreferences.edit().putBoolean("DELETE_ALL_PREF_KEY_1", true).apply()

                        // Delete files that are no longer listed in the manifest
                        if (cleanStale) {
                            // Runs concurrently with the downloads launched below, in the same
                            // async scope.
                            launch {
                                val validNames = mutableListOf<String>().also {
                                    it.addAll(manifest.keys().asSequence())
                                }
                                for (index in validNames.indices) {
                                    // Stripping ".gz" on both sides lets compressed and plain
                                    // names match, e.g. key "app.js.gz" keeps a cached "app.js"
                                    // and key "app.js" keeps "app.js.gz"; replace removes every
                                    // ".gz" occurrence, not only a suffix.
                                    validNames[index] = validNames[index].replace(".gz", "")
                                }

                                cacheDirFile.listFiles()
                                    .filterNot { validNames.contains(it.name.replace(".gz", "")) }
                                    .forEach {
                                        Timber.e("PSA-Cache $it deleted")
                                        it.delete()
                                    }
                            }
                        }

                        val keys = manifest.keys()
                        Timber.e("PSA-Cache Download Started")
                        while (keys.hasNext()) {
                            // JSONObject.get returns the value for each key, and only String
                            // values can pass the check below.
                            val value = manifest[keys.next()]

                            if (value is String
                                && value.endsWith(".js")
                                && !value.contains("service-worker")
                            ) {
                                val url = "${Constants.WEBAPP_URL}$value"
                                val internalPath = HttpDownloadUtility.extractFilenameFromUrl(url)

                                launch {
                                    // Download only if the file is not already cached
                                    if (cacheDirFile.listFiles(CacheFileFilter(internalPath)).isNullOrEmpty()) {
                                        Timber.e("PSA-Cache $internalPath Ssss")
                                        // The returned location is not used here.
                                        HttpDownloadUtility.downloadFile(url, cacheDir)
                                        Timber.e("PSA-Cache $internalPath downloaded")
                                    }
                                }
                            }
                        }
                        true
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        false
                    }
                }.runCatching { await() }.onFailure { it.printStackTrace() }.getOrDefault(false)
                Timber.e("PSA-Cache Download Ended")
                // completed is false when the block returned false, caught an exception or await
                // failed, and in each of those cases the preference stays true.
                if (completed) sharedPreferences.edit().putBoolean("DELETE_ALL_PREF_KEY_1", false).apply()

                // Reached whatever the outcome, since failures from await are caught above, so a
                // later start can run again.
                inProgress.set(false)
            }
        } else {
            Timber.e("Job already in progress")
        }
    }
}
