/*
 * Maps each prediction object of an autocomplete JSON reply to a map of three strings, keeping
 * array order. The method never throws and never returns null; unreadable input yields fewer rows
 * or an empty list.
 */
package garmevo.infogeonlib.LocationParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places autocomplete reply into rows with "description", "_id" and "reference".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<>();
        // optJSONArray gives null for an absent or non-array "predictions" value, so such a reply
        // returns an empty list at once.
        JSONArray predictions = jObject.optJSONArray("predictions");
        if (predictions == null) {
            return places;
        }
        for (int i = 0; i < predictions.length(); i++) {
            // Elements that are not JSON objects are skipped, so the result can be shorter than
            // the array.
            JSONObject prediction = predictions.optJSONObject(i);
            if (prediction == null) {
                continue;
            }
            HashMap<String, String> place = new HashMap<>();
            place.put("description", prediction.optString("description"));
            // The reply's "id" value is stored under the key "_id".
            place.put("_id", prediction.optString("id"));
            // When "reference" is absent, the "place_id" value is used in its place; with both
            // absent, the entry gets optString's default.
            place.put("reference", prediction.optString("reference", prediction.optString("place_id")));
            places.add(place);
        }
        return places;
    }
}
