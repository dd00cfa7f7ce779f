/*
 * Reads the hospital list answer into id and name pairs, one entity per element; nothing changes
 * them afterwards.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院
 */
public class HospitalEntity {
    private int id;
    private String name;

    /** Parses [{Id, Name}]; malformed text gives an empty list, non-object elements are skipped. */
    public static List<HospitalEntity> parseList(String apiResult) {
        List<HospitalEntity> hospitals = new ArrayList<HospitalEntity>();
        JSONArray jsonArray = JSONUtil.getJSONArray(apiResult);
        // The null check sits in the loop condition, so text that yields no array ends at once
        // with an empty list.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = JSONUtil.getJSONObjectByIndex(jsonArray, i);
            if (jsonObject != null) {
                HospitalEntity entity = new HospitalEntity();
                // Elements keep their array order, and repeats of the same Id are all kept.
                entity.id = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonObject, "Id"));
                entity.name = JSONUtil.getJSONValue(jsonObject, "Name");
                hospitals.add(entity);
            }
        }
        return hospitals;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
