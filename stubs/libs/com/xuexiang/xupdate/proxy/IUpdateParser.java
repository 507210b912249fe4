/*
 * Replacement written for this app of the update library (XUpdate API): only the members the
 * app calls. Turns the body fetched from the update URL into an UpdateEntity.
 */
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParser {

    /**
     * Called on the main thread with the response body of the update URL. Return null (or an
     * entity whose hasUpdate is false) when there is nothing to offer; a thrown exception is
     * logged and ends the check.
     */
    UpdateEntity parseJson(String json) throws Exception;
}
