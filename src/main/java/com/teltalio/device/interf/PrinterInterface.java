/*
 * Two-step printer contract: load content into a buffer, then print it.
 */
package com.teltalio.device.interf;

import com.teltalio.device.define.PrintContent;

public interface PrinterInterface {
    /**装载打印内容*/
    void onPutPrintBuffer(PrintContent printContent);
    /**开始打印*/
    void onPrint();
}
