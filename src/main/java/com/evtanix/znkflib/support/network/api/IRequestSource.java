/*
 * Defines the one call FineHttp makes for every request: take a RequestInfo, then return the body
 * or throw.
 */
package com.evtanix.znkflib.support.network.api;

import java.io.IOException;

/**
 * Runs one request and returns the response body. A host can hand in its own network library
 * through ZnkfManager.initNetLib; HttpRequestSource is the default.
 */
public interface IRequestSource {
    String request(RequestInfo requestInfo) throws IOException;
}
