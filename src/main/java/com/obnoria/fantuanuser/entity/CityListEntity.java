/*
 * Gson model of the city list: the envelope's data is a list of LocationEntity rows, each a city
 * id and name, and it is null when the key is absent.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET common/queryCityAll. Envelope {status, msg, data}: status 200
 * means success, otherwise msg is shown.
 */
public class CityListEntity {

    private int status;
    private String msg;
    private List<LocationEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<LocationEntity> getData() {
        return data;
    }
}
