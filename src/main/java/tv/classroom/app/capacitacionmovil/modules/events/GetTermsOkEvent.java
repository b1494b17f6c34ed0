/*
 * Carries the fetched TermsResponse in a final field to whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TermsResponse;

public class GetTermsOkEvent {
    public final TermsResponse response;

    public GetTermsOkEvent(TermsResponse response) {
        this.response = response;
    }
}
