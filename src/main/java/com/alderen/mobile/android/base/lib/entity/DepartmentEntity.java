/*
 * Holds one department's id, parent department id and name, parsed from API JSON text. parseList
 * walks a JSON array, turns each element back into text, passes it to parse, and keeps only the
 * non-null results. parse returns null when the text does not form a JSON object.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室
 */
public class DepartmentEntity {
    private int id;
    private int parentDepartmentId;
    private String name;

    public static DepartmentEntity parse(String apiResult) {
        DepartmentEntity entity = null;
        try {
            // If this constructor throws, entity is still null, so parse returns null and
            // parseList skips that element.
            JSONObject jsonObject = new JSONObject(apiResult);
            entity = new DepartmentEntity();
            entity.setId(ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonObject, "Id")));
            entity.setParentDepartmentId(ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonObject, "ParentDepartmentId")));
            entity.setName(JSONUtil.getJSONValue(jsonObject, "Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public static List<DepartmentEntity> parseList(String apiResult) {
        List<DepartmentEntity> departmentEntities = new ArrayList<DepartmentEntity>();

        try {
            // If the text is not a JSON array, the exception is caught and an empty list is
            // returned instead of null.
            JSONArray jsonArray = new JSONArray(apiResult);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = JSONUtil.getJSONObjectByIndex(jsonArray, i);
                // Round-trips the element through toString so that the single-object parser can be
                // reused unchanged.
                DepartmentEntity entity = parse(jsonObject.toString());
                if(entity!=null)
                    departmentEntities.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return departmentEntities;
    }

    public DepartmentEntity(){
    }

    public DepartmentEntity(int id, int parentDepartmentId, String name) {
        this.id = id;
        this.parentDepartmentId = parentDepartmentId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentDepartmentId() {
        return parentDepartmentId;
    }

    public void setParentDepartmentId(int parentDepartmentId) {
        this.parentDepartmentId = parentDepartmentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
