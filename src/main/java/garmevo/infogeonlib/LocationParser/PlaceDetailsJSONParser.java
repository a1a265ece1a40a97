/*
 * Turns a JSON details reply into a list holding at most one map of strings. The coordinates are
 * read as doubles and turned back into text. The list is never null; any read failure leaves it
 * empty.
 */
package garmevo.infogeonlib.LocationParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places details reply into one row with "lat", "lng" and "formatted_address".
 */
public class PlaceDetailsJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            // If "result", "geometry" or "location" is missing, or lat or lng is not numeric, this
            // throws. The map is added only after every put succeeds, so no partial row is
            // returned.
            JSONObject result = jObject.getJSONObject("result");
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> place = new HashMap<>();
            // String.valueOf on the parsed double gives canonical text, so a reply value of 12.50
            // is stored as "12.5".
            place.put("lat", String.valueOf(location.getDouble("lat")));
            place.put("lng", String.valueOf(location.getDouble("lng")));
            // optString returns a default instead of throwing, so a reply without an address still
            // yields a row.
            place.put("formatted_address", result.optString("formatted_address"));
            places.add(place);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }
}
