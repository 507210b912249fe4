/*
 * Gson model of one home banner: an image to show, plus where a tap leads, given by jumpType, by
 * spuType for goods, and by objContent as the target.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One banner of homeData bannerVos: {image, jumpType, spuType, objContent}.
 */
public class IndexBannerEntity {

    /**
     * Relative path, shown as Api.HOST + image.
     */
    private String image;
    /**
     * "spu", "shop", "imgText" or "chao". Must not be null: it is switched on.
     */
    private String jumpType;
    /**
     * For jumpType "spu": "secKill", "setMeal" or "twoGroup". Must not be null then.
     */
    private String spuType;
    /**
     * The goods or shop id, the HTML for imgText, or the URL for chao.
     */
    private String objContent;

    public String getImage() {
        return image;
    }

    /**
     * A Java switch on a null String throws NullPointerException, which is why jumpType has to be
     * present.
     */
    public String getJumpType() {
        return jumpType;
    }

    public String getSpuType() {
        return spuType;
    }

    public String getObjContent() {
        return objContent;
    }
}
