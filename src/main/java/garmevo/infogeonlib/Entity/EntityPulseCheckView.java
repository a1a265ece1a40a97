/*
 * Plain holder pairing an entity id with a list of PulseCheckOverviewResponseBean items; unlike
 * the question holders, the id starts as null, and the list stays null until set.
 */
package garmevo.infogeonlib.Entity;

import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;

import java.util.List;

public class EntityPulseCheckView {
    private Integer entityId;
    private List<PulseCheckOverviewResponseBean> list;

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public List<PulseCheckOverviewResponseBean> getList() {
        return list;
    }

    public void setList(List<PulseCheckOverviewResponseBean> list) {
        this.list = list;
    }
}
