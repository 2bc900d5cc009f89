/*
 * A Serializable category with banner, name, id, tips, two counts and a map of OssObject songs.
 */
package com.syvavel.cgzq.model;

import java.io.Serializable;
import java.util.HashMap;

public class Category implements Serializable {
    public String category_banner;
    public String category_name;
    public String category_id;
    public String tips;
    public int question_total;
    public int answer_total;
    public HashMap<String, OssObject> ossObjects;

    @Override
    public String toString() {
        // The song count is the map's size, or 0 when ossObjects is null.
        return "Category{" + category_name + ", " + (ossObjects == null ? 0 : ossObjects.size()) + " songs}";
    }
}
