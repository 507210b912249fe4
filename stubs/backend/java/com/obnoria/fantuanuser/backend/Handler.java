// Stands in for the app's backend (which can't be had): one route's work. Returns the "data" value of the reply.
package com.obnoria.fantuanuser.backend;

public interface Handler {
    Object handle(Request r) throws Reply;
}
