package com.fendatix.evpop.activity.pay;

public final class PayState {

    public static final int STATE_IDLE = 0x0;
    public static final int STATE_PENDING= 0x1;
    public static final int STATE_DONE = 0x2;
}
