/*
 * Turns specification JSON strings into display text and into selectable models. Strings are
 * parsed with GsonUtil into arrays of SpeEntity, whose value is a list, or of SubmitSpeEntity,
 * whose value is appended directly. The keys or values are then joined into one string, or turned
 * into SpecificationsEntity groups whose children all start unselected.
 */
package com.obnoria.fantuanuser.util;

import android.text.TextUtils;

import com.ccys.qyuilib.util.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.obnoria.fantuanuser.entity.SpeEntity;
import com.obnoria.fantuanuser.entity.SpecificationsEntity;
import com.obnoria.fantuanuser.entity.SubmitSpeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格工具
 */
public class SpecificationUtil {
    /**
     * 获取key字符
     * @param speStr
     */
    public static String getKeyStr(String speStr){
        // Empty input gives an empty string without parsing. Keys are joined with slashes and no
        // trailing slash, so the keys Size and Color give Size/Color.
        if (TextUtils.isEmpty(speStr)){
            return "";
        }

        SpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SpeEntity[].class);
        StringBuffer keyStr = new StringBuffer();
        for (int i = 0; i < speEntities.length; i ++){
            if (i < speEntities.length - 1){
                keyStr.append(speEntities[i].getKey()+"/");
            }else {
                keyStr.append(speEntities[i].getKey());
            }
        }
        return keyStr.toString();
    }

    public static String getOrderSpeStr(String speStr){
        if (TextUtils.isEmpty(speStr)){
            return "";
        }

        StringBuffer orderSpeStr = new StringBuffer();

        // The string is first read as SubmitSpeEntity entries, whose values are joined by commas.
        // If that parse throws JsonSyntaxException, it is read again as SpeEntity entries, and the
        // values inside each entry's list are joined by commas. The parse fails before anything is
        // appended, so the fallback starts with an empty buffer.
        try {
            SubmitSpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SubmitSpeEntity[].class);

            for (int i = 0; i < speEntities.length; i ++){
                if (i < speEntities.length - 1){
                    orderSpeStr.append(speEntities[i].getValue()+",");
                }else {
                    orderSpeStr.append(speEntities[i].getValue());
                }
            }

        }catch (JsonSyntaxException e){
            SpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SpeEntity[].class);

            for (int i = 0; i < speEntities.length; i ++){
                for (int j = 0; j < speEntities[i].getValue().size(); j ++){
                    if (j < speEntities[i].getValue().size() - 1){
                        orderSpeStr.append(speEntities[i].getValue().get(j)+",");
                    }else {
                        orderSpeStr.append(speEntities[i].getValue().get(j));
                    }
                }
            }
        }
        return orderSpeStr.toString();
    }

    /**
     * Works like getOrderSpeStr but joins with slashes instead of commas, so the values Large and
     * Red give Large/Red.
     */
    public static String getOrderDetailsSpeStr(String speStr){
        if (TextUtils.isEmpty(speStr)){
            return "";
        }

        StringBuffer orderSpeStr = new StringBuffer();

        try {
            SubmitSpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SubmitSpeEntity[].class);

            for (int i = 0; i < speEntities.length; i ++){
                if (i < speEntities.length - 1){
                    orderSpeStr.append(speEntities[i].getValue()+"/");
                }else {
                    orderSpeStr.append(speEntities[i].getValue());
                }
            }

        }catch (JsonSyntaxException e){
            SpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SpeEntity[].class);

            for (int i = 0; i < speEntities.length; i ++){
                for (int j = 0; j < speEntities[i].getValue().size(); j ++){
                    if (j < speEntities[i].getValue().size() - 1){
                        orderSpeStr.append(speEntities[i].getValue().get(j)+"/");
                    }else {
                        orderSpeStr.append(speEntities[i].getValue().get(j));
                    }
                }
            }
        }

        return orderSpeStr.toString();
    }

    /**
     * 拼装规格
     * @param speStr
     */
    public static List<SpecificationsEntity> createSpe(String speStr){
        // Each SpeEntity becomes one group named after its key, with one child per value in list
        // order, each created with false as its selected state.
        SpeEntity[] speEntities = GsonUtil.BeanFormToJson(speStr, SpeEntity[].class);

        List<SpecificationsEntity> specificationsEntities = new ArrayList<>();

        for (int i = 0; i < speEntities.length; i ++){
            SpecificationsEntity specificationsEntity = new SpecificationsEntity();
            specificationsEntity.setSpecificationKeyName(speEntities[i].getKey());

            List<SpecificationsEntity.SpecificationsValue> childList = new ArrayList<>();

            for (int j = 0; j < speEntities[i].getValue().size(); j ++){
                childList.add(new SpecificationsEntity.SpecificationsValue(speEntities[i].getValue().get(j), false));
            }

            specificationsEntity.setChildList(childList);

            specificationsEntities.add(specificationsEntity);
        }

        return specificationsEntities;
    }
}
