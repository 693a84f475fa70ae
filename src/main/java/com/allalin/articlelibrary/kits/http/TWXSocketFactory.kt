/*
 * Wraps another SocketFactory and tags each socket it creates, so Android's per-socket traffic
 * statistics can attribute that traffic. Each createSocket overload passes its arguments unchanged
 * to the delegate and then runs the result through configureSocket.
 */
package com.allalin.articlelibrary.kits.http

import android.net.TrafficStats
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import javax.net.SocketFactory

/**
 * A socket factory that delegates to a different socket factory, then tags the socket
 * indicating what the app is doing with this specific socket.
 */
class TWXSocketFactory(private val delegate: SocketFactory) : SocketFactory() {
    /**
     * Sets the calling thread's stats tag to 200 before tagging the socket, so the socket takes
     * that tag; the thread keeps the tag after this returns.
     */
    @Throws(SocketException::class)
    private fun configureSocket(socket: Socket): Socket {
        TrafficStats.setThreadStatsTag(200)
        TrafficStats.tagSocket(socket)
        return socket
    }

    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        // The no-argument form returns an unconnected socket, which is tagged before it connects.
        return configureSocket(delegate.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return configureSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return configureSocket(delegate.createSocket(host, port, localAddress, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return configureSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return configureSocket(delegate.createSocket(host, port, localAddress, localPort))
    }
}
