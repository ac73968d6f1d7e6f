/*
 * Contract for card operations: PIN encryption, reading IC and magnetic cards, and loading working
 * keys and IC parameters.
 */
package com.teltalio.device.interf;

import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;

public interface PosInterface {

    boolean encrptPin(String cardNum);

    void readICCard(String amount);

    void readMagCard();

    void setWorkingKey(WorkingKey key);

    void setICParam(ICParams param);

    void doDealICResult(Object object);
}
