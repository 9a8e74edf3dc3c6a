/*
 * id and name are inherited. JSONUtil.parseToList fills them by walking up to SmallClassifyEntity
 * and fills subs from the nested array.
 */
package com.ixvizo.questionfeedback.entity;

import java.util.List;

/*
 *Describe:问题一级分类，服务器的 {"id":..,"name":..,"subs":[..]}
 */
public class ClassifyEntity extends SmallClassifyEntity {

    private List<SmallClassifyEntity> subs;

    public List<SmallClassifyEntity> getSubs() {
        return subs;
    }
}
