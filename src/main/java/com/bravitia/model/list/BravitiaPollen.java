/*
 * Holds a pollen type's name, image resource ID, latest reading and two thresholds; the alarm
 * service stores readings here and compares them with the upper one.
 */
package com.bravitia.model.list;

public class BravitiaPollen {

    private String name;
    /**
     * Starts at 0 from the constructor until a reading is stored through setValue.
     */
    private float value;
    private float minUmbral;
    /**
     * A reading strictly above this counts as high risk in the alarm check: 80 against 50 does, 50
     * against 50 does not.
     */
    private float maxUmbral;

    private int imageID;

    public BravitiaPollen(String name, float minUmbral, float maxUmbral, int imageID){

        this.name = name;
        this.value = 0;
        this.minUmbral = minUmbral;
        this.maxUmbral = maxUmbral;
        this.imageID = imageID;
    }


    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public float getValue() {
        return value;
    }
    public void setValue(float value) {
        this.value = value;
    }
    public float getMinUmbral() {
        return minUmbral;
    }
    public void setMinUmbral(float minUmbral) {
        this.minUmbral = minUmbral;
    }
    public float getMaxUmbral() {
        return maxUmbral;
    }
    public void setMaxUmbral(float maxUmbral) {
        this.maxUmbral = maxUmbral;
    }
    public int getImageID() {
        return imageID;
    }
    public void setImageID(int imageID) {
        this.imageID = imageID;
    }


}
