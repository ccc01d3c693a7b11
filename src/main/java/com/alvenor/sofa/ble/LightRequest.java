/*
 * Serializable holder of four int light settings with plain getters and setters; every field is 0
 * until set.
 */
package com.alvenor.sofa.ble;

import java.io.Serializable;

public class LightRequest implements Serializable {
    /**
     * Three named ints, 1, 2 and 3, are declared here; setLightType stores any int, and none of
     * these values is checked.
     */
    public static final int LIGHT_LED = 1;
    public static final int LIGHT_BUCKET = 2;
    public static final int LIGHT_READ = 3;
    private int colorful;
    private int bright;
    private int time;
    private int lightType;

    public int getColorful() {
        return colorful;
    }

    public void setColorful(int colorful) {
        this.colorful = colorful;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getLightType() {
        return lightType;
    }

    public void setLightType(int lightType) {
        this.lightType = lightType;
    }
}
