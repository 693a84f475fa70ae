package com.allalin.articlelibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.Closeable
import java.io.File

/**
 * Runs the distribution server stand-in (stubs/server/server.py) on a free port for a test, with
 * the given data folder and a fresh state file, and points TWXReaderSettings.serverBaseUrl at it.
 * It also gives the device a validated network, which the app checks before each call.
 */
class TWXTestServer(context: Context, val dataFolder: File = File("stubs/server/data")) : Closeable {

    private val process: Process
    val baseUrl: String

    init {
        val state = File.createTempFile("server-state", ".sqlite")
        state.delete()
        File("target").mkdirs()
        process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0",
            "--data", dataFolder.path, "--state", state.path)
            .redirectError(ProcessBuilder.Redirect.appendTo(File("target/server-stand-in.log")))
            .start()
        val firstLine = process.inputStream.bufferedReader().readLine() ?: error("the stand-in server did not start")
        baseUrl = Regex("http://\\S+/").find(firstLine)!!.value
        TWXReaderSettings.serverBaseUrl = baseUrl

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** A copy of the shipped data folder that a test may edit. */
        fun copyOfData(): File {
            val copy = File.createTempFile("server-data", "")
            copy.delete()
            File("stubs/server/data").copyRecursively(copy)
            return copy
        }
    }
}
