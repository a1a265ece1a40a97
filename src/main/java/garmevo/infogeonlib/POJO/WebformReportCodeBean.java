/*
 * Declares no fields or methods, so an instance carries no data.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportCodeBean {
}
