/*
 * Read-only id and name, set by reflection in JSONUtil.parseToList. ClassifyEntity inherits both
 * fields from here.
 */
package com.ixvizo.questionfeedback.entity;

/*
 *Describe:问题二级分类，服务器的 {"id":..,"name":..}
 */
public class SmallClassifyEntity {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // PickerView shows an item by its text.
    @Override
    public String toString() {
        return name;
    }
}
