package garmevo.infogeonlib.POJO;

public class LeadsBean {
}
