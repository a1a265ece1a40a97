/*
 * Plain holder pairing an entity id, which starts at 0, with a list of
 * PulseCheckAssignedQuestionBean items; the list stays null until setList stores the one it is
 * given.
 */
package garmevo.infogeonlib.Entity;

import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;

import java.util.List;

public class EntityPulseCheckAssignedQuestion {
    private Integer entityId = 0;
    private List<PulseCheckAssignedQuestionBean> list;

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public List<PulseCheckAssignedQuestionBean> getList() {
        return list;
    }

    public void setList(List<PulseCheckAssignedQuestionBean> list) {
        this.list = list;
    }
}
