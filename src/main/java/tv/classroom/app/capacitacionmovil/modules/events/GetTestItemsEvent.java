/*
 * Carries the fetched list of test items. The final field fixes the list reference, not its
 * contents.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestItem;

public class GetTestItemsEvent {
    public final List<TestItem> items;

    public GetTestItemsEvent(List<TestItem> items) {
        this.items = items;
    }
}
