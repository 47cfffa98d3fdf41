/*
 * Three distinct int constants, 0, 1 and 2, for payment states.
 */
package com.fendatix.evpop.activity.pay;

public final class PayState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DONE = 2;
}
