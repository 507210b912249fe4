/*
 * Immutable EventBus message: action tells receivers what happened and msg carries its optional
 * text; the one-argument constructor leaves msg null, so getMsg returns null for such messages.
 */
package com.obnoria.fantuanuser.entity;

/**
 * EventBus message: an int action code and an optional String payload.
 */
public class EventBusMsg {

    /**
     * One of the Contents codes (1, 2, 3, 4, 2000..2004, 3000, 3001) or a shop-page code
     * (1000..1014).
     */
    private int action;
    /**
     * Optional payload: a city name, a shop id or an address id.
     */
    private String msg;

    public EventBusMsg(int action) {
        this.action = action;
    }

    public EventBusMsg(int action, String msg) {
        this.action = action;
        this.msg = msg;
    }

    public int getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }
}
