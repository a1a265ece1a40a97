/*
 * Plain holder pairing an entity id, which starts at 0, with a list of
 * PulseCheckCreatedQuestionBean items; the list stays null until setList stores the one it is
 * given.
 */
package garmevo.infogeonlib.Entity;

import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;

import java.util.List;

public class EntityPulseCheckCreatedQuestion {
    private Integer entityId = 0;
    private List<PulseCheckCreatedQuestionBean> list;

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public List<PulseCheckCreatedQuestionBean> getList() {
        return list;
    }

    public void setList(List<PulseCheckCreatedQuestionBean> list) {
        this.list = list;
    }
}
