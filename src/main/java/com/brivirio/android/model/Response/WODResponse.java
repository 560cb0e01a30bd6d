/*
 * A generic envelope whose subclasses fix T. With no setters, both fields stay null unless the
 * parsed body fills them.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODHeader;

/**
 * A server response: the header and the data of type T.
 */
public class WODResponse<T> {

    private WODHeader header;
    private T data;

    public WODHeader getHeader() {
        return header;
    }

    public T getData() {
        return data;
    }
}
