/*
 * Part of the JSON-RPC client stand-in (see JSONRPCClient): a failed call. For an error the server
 * answers, the message is the error object's JSON text.
 */
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {
    public JSONRPCException(final Object error) {
        super(String.valueOf(error));
    }

    public JSONRPCException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
