// Stand-in for the Amazon GameCircle service states that a callback can be told about.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    INITIALIZING,
    SERVICE_CONNECTED,
    CANNOT_BIND,
    CANNOT_AUTHORIZE,
    NOT_AUTHORIZED,
    SERVICE_NOT_OPTED_IN,
    SERVICE_DISCONNECTED
}
