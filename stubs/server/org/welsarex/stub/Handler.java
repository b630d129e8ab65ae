/*
 * Stand-in for the app's web backends (part of the stub server in stubs/): one module's endpoints.
 */
package org.welsarex.stub;

public interface Handler {
	/** Answers a request: a String (UTF-8 text), a byte[] (a file), or null when not this module's. */
	Object handle(Request req) throws Exception;
}
