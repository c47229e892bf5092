/*
 * Fields shared by the feed-loading callbacks: the instance a response updates, the requester
 * named in every LoadCallback report, and the callback that receives those reports.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.LoadCallback;

import lombok.RequiredArgsConstructor;

/** A feed's answer for an instance; the requester is the one reported to the LoadCallback. */
@RequiredArgsConstructor
abstract class FeedCallback implements ApiClient.Callback {
    /**
     * Lombok's constructor takes the fields in declaration order: requester, instance, callback.
     */
    final ApplicationInstance requester;
    final ApplicationInstance instance;
    final LoadCallback callback;
}
