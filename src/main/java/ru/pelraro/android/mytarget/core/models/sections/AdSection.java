/*
 * Holds a section's units in answer order and which one of them is selected. Since getUnit returns
 * the first unprepared unit, preparing each returned unit walks the list front to back until it
 * returns null.
 */
package ru.pelraro.android.mytarget.core.models.sections;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.mytarget.core.models.AdUnit;

public final class AdSection {

    private final List<AdUnit> units = new ArrayList<AdUnit>();

    private AdUnit selectedUnit;

    public AdSection(JSONObject jsonSection) throws JSONException {
        JSONArray jsonUnits = jsonSection.getJSONArray("units");
        for (int i = 0; i < jsonUnits.length(); i++) {
            units.add(new AdUnit(jsonUnits.getJSONObject(i)));
        }
    }

    /**
     * @return the first unit not yet prepared, or null
     */
    public AdUnit getUnit() {
        for (AdUnit unit : units) {
            if (!unit.isPrepared()) {
                return unit;
            }
        }
        return null;
    }

    /**
     * @return true if the unit is one of this section's, which then becomes its selected unit
     */
    public boolean selectUnit(AdUnit unit) {
        // AdUnit keeps Object's equals, so this is an identity check: an equal-looking unit from
        // another parse is refused and the selection stays unchanged.
        if (!units.contains(unit)) {
            return false;
        }
        selectedUnit = unit;
        return true;
    }

    public AdUnit getSelectedUnit() {
        return selectedUnit;
    }
}
