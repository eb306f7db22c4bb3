package no.ob.common.net;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleResultSetJson extends GoogleResultSet {

    /**
     * Only the "rows" array is read, and each cell is stored as its string form. mMeta is left
     * empty; mColumnLength is the number of cells in a row.
     */
    public GoogleResultSetJson(String json) {
        super(json);
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray rows = jObject.getJSONArray("rows");
            for (int i=0 ; i<rows.length() ; i++) {
                ArrayList<String> row = new ArrayList<String>();
                JSONArray rowJson = rows.getJSONArray(i);
                mColumnLength = rowJson.length();
                for (int j=0 ; j<rowJson.length() ; j++) {
                    String col = rowJson.getString(j);
                    row.add(col);
                }
                mRows.add(row);
            }
        } catch (JSONException e) {
            Log.e(getClass().getName(), e.getMessage()+": "+json);
        }
    }
}
