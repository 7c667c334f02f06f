// Stand-in for gdx-controllers' PovDirection under its obfuscated name: the direction of a hat switch.
package c.b.a.q;

public enum f_2 {
    center, north, south, east, west, northEast, southEast, northWest, southWest
}
