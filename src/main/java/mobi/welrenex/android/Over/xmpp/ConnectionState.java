package mobi.welrenex.android.Over.xmpp;

/**
 * Enumeration for stand of the XmppConnection<br>
 *
 */
public enum ConnectionState {
    /**
     * No connected to the xmpp server
     */
    OFFLINE,
    /**
     * Trying to connect to the xmpp server
     */
    CONNECTING,
    /**
     * Authenticated and connected to the xmpp server
     */
    ONLINE,
    /**
     * Disconnect is requested by user and not yet performed
     */
    DISCONNECTING,
    /**
     * Temporary disconnected - reconnection will be coming. Still logged in (has been online & authenticated)<br>
     * This can happen due a loss of network.
     */
    DISCONNECTED,
    /**
     * Disconnected due a loss of network. As soon as the network is available again, a reconnect can be tried
     */
    RECONNECT_NETWORK,
    /**
     * Disconnected, but delayed reconnection is already registered.
     */
    RECONNECT_DELAYED
}
