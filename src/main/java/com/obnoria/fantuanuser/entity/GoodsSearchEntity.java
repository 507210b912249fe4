package com.obnoria.fantuanuser.entity;

/**
 * Response type of GET userHomeApi/activitySpuQuery (HomeInterface.getGoodsList), written for this
 * app. Nothing calls that method, so nothing is read from it.
 */
public class GoodsSearchEntity {
}
