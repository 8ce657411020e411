/*
 * Maps the four directions to one-letter codes; createEnum maps a code back and gives UP for any
 * unknown or null code.
 */
package com.gallano.stat;

public enum FyzbDirectionEnum {
    UP("u"),
    DOWN("d"),
    LEFT("l"),
    RIGHT("r");

    private String desc;

    private FyzbDirectionEnum(String desc){
        this.desc=desc;
    }

    public String getDesc(){
        return this.desc;
    }

    public static FyzbDirectionEnum createEnum(String desc){
        return UP.desc.equals(desc) ? UP :(DOWN.desc.equals(desc) ? DOWN : (LEFT.desc.equals(desc) ? LEFT : (RIGHT.desc.equals(desc) ? RIGHT : UP)));
    }
}
