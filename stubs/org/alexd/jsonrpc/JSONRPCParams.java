/*
 * Part of the JSON-RPC client stand-in (see JSONRPCClient).
 */
package org.alexd.jsonrpc;

public class JSONRPCParams {
    public enum Versions {
        VERSION_1, VERSION_2
    }
}
