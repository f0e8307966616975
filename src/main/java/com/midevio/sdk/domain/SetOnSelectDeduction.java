package com.midevio.sdk.domain;

/**
 * Told which coupon the player chose in the deduction dialog.
 */
public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfo deduction);
}
