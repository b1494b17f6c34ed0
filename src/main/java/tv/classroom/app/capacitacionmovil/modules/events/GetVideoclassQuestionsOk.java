/*
 * Holds lists of test items keyed by long ids. The map starts empty, so reading it never meets
 * null unless the field is reassigned.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import android.util.LongSparseArray;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestItem;

public class GetVideoclassQuestionsOk {
    public LongSparseArray<List<TestItem>> testItems = new LongSparseArray<>();

    public GetVideoclassQuestionsOk() {
    }
}
