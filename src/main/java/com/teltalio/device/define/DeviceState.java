package com.teltalio.device.define;

/**
 * States passed with data to DeviceListener.onResponse. Constant names are used as spelled.
 */
public enum DeviceState {

    /**
     * connecting
     */
    CONNECTING,
    /**
     * connect success
     */
    CONNECT_SUCCESS,
    /**
     * error connection
     */
    CONNECT_ERROR,
    /**
     * reading card
     */
    READING,
    /**
     * decoding success
     */
    DECODING_SUCCESS,
    /**
     * decoding error
     */
    DECODING_ERROR,
    /**
     * timeout callback
     */
    TIMEOUT,
    /**
     * complete callback
     */
    COMPELETED,
    /**
     * error callback
     */
    ERROR,
    /**
     * disconnect
     */
    DISCONNECT,
    /**
     * pin encrypted
     */
    ENCRPTPIN_SUCESS,
    /**
     * show
     */
    SHOW
}
