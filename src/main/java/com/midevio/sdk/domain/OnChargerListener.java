/*
 * Serializable callback for charge results that reports the amount on both success and failure.
 */
package com.midevio.sdk.domain;

import java.io.Serializable;

public interface OnChargerListener extends Serializable{

    void chargerSuccess(double amount);

    void chargerFail(String errorMsg, double amount);
}
