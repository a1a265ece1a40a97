/*
 * Contract for a parent row that supplies its child rows and whether it starts expanded.
 */
package garmevo.infogeonlib.InstantAlert;

import java.util.List;

public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
