/*
 * Declares an empty class with no fields and no methods.
 */
package garmevo.infogeonlib.Activity;

public class FormsList {
}
