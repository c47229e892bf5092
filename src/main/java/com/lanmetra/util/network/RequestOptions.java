/*
 * Per-request settings that default to a GET without caching, retries or extra headers.
 */
package com.lanmetra.util.network;

import java.util.List;

public class RequestOptions {
    public boolean cache;
    public String method = "GET";
    public List<HttpHeader> headers;
    public boolean retryOnFailure;
}
