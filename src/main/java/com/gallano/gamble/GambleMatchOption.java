/*
 * Holds one betting option read from JSON: parseJson builds a new instance and updateJson
 * overwrites an existing one. Both read the same seven keys, each in its own try block, so an
 * absent or mistyped key is skipped. The two setWin overloads are chosen by argument type, so the
 * int key win fills win and the boolean key isWin fills isWin.
 */
package com.gallano.gamble;

import org.json.JSONObject;

public class GambleMatchOption implements Cloneable {
    private String  id;
    /**
     * Starts as the empty string, so an option parsed without a name key reports "" rather than
     * null.
     */
    private String  name = "";
    private int     rate;
    private int     fix;
    private int     win;
    private boolean isWin;
    private int     betCount;

    /**
     * Never returns null; absent keys leave id null, name empty, the numbers at 0 and isWin false.
     */
    public static GambleMatchOption parseJson(JSONObject json) {

        GambleMatchOption gambleMatchOption = new GambleMatchOption();

        try {
            gambleMatchOption.setId(json.getString("id"));
        } catch (Exception e) {
        }

        try {
            gambleMatchOption.setName(json.getString("name"));
        } catch (Exception e) {
        }

        try {
            gambleMatchOption.setRate(json.getInt("rate"));
        } catch (Exception e) {
        }

        try {
            gambleMatchOption.setFix(json.getInt("fix"));
        } catch (Exception e) {
        }

        try {
            gambleMatchOption.setWin(json.getInt("win"));
        } catch (Exception e) {
        }

        try {
            // Resolves to the boolean overload, so this writes isWin and leaves the win count set
            // just above intact.
            gambleMatchOption.setWin(json.getBoolean("isWin"));
        } catch (Exception e) {
        }

        try {
            gambleMatchOption.setBetCount(json.getInt("betCount"));
        } catch (Exception e) {
        }
        return gambleMatchOption;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the rate
     */
    public int getRate() {
        return rate;
    }

    /**
     * @param rate
     *            the rate to set
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * @return the fix
     */
    public int getFix() {
        return fix;
    }

    /**
     * @param fix
     *            the fix to set
     */
    public void setFix(int fix) {
        this.fix = fix;
    }

    /**
     * @return the win
     */
    public int getWin() {
        return win;
    }

    /**
     * @param win
     *            the win to set
     */
    public void setWin(int win) {
        this.win = win;
    }

    /**
     * @return the isWin
     */
    public boolean isWin() {
        return isWin;
    }

    /**
     * @param isWin
     *            the isWin to set
     */
    public void setWin(boolean isWin) {
        this.isWin = isWin;
    }

    /**
     * @return the betCount
     */
    public int getBetCount() {
        return betCount;
    }

    /**
     * @param betCount
     *            the betCount to set
     */
    public void setBetCount(int betCount) {
        this.betCount = betCount;
    }

    /**
     * Shallow copy; since every field is a primitive or an immutable String, the copy shares no
     * mutable state with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only keys present in json replace current values; missing keys keep what the option already
     * holds.
     */
    public void updateJson(JSONObject json) {
        try {
            this.setId(json.getString("id"));
        } catch (Exception e) {
        }

        try {
            this.setName(json.getString("name"));
        } catch (Exception e) {
        }

        try {
            this.setRate(json.getInt("rate"));
        } catch (Exception e) {
        }

        try {
            this.setFix(json.getInt("fix"));
        } catch (Exception e) {
        }

        try {
            this.setWin(json.getInt("win"));
        } catch (Exception e) {
        }

        try {
            this.setWin(json.getBoolean("isWin"));
        } catch (Exception e) {
        }

        try {
            this.setBetCount(json.getInt("betCount"));
        } catch (Exception e) {
        }
    }

}
