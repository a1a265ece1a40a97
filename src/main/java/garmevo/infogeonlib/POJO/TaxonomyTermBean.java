/*
 * Holds one taxonomy name, readable through its getter and null until assigned.
 */
package garmevo.infogeonlib.POJO;

public class TaxonomyTermBean {
    private String taxo_name;

    public String getTaxo_name() {
        return taxo_name;
    }
}
