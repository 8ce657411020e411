/*
 * Models a betting handicap with an id, a name and a list of GambleMatchOption entries. It is read
 * from a JSON object whose "matchOptions" is itself an object keyed by option id. parseJson builds
 * a fresh list from every entry. updateJson changes an existing handicap in place, passing each
 * keyed entry to the option it already holds with the same id. Entries with no matching option are
 * ignored, so updateJson can refresh options but never add them.
 */
package com.gallano.gamble;

import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public
class GambleHandicap implements Cloneable {

  // 盘口的ID
  private String id;
  // 盘口的名字
  private String name;
  private ArrayList<GambleMatchOption> matchOptions;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<GambleMatchOption> getMatchOptions() {
    return matchOptions;
  }

  public void setMatchOptions(ArrayList<GambleMatchOption> matchOptions) {
    this.matchOptions = matchOptions;
  }

  static public GambleHandicap parseJson(JSONObject jsonObject) {
    GambleHandicap gambleHandicap = new GambleHandicap();
    try {
      gambleHandicap.setId(jsonObject.getString("id"));
    } catch (Exception e) {

    }
    try {
      gambleHandicap.setName(jsonObject.getString("name"));
    } catch (Exception e) {

    }
    try {
      ArrayList<GambleMatchOption> matchOptionsArray = new ArrayList<>();
      JSONObject matchOptionsObject = jsonObject.getJSONObject("matchOptions");
      // Only the nested objects become options; the keys are not stored here.
      Iterator iter = matchOptionsObject.keys();
      while (iter.hasNext()) {
        String str = (String) iter.next();
        matchOptionsArray.add(GambleMatchOption.parseJson(matchOptionsObject.getJSONObject(str)));
      }
      gambleHandicap.setMatchOptions(matchOptionsArray);
    } catch (Exception e) {

    }
    return gambleHandicap;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so the clone shares the same matchOptions list with the
    // original.
    return super.clone();
  }

  public void updateJson(JSONObject jsonObject) {
    try {
      setId(jsonObject.getString("id"));
    } catch (Exception e) {

    }
    try {
      setName(jsonObject.getString("name"));
    } catch (Exception e) {

    }
    try {
      // An empty list only avoids a null here: lookups in it find nothing, so no option is
      // updated.
      if (matchOptions == null) {
        matchOptions = new ArrayList<>();
      }
      JSONObject matchOptionsObject = jsonObject.getJSONObject("matchOptions");
      Iterator iter = matchOptionsObject.keys();
      while (iter.hasNext()) {
        String str = (String) iter.next();
        GambleMatchOption gambleMatchOption = getGambleMatchOptionById(str);
        if (gambleMatchOption != null) {
          gambleMatchOption.updateJson(matchOptionsObject.getJSONObject(str));
        }
      }
    } catch (Exception e) {

    }
  }

  private GambleMatchOption getGambleMatchOptionById(String mId) {
    if (matchOptions != null) {
      for (GambleMatchOption matchOption: matchOptions) {
        // Linear scan that returns the first option whose id matches; it gives null when none
        // matches or the list is null.
        if (StringUtils.notEquals(matchOption.getId(), mId)) {
          continue;
        }
        return matchOption;
      }
    }
    return null;
  }
}
