/*
 * An immutable pair of header name and value, set by Lombok's constructor in that order.
 */
package com.lanmetra.util.network;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HttpHeader {
    public final String name;
    public final String value;
}
