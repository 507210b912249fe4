// Stands in for the app's backend (which can't be had): a refused request, written as {"status":code,"msg":msg}
// with HTTP 200.
package com.obnoria.fantuanuser.backend;

public class Reply extends Exception {
    public final int status;

    public Reply(int status, String msg) {
        super(msg);
        this.status = status;
    }

    /** A handler's answer with its own msg: {"status":200,"msg":msg,"data":data}. */
    public static final class Ok {
        public final String msg;
        public final Object data;

        public Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }
}
