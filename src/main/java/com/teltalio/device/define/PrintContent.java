/*
 * Data passed to printers: a title plus an untyped list of content entries.
 */
package com.teltalio.device.define;

import java.util.List;

public class PrintContent {

    public String Title;
    public List<Object> contents;


    public PrintContent() {
    }

}
