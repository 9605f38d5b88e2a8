// Stand-in for the app's backend (tests and the start command): the registry of its endpoints.
// Each domain file puts its handlers under the endpoint names the app posts to (the method
// names of ConfigForAPIURL); add a domain with one line in the static block below.
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Endpoints {
    /** Computes the reply to one request from the stored records (both plain JSON). */
    interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    static final Map<String, Handler> ALL = new LinkedHashMap<>();

    static {
        AccountEndpoints.register(ALL);
        QuotationEndpoints.register(ALL);
        RegistrationEndpoints.register(ALL);
        DashboardEndpoints.register(ALL);
        LoadEndpoints.register(ALL);
        TruckEndpoints.register(ALL);
        ProfileEndpoints.register(ALL);
        TripEndpoints.register(ALL);
        StartEndpoints.register(ALL);
        WalletEndpoints.register(ALL);
        EWayBillEndpoints.register(ALL);
    }

    private Endpoints() {
    }
}
